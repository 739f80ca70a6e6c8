/*
 * Lists the two chat roles, USER and AI, as a closed set.
 */
package com.seldetix.app.feature.ai

enum class ChatRole { USER, AI }
