/*
 * Builds the cell content for a lazy list of image uris. Each cell shows its uri as a cropped
 * thumbnail, loaded through a Coil request with crossfade. A tap passes the scope, the loading
 * flag, the callback, the uri and the database to LaunchShotSave.
 */
package com.seldetix.app.feature.search

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.seldetix.app.core.cache.AppDatabase
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun UriItemContent(
    items: List<Uri>,
    scope: CoroutineScope,
    onResult: (Uri) -> Unit,
    loading: MutableState<Boolean>,
    db: AppDatabase,
    context: Context,
): @Composable (LazyItemScope.(Int) -> Unit) {
    return { index ->
        val uri = items[index]
        Box(
            modifier = Modifier
                .width(110.dp)
                .height(130.dp)
                .clip(RoundedCornerShape(8.dp))
                .clickable { LaunchShotSave(scope, loading, onResult, uri, db)() }
        ) {
            AsyncImage(
                model = ImageRequest.Builder(context).data(uri).crossfade(true).build(),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
    }
}
