package com.seldetix.app.feature.chat

/**
 * Coordinates default to 0.0, so a missing position looks the same as 0,0.
 */
data class LocationExtra(val name: String, val address: String = "", val lat: Double = 0.0, val lng: Double = 0.0)
