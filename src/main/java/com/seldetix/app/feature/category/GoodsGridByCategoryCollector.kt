/*
 * Loads the next page of goods for one category when a collected list index passes the trigger
 * point, and appends the results to the shared list state. Page number, loading flag and has-more
 * flag are shared states, so pagination advances across successive emissions.
 */
package com.seldetix.app.feature.category

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.seldetix.app.App
import com.seldetix.app.core.net.call
import com.seldetix.app.core.util.objs
import com.google.gson.JsonObject
import kotlinx.coroutines.flow.FlowCollector

class GoodsGridByCategoryCollector(private val categoryId: Int, private val sort: String, private val loadingState: MutableState<Boolean>, private val hasMoreState: MutableState<Boolean>, private val listState: MutableState<List<JsonObject>>, private val pageState: MutableIntState, private val app: App): FlowCollector<Int> {
  override suspend fun emit(i: Int) {
    // Skip while a page is loading, when no more pages exist, or before the end of the list is reached
    if (loadingState.value || !hasMoreState.value || i < (listState.value.size + 1) / 2) return
    // With 20 items loaded the trigger is (20+1)/2 = 10, so index 10 or higher starts a load.
    // Setting loadingState first makes later emissions return early until this load ends.
    loadingState.value = true
    try {
      val params = HashMap<String, String>()
      params["category_id"] = categoryId.toString()
      params["page"] = pageState.intValue.toString()
      params["limit"] = "20"
      if (sort.isNotEmpty()) params["sort"] = sort
      val r = call { app.net.api.goodsList(params) }
      listState.value = listState.value + r.objs
      // A page shorter than the requested 20 marks the last page.
      hasMoreState.value = r.list.size >= 20
      // Failures are swallowed, leaving page and has-more unchanged so a later emission retries
      // the same page. loadingState is still cleared afterwards.
      pageState.intValue = pageState.intValue + 1 } catch (_: Exception) {}
    loadingState.value = false
  }
}
