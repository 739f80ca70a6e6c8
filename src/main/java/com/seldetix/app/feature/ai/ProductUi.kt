/*
 * Immutable value holding a product's name, Int price, img, link and desc.
 */
package com.seldetix.app.feature.ai

data class ProductUi(
    val name: String,
    val price: Int,
    val img: String,
    val link: String,
    val desc: String
)
