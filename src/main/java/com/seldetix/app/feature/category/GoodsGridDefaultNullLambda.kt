package com.seldetix.app.feature.category

import kotlin.jvm.internal.Lambda

/**
 * Returns null for any argument; it holds no state, so one shared instance serves all callers.
 */
internal object GoodsGridDefaultNullLambda : Lambda<Nothing?>(1), (Any?) -> Nothing? {
  override fun invoke(p1: Any?): Nothing? = null
}
