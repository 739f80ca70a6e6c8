/*
 * A single shared function that ignores its argument and returns null for every item.
 */
package com.seldetix.app.feature.chat

object ChatMsgNoKeyLambda : Function1<Any?, Void?> {
    override fun invoke(item: Any?): Void? {
        return null
    }
}
