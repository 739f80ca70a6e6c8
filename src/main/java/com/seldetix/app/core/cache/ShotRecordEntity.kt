package com.seldetix.app.core.cache

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 拍题记录:本地图片 URI、上传后返回的图片地址与关键词。
 */
@Entity(tableName = "shot_records")
data class ShotRecordEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val uri: String,                 // 本地图片 URI
    val uploadedUrl: String = "",    // 上传后服务器返回的图片地址(若有)
    val keywords: String = "",       // 关键词
    val createdAt: Long = System.currentTimeMillis()
)
