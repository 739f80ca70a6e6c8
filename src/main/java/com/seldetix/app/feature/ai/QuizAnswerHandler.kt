/*
 * Records one quiz answer on a copy of the message's answers. It submits the quiz once every
 * question has an answer, then writes the new answers back into the message list.
 */
package com.seldetix.app.feature.ai

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.seldetix.app.App
import com.seldetix.app.core.cache.AiMsgDao
import com.seldetix.app.core.i18n.LangStore
import com.google.gson.Gson
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope

internal fun onQuizAnswer(
    m: AiMsg,
    scope: CoroutineScope,
    streaming: MutableState<Boolean>,
    localIdSeq: AtomicLong,
    messages: MutableState<List<AiMsg>>,
    listState: LazyListState,
    isUg: Boolean,
    app: App,
    gson: Gson,
    db: AiMsgDao,
    langStore: LangStore,
    qKey: String,
    opt: String
): Unit {
    // m.answers itself is left unchanged. Answering the same qKey again overwrites the earlier
    // option.
    val newAns = m.answers.toMutableMap()
    newAns[qKey] = opt
    // 所有问题都已作答时提交问卷
    val allDone = m.questions.all { q -> newAns[q.key] != null }
    // For example, with questions a and b and only a answered, answering b makes allDone true.
    if (allDone) {
        submitQuiz(
            scope,
            streaming,
            localIdSeq,
            messages,
            listState,
            isUg,
            app,
            gson,
            db,
            langStore,
            m,
            newAns
        )
    }
    // This runs whether or not the quiz was submitted, and every message with m's id gets newAns.
    val newMsgs = messages.value.map { if (it.id == m.id) it.copy(answers = newAns) else it }
    messages.value = newMsgs
}
