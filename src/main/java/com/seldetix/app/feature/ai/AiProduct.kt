/*
 * Holds one product's fields; only id has a default, zero.
 */
package com.seldetix.app.feature.ai

data class AiProduct(
    val id: Int = 0,
    val name: String,
    val price: Int,
    val img: String,
    val link: String,
    val desc: String,
)
