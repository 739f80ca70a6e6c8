package com.seldetix.app.feature.chat

/**
 * Every field has a default, so Gson builds it through the no-argument constructor and a field
 * missing from the extra data keeps its default. Coordinates default to 0.0, so a missing position
 * looks the same as 0,0.
 */
data class LocationExtra(val name: String = "", val address: String = "", val lat: Double = 0.0, val lng: Double = 0.0)
