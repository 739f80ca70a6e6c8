/*
 * Asks the browse-history DAO's recent query for 20 rows and returns its list unchanged.
 */
package com.seldetix.app.feature.search

import com.seldetix.app.core.cache.AppDatabase
import com.seldetix.app.core.cache.BrowseHistoryEntity

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.recentBrowseHistory(db: AppDatabase): List<BrowseHistoryEntity> = db.browseHistoryDao().recent(20)
