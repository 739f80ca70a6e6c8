package com.seldetix.app.feature.ai

import androidx.compose.runtime.mutableStateMapOf

// ---------- quiz card state (per-quiz instance) ----------
class QuizCardState(
    val quizId: String,
    val questions: List<QuestionUi>,
    val intro: String
) {
    /** question key -> selected option */
    val answers = mutableStateMapOf<String, String>()

    /**
     * An empty quiz is never complete. Answers are keyed by question key, so re-answering replaces
     * an entry and never inflates the count.
     */
    val quizComplete: Boolean get() = questions.isNotEmpty() && answers.size >= questions.size
    /**
     * Counts distinct answered question keys, not answer changes.
     */
    val quizProgress: Int get() = answers.size

}
