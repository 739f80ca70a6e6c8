/*
 * Describes one splash entry; every field has a default value.
 */
package com.seldetix.app.feature.splash

data class SplashItem(
  val id: Int = 0,
  val type: Int = 1,
  val title: String = "",
  val subtitle: String = "",
  val image: String = "",
  val btn_text: String = ""
)
