/*
 * Names the two input modes, TEXT and VOICE.
 */
package com.seldetix.app.feature.chat

enum class InputMode { TEXT, VOICE }
