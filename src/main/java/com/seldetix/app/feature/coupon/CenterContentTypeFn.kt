package com.seldetix.app.feature.coupon

import com.google.gson.JsonObject

/** Coupon center `contentType`: no entry has one. */
internal val CenterContentTypeFn: (JsonObject) -> Nothing? = { null }
