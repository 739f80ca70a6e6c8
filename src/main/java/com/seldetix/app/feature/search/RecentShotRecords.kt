/*
 * Asks the shot-record DAO's recent query for 20 rows and returns that list unchanged.
 */
package com.seldetix.app.feature.search

import com.seldetix.app.core.cache.AppDatabase
import com.seldetix.app.core.cache.ShotRecordEntity

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.recentShotRecords(db: AppDatabase): List<ShotRecordEntity> = db.shotRecordDao().recent(20)
