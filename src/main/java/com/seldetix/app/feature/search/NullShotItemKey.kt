package com.seldetix.app.feature.search

import com.seldetix.app.core.cache.ShotRecordEntity

/**
 * Every shot record maps to null, so no record gets its own key.
 */
private val NullShotItemKey: (ShotRecordEntity) -> Any? = { null }
