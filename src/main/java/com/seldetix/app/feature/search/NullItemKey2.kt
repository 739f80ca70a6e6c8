package com.seldetix.app.feature.search

import com.seldetix.app.core.cache.ShotRecordEntity

/**
 * File-private, so it does not clash with the other NullItemKey declaration.
 */
private val NullItemKey: (ShotRecordEntity) -> Any? = { null }
