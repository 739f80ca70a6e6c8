/*
 * Holds two composable lambdas, each drawing one white Material icon, ready to pass wherever a
 * composable icon slot is expected.
 */
package com.seldetix.app.feature.ai

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The auto-mirrored arrow flips direction in right-to-left layouts, and "back" is its
 * accessibility description.
 */
internal val backIcon: @Composable (() -> Unit) = @Composable {
    Icon(
        Icons.AutoMirrored.Filled.ArrowBack, 
        "back", 
        tint = Color.White
    )
}

internal val menuIcon: @Composable (() -> Unit) = @Composable {
    Icon(
        Icons.Filled.MoreVert, 
        "menu", 
        tint = Color.White
    )
}
