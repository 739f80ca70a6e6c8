/*
 * Opens the menu by setting its visibility flag to true.
 */
package com.seldetix.app.feature.ai

import androidx.compose.runtime.MutableState

internal fun openMenu(
    showMenu: MutableState<Boolean>
): Unit {
    showMenu.value = true
}
