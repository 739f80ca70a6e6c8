package com.seldetix.app.feature.chat

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

/**
 * Always returns null, whatever item it is given; it never throws.
 */
object ChatMsgNoKeyLambda : Lambda<Void?>(1), Function1<Any?, Void?> {
    override fun invoke(item: Any?): Void? {
        return null
    }
}
