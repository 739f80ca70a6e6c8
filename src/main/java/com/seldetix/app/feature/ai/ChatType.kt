/*
 * Lists the three chat types: TEXT, QUIZ and RECOMMEND.
 */
package com.seldetix.app.feature.ai

enum class ChatType { TEXT, QUIZ, RECOMMEND }
