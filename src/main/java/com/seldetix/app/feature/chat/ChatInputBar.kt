/*
 * Renders a chat input bar that keeps no state of its own. The caller owns the text, the input
 * mode and both panel flags, and each control only reports changes through callbacks, so the bar
 * redraws from the values the caller passes back. The mode toggle closes both panels, and the
 * emoji and plus buttons each close the other panel. Entering voice mode or opening a panel also
 * hides the soft keyboard. In voice mode a press on the field drives onVoiceStart and onVoiceStop,
 * while VoiceRecordingOverlay is a separate fading layer whose visibility the caller supplies.
 */
package com.seldetix.app.feature.chat

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardVoice
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.EmojiEmotions
import androidx.compose.material.icons.outlined.Keyboard
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.ui.brand
import com.seldetix.app.core.ui.cardBg
import com.seldetix.app.core.ui.textMain

/**
 * Bottom input bar.
 *
 * Layout (left→right): [mode toggle] [input] [emoji] [plus] [send (if input is not blank)].
 * The emoji and plus icons tint brand when their respective panel is active.
 * Voice mode replaces the input with a press-to-record area.
 */
@Composable
fun ChatInputBar(
    input: String,
    onInputChange: (String) -> Unit,
    mode: InputMode,
    onModeChange: (InputMode) -> Unit,
    showEmojiPanel: Boolean,
    showPlusPanel: Boolean,
    onShowEmojiChange: (Boolean) -> Unit,
    onShowPlusChange: (Boolean) -> Unit,
    onSend: () -> Unit,
    onVoiceStart: () -> Unit = {},
    onVoiceStop: (cancelled: Boolean) -> Unit = {},
    /** Overrides the mode toggle tap when set. */
    onVoiceIconClick: (() -> Unit)? = null,
    hintText: String = "",
    voiceHint: String = "按住 说话",
    modifier: Modifier = Modifier,
) {
    // May be null when no keyboard controller is available; every use goes through ?., so hiding
    // is simply skipped then.
    val keyboard = LocalSoftwareKeyboardController.current
    // Whitespace-only text counts as blank, so "  " gives false and keeps the send button hidden,
    // while " a " gives true; the same value also guards the send click.
    val canSend = input.isNotBlank()

    // The caller's modifier goes on the Surface, so any size or placement the caller sets wraps
    // the whole bar, shadow included.
    Surface(
        modifier = modifier,
        color = cardBg(),
        shadowElevation = 6.dp,
    ) {
        // The whole row is laid out left-to-right regardless of the app's layout direction.
        androidx.compose.runtime.CompositionLocalProvider(
            androidx.compose.ui.platform.LocalLayoutDirection provides androidx.compose.ui.unit.LayoutDirection.Ltr,
        ) {
        // The navigation bar inset padding keeps the controls above the system navigation bar, and
        // only 4dp sits between the edge buttons and the screen sides.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .windowInsetsPadding(WindowInsets.navigationBars)
                .padding(horizontal = 4.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // --- mode toggle: mic ↔ keyboard ---
            val onModeToggle: () -> Unit = {
                if (onVoiceIconClick != null) {
                    // With the override set, the bar neither changes mode nor hides the keyboard
                    // itself; the caller decides, but both panels are still closed below.
                    onVoiceIconClick()
                } else {
                    // TEXT becomes VOICE, and any other mode becomes TEXT.
                    val newMode = if (mode == InputMode.TEXT) InputMode.VOICE else InputMode.TEXT
                    onModeChange(newMode)
                    // The keyboard is only hidden when entering voice mode; switching back to text
                    // does not show it, so the user must tap the field.
                    if (newMode == InputMode.VOICE) keyboard?.hide()
                }
                onShowEmojiChange(false)
                onShowPlusChange(false)
            }
            IconButton(onClick = onModeToggle, modifier = Modifier.size(40.dp)) {
                // The icon shows the mode a tap switches to: a microphone while in text mode, a
                // keyboard otherwise.
                Icon(
                    imageVector = if (mode == InputMode.TEXT) Icons.Filled.KeyboardVoice else Icons.Outlined.Keyboard,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = Color(0xFF333333),
                )
            }

            // --- input / voice press area — rounded field ---
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(40.dp)
                    .clip(RoundedCornerShape(20.dp))
                    .background(Color(0xFFF0F2F5))
                    .padding(horizontal = 14.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                // Only TEXT mode shows the editable field; any other mode shows the
                // press-to-record area.
                if (mode == InputMode.TEXT) {
                    // Placeholder drawn under the field while the input is empty.
                    if (input.isEmpty()) {
                        // An empty hintText falls back to the built-in hint. The check uses
                        // isEmpty rather than isBlank, so a single space hides the hint even
                        // though canSend is still false.
                        Text(
                            if (hintText.isEmpty()) "说点什么..." else hintText,
                            color = Color(0xFFB4B9C1),
                            fontSize = 14.sp,
                        )
                    }
                    // The field is controlled: it always shows input, so typed text appears only
                    // after onInputChange leads the caller to pass the new string back. singleLine
                    // keeps it within the 40dp field. TextDirection.Content takes the direction
                    // from the text itself, so right-to-left text still reads correctly inside the
                    // forced left-to-right row.
                    androidx.compose.foundation.text.BasicTextField(
                        value = input, onValueChange = onInputChange,
                        modifier = Modifier.fillMaxWidth(),
                        textStyle = androidx.compose.ui.text.TextStyle(
                            color = textMain, fontSize = 15.sp,
                            textAlign = androidx.compose.ui.text.style.TextAlign.Start,
                            textDirection = androidx.compose.ui.text.style.TextDirection.Content,
                        ),
                        singleLine = true, cursorBrush = androidx.compose.ui.graphics.SolidColor(brand),
                    )
                } else {
                    // Press starts recording; release stops it, a cancelled gesture cancels it.
                    Text(
                        voiceHint,
                        modifier = Modifier.fillMaxWidth()
                            .pointerInput(Unit) {
                                // Recording starts on press, and stop is reported with cancelled =
                                // false when the pointer is released and true when the gesture is
                                // cancelled, as tryAwaitRelease tells.
                                // Keyed on Unit, so the block is not restarted when new callbacks
                                // are passed; it keeps the ones captured when the voice area was
                                // first composed.
                                detectTapGestures(onPress = { onVoiceStart(); onVoiceStop(!tryAwaitRelease()) })
                            },
                        color = Color(0xFF333333), fontSize = 15.sp, fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Center,
                    )
                }
            }

            // --- emoji / plus toggles; opening one panel closes the other ---
            val onEmojiToggle = {
                val newValue = !showEmojiPanel
                onShowEmojiChange(newValue); onShowPlusChange(false)
                if (newValue) keyboard?.hide()
            }
            // Uses the same 40dp touch target as the mode toggle, so the row's buttons line up
            // evenly.
            IconButton(onClick = onEmojiToggle, modifier = Modifier.size(40.dp)) {
                Icon(
                    Icons.Outlined.EmojiEmotions, contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = if (showEmojiPanel) brand else Color(0xFF666666),
                )
            }
            // Mirrors onEmojiToggle with the two panels swapped; closing the plus panel with a
            // second tap leaves the keyboard as it is.
            val onPlusToggle = {
                val newValue = !showPlusPanel
                onShowPlusChange(newValue); onShowEmojiChange(false)
                if (newValue) keyboard?.hide()
            }
            IconButton(onClick = onPlusToggle, modifier = Modifier.size(40.dp)) {
                // Drawn at 26dp rather than 24dp like the other icons.
                Icon(
                    Icons.Outlined.Add,
                    contentDescription = null,
                    modifier = Modifier.size(26.dp),
                    tint = if (showPlusPanel) brand else Color(0xFF666666),
                )
            }

            // --- send ---
            AnimatedVisibility(visible = canSend, enter = fadeIn(), exit = fadeOut()) {
                // The click re-checks canSend because the button stays composed while it fades
                // out. A tap during that exit animation, after the input has become blank,
                // therefore sends nothing.
                Box(
                    modifier = Modifier
                        .height(36.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .background(Color(0xFF3478F6))
                        .clickable { if (canSend) onSend() }
                        .padding(horizontal = 14.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // The label comes from the tr lookup under the "send_btn" key, unlike the hint
                    // texts, which are fixed strings or caller-supplied.
                    Text(tr("send_btn"), color = androidx.compose.ui.graphics.Color.White,
                        fontSize = 14.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        }
    }
}

/**
 * Floating overlay shown above the input bar when [visible] is true.
 */
@Composable
fun VoiceRecordingOverlay(visible: Boolean) {
    // When visible turns false, the content fades out and is then removed, so nothing is drawn
    // once the exit animation ends.
    androidx.compose.animation.AnimatedVisibility(
        visible = visible,
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        // Filling the whole area the caller provides centers the pill in it. The Box sets no
        // pointer handlers, so it does not react to taps.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            // The pill keeps 10dp between the red dot and the label, with padding that makes it
            // wider than it is tall.
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(20.dp))
                    .background(Color(0xCC1C1C21))
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // A 10dp square clipped with a 5dp corner radius, half its side, so it draws as a
                // circle.
                Box(
                    modifier = Modifier
                        .size(10.dp)
                        .clip(RoundedCornerShape(5.dp))
                        .background(Color(0xFFEF4444)),
                )
                // The label is a fixed string and does not go through tr like the send button's
                // label.
                Text(
                    "正在 Recording...",
                    color = Color.White,
                    fontSize = 14.sp,
                )
            }
        }
    }
}
