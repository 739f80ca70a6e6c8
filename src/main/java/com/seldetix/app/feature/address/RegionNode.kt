/*
 * Holds one place name in two forms, plus its child regions, forming a tree.
 */
package com.seldetix.app.feature.address

data class RegionNode(val name: String, val nameUg: String, val children: List<RegionNode>)
