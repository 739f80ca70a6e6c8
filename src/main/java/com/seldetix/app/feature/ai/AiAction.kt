/*
 * Holds an action's route and title; icon and desc have defaults.
 */
package com.seldetix.app.feature.ai

data class AiAction(
    val route: String,
    val icon: String = "🔗",
    val title: String,
    val desc: String = "",
)
