package com.seldetix.app.feature.chat

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

/**
 * Holds every argument so the content can be redrawn later with the same inputs.
 */
class MessageItemLambda6(
    private val msg: ChatMsg,
    private val mine: Boolean,
    private val title: String,
    private val subtitle: String,
    private val detail: String,
    private val note: String,
    private val onSelect: (Int?) -> Unit,
    private val onOpen: (String) -> Unit,
    private val onAction: (String) -> Unit,
    private val onLongPress: () -> Unit,
    private val onRetry: () -> Unit,
    private val modifier: Modifier,
    private val bits: Int,
    private val bits1: Int,
    private val bits2: Int,
) : Function2<Composer?, Int, Unit> {
    /**
     * The incoming changed value is ignored; bit 0 is always set on bits.
     */
    override fun invoke(composer: Composer?, changed: Int) { MessageItemContent(msg, mine, title, subtitle, detail, note, onSelect, onOpen, onAction, onLongPress, onRetry, modifier, composer, bits or 1, bits1, bits2) }
}
