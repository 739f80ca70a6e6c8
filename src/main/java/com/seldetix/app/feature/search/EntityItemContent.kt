/*
 * Builds the cell content for a lazy list of cached shot records. The returned lambda looks up a
 * record by index and shows its uri as a cropped thumbnail. A tap hands the scope, the loading
 * flag, the callback and the record to ShotClickAction.
 */
package com.seldetix.app.feature.search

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
import com.seldetix.app.core.cache.ShotRecordEntity
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun EntityItemContent(
    items: List<ShotRecordEntity>,
    scope: CoroutineScope,
    onResult: (Uri) -> Unit,
    loading: MutableState<Boolean>,
): @Composable (LazyItemScope.(Int) -> Unit) {
    return { index ->
        val entity = items[index]
        Box(
            modifier = Modifier
                .width(110.dp)
                .height(130.dp)
                .clip(RoundedCornerShape(8.dp))
                .clickable { ShotClickAction(scope, loading, onResult, entity)() }
        ) {
            // Coil loads the record's uri directly as the model, with no explicit request and so
            // no crossfade.
            AsyncImage(
                model = entity.uri,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
    }
}
