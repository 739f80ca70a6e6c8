/*
 * Holds an in-memory province/city/district tree. load reads the region_tree.json asset and parses
 * each node recursively. provinces, cities and districts then walk down that tree, so load must
 * run first; until then provinces returns an empty list.
 */
package com.seldetix.app.feature.address

import android.content.Context
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.util.s
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/** 省/市/区(县)三级树，从 assets 中的 region_tree.json 加载。 */
object RegionTree {
    private var tree: List<RegionNode> = emptyList()

    fun load(ctx: Context) {
        // Only a non-empty tree skips loading, so an empty or failed result is tried again on the
        // next call.
        if (tree.isNotEmpty()) return
        // Any read or parse failure is swallowed, and tree keeps its previous value. The new list
        // is assigned only after every top-level node has parsed.
        runCatching {
            val json = ctx.assets.open("region_tree.json").bufferedReader().use { it.readText() }
            tree = JsonParser.parseString(json).asJsonArray.map { parseNode(it.asJsonObject) }
        }
    }

    private fun parseNode(jo: JsonObject): RegionNode {
        val name = jo.s("name")
        // An empty name_ug falls back to name, so both fields are always filled the same way for
        // leaves.
        val nameUg = jo.s("name_ug").ifEmpty { name }
        val children = mutableListOf<RegionNode>()
        val arr = jo.get("children")
        if (arr != null && arr.isJsonArray) {
            for (c in arr.asJsonArray) {
                when {
                    // A primitive child such as "X" becomes the leaf RegionNode("X", "X", []); a
                    // child that fails to parse is skipped without losing its siblings.
                    c.isJsonPrimitive -> runCatching { c.asString }.getOrNull()?.let { children += RegionNode(it, it, emptyList()) }
                    c.isJsonObject -> runCatching { parseNode(c.asJsonObject) }.getOrNull()?.let { children += it }
                }
            }
        }
        return RegionNode(name, nameUg, children)
    }

    fun provinces(): List<RegionNode> = tree
    fun cities(prov: RegionNode): List<RegionNode> = prov.children
    /**
     * A city without children gets a single placeholder node named with tt("city_district") in
     * both fields, so the district list is never empty.
     */
    fun districts(city: RegionNode): List<RegionNode> =
        city.children.ifEmpty { listOf(RegionNode(tt("city_district"), tt("city_district"), emptyList())) }
}
