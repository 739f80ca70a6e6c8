/*
 * Queries the shared image collection for row IDs alone and rebuilds a content URI from each.
 */
package com.seldetix.app.feature.search

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

import kotlinx.coroutines.CoroutineScope

/**
 * Read most-recent images from the photo library using MediaStore. Returns up to
 * 30 URIs sorted by date_added DESC.
 */
suspend fun CoroutineScope.recentImageUris(context: Context): List<Uri> {
    val list = mutableListOf<Uri>()
    val projection = arrayOf(MediaStore.Images.Media._ID)
    val sort = MediaStore.Images.Media.DATE_ADDED + " DESC"
    // If query returns null, nothing is added and an empty list comes back; use closes the cursor.
    context.contentResolver.query(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        projection, null, null, sort
    )?.use { cur ->
        val idCol = cur.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
        // The size check stops reading after 30 rows even when more exist.
        while (cur.moveToNext() && list.size < 30) {
            val id = cur.getLong(idCol)
            // For example, ID 42 gives the collection URI ending in /42.
            list.add(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id.toString()))
        }
    }
    return list
}
