/*
 * Drives an AI chat screen: send appends the user's message, posts the prompt to the backend's
 * ai/quick endpoint on the IO dispatcher, and turns the reply into a quiz card, a product
 * recommendation, or text revealed one character at a time. Compose observes messages, inputText
 * and isStreaming, and isStreaming also blocks a second send until the current reply has finished.
 * Quiz answers come back through answerQuiz, and once a quiz is complete the answers go to
 * ai/recommend and the products are appended as a new message. Network and parse failures become
 * fallback text or error messages rather than reaching the UI as exceptions.
 */
package com.seldetix.app.feature.ai

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.seldetix.app.App
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class AIAssistantViewModel : ViewModel() {

    /**
     * Entries are only appended or replaced in place by index, never removed, so an index taken
     * from size keeps pointing at the same message.
     */
    val messages = mutableStateListOf<ChatMessage>()
    var inputText by mutableStateOf("")
        private set
    var isStreaming by mutableStateOf(false)
        private set

    companion object {
        /**
         * Shared by all instances through the companion, and AtomicLong keeps IDs unique across
         * threads; a clock reading of 5,000 ms seeds 5,000,000, so the first nextId returns
         * 5,000,001.
         */
        private val idSeq = AtomicLong(System.currentTimeMillis() * 1000)
        fun nextId(): Long = idSeq.incrementAndGet()
    }

    fun updateInput(v: String) { inputText = v }

    fun send(text: String) {
        val trimmed = text.trim()
        // Blank input or a reply still in progress makes send a no-op, and the input field is left
        // untouched in that case.
        if (trimmed.isEmpty() || isStreaming) return

        // 添加用户消息
        messages.add(ChatMessage(id = nextId(), role = ChatRole.USER, text = trimmed))
        // Set before the coroutine starts so a second tap cannot start another request; it is
        // reset only in the finally block below.
        isStreaming = true
        inputText = ""

        // viewModelScope cancels this work when the ViewModel is cleared; the finally block still
        // runs on cancellation.
        viewModelScope.launch {
            try {
                // 调用后端接口：返回问卷、推荐或普通文本
                val result = fetchStructuredReply(trimmed)

                when (result.type) {
                    "quiz" -> {
                        // Missing or non-string fields become empty strings, and non-string
                        // options are dropped from the list.
                        val questions = result.questions.map { q ->
                            QuestionUi(q["key"] as? String ?: "", q["text"] as? String ?: "",
                                (q["options"] as? List<*>)?.filterIsInstance<String>() ?: emptyList())
                        }
                        // The quiz ID comes from keywords in the user's own prompt, not from the
                        // server's reply.
                        val quizId = inferQuizId(trimmed)
                        // The card heading uses intro first, then title, then an empty string.
                        val quizState = QuizCardState(quizId, questions, result.intro ?: result.title ?: "")
                        messages.add(ChatMessage(id = nextId(), role = ChatRole.AI, type = ChatType.QUIZ,
                            text = result.title ?: "", quiz = quizState))
                    }
                    "recommend" -> {
                        // price is accepted as any Number and truncated to Int. Gson maps numbers
                        // to Double, so 199 arrives as 199.0 and becomes 199, and 199.9 also
                        // becomes 199.
                        val products = result.products.map { p ->
                            ProductUi(p["name"] as? String ?: "", (p["price"] as? Number)?.toInt() ?: 0,
                                p["img"] as? String ?: "", p["link"] as? String ?: "", p["desc"] as? String ?: "")
                        }
                        messages.add(ChatMessage(id = nextId(), role = ChatRole.AI, type = ChatType.RECOMMEND,
                            text = result.message, products = products))
                    }
                    else -> {
                        // 普通聊天：流式打字
                        val reply = result.message.ifBlank { fallbackReply(trimmed) }
                        // The index is captured before the add, so the placeholder lands at aiIdx.
                        // Because messages only grows, later appends do not shift it.
                        val aiIdx = messages.size
                        messages.add(ChatMessage(id = nextId(), role = ChatRole.AI, text = "", streaming = true))
                        val sb = StringBuilder()
                        // Splitting on an empty regex yields an empty string at each end, and the
                        // filter removes them, leaving one UTF-16 unit per piece. For example,
                        // "Hi" gives "H" and "i": two updates, 30 ms apart.
                        reply.split(Regex("")).filter { it.isNotEmpty() }.forEach { ch ->
                            sb.append(ch)
                            // The whole element is replaced, because replacing an element is what
                            // the snapshot list observes and triggers recomposition.
                            messages[aiIdx] = messages[aiIdx].copy(text = sb.toString())
                            delay(30)
                        }
                        messages[aiIdx] = messages[aiIdx].copy(streaming = false)
                    }
                }
            } catch (e: Exception) {
                // Appends a message that includes the exception's class name.
                messages.add(ChatMessage(id = nextId(), role = ChatRole.AI, text = "服务暂时不可用 😢 (${e.javaClass.simpleName})"))
            } finally {
                // Runs after success, failure or cancellation, so send is usable again afterwards.
                isStreaming = false
            }
        }
    }

    /**
     * msgIdx is a position in messages, and an out-of-range index throws. A message without a quiz
     * is ignored. answers is mutated in place, and a submission is launched after every answer
     * given while quizComplete is true, so changing an answer after completion posts another
     * request.
     */
    fun answerQuiz(msgIdx: Int, questionKey: String, option: String) {
        val quiz = messages[msgIdx].quiz ?: return
        quiz.answers[questionKey] = option
        if (quiz.quizComplete) submitQuiz(quiz)
    }

    /**
     * Does not touch isStreaming, so a recommendation can be in flight while send runs.
     */
    private fun submitQuiz(quiz: QuizCardState) {
        viewModelScope.launch {
            try {
                // toMap passes a copy, so answers changed later do not alter the request body.
                // A null result (the request failed) goes to the catch below, which shows the error.
                val result = fetchRecommend(quiz.quizId, quiz.answers.toMap()) ?: error("no recommendation")
                val products = result.products.map { p ->
                    ProductUi(p["name"] as? String ?: "", (p["price"] as? Number)?.toInt() ?: 0,
                        p["img"] as? String ?: "", p["link"] as? String ?: "", p["desc"] as? String ?: "")
                }
                messages.add(ChatMessage(id = nextId(), role = ChatRole.AI, type = ChatType.RECOMMEND,
                    text = result.message, products = products))
            } catch (e: Exception) {
                messages.add(ChatMessage(id = nextId(), role = ChatRole.AI, text = "推荐功能暂时出错了 😢"))
            }
        }
    }

    /**
     * type is "quiz", "recommend" or "text". Questions and products stay as untyped maps until
     * send converts them.
     */
    private data class StructuredReply(
        val type: String,
        val title: String? = null,
        val intro: String? = null,
        val message: String = "",
        val questions: List<Map<String, Any>> = emptyList(),
        val products: List<Map<String, Any>> = emptyList()
    )

    // ── 结构化业务接口：返回问卷JSON、推荐或普通文本 ──
    private suspend fun fetchStructuredReply(prompt: String): StructuredReply = withContext(Dispatchers.IO) {
        /**
         * Every failure becomes a text reply with an empty message, which makes send use
         * fallbackReply. This covers a non-2xx status, a nonzero code, a missing field, bad JSON
         * and I/O errors.
         */
        try {
            val app = App.get()
            val lang = app.langStore.lang
            val url = "${app.net.baseUrl}ai/quick?lang=$lang"
            // 用Gson构建JSON body，完整转义prompt
            val body = JsonObject().apply { addProperty("prompt", prompt) }.toString()
                .toRequestBody("application/json".toMediaType())
            val req = Request.Builder().url(url).post(body).build()
            // execute blocks the thread, which is why this runs under Dispatchers.IO. string()
            // consumes the body, and the failing branch closes the response explicitly.
            val resp = app.net.okHttpClient.newCall(req).execute()
            if (resp.isSuccessful) {
                val parsed = JsonParser.parseString(resp.body?.string() ?: "").asJsonObject
                if (parsed.get("code").asInt == 0) {
                    val data = parsed.getAsJsonObject("data")
                    // Any type other than "quiz" is read as text (or a recommendation when it has
                    // products), taking "message" first and then "content".
                    if (data.get("type").asString == "quiz") {
                        val questionArr = data.getAsJsonArray("questions")
                        // Every question needs key, text and options. If one is missing, an
                        // exception is thrown, and the whole reply falls through to the catch as
                        // plain text.
                        val questions = (0 until questionArr.size()).map { i ->
                            val qo = questionArr[i].asJsonObject
                            val options = qo.getAsJsonArray("options")
                            mapOf("key" to qo.get("key").asString,
                                  "text" to qo.get("text").asString,
                                  "options" to (0 until options.size()).map { j -> options[j].asString })
                        }
                        StructuredReply(type = "quiz",
                              title = data.get("title")?.asString,
                              intro = data.get("intro")?.asString,
                              questions = questions)
                    } else {
                        // A reply that carries products is a recommendation.
                        val ps = data.getAsJsonArray("products")?.map { Gson().fromJson(it, Map::class.java) as Map<String, Any> }.orEmpty()
                        StructuredReply(type = if (ps.isEmpty()) "text" else "recommend",
                              message = data.get("message")?.asString ?: data.get("content")?.asString ?: "", products = ps)
                    }
                } else StructuredReply(type = "text")
            } else { resp.close(); StructuredReply(type = "text") }
        } catch (e: Exception) {
            StructuredReply(type = "text")
        }
    }

    private data class RecommendResult(val message: String, val products: List<Map<String, Any>>)

    /**
     * Returns null on any failure. Each product must carry all five fields, with an
     * integer-readable price, or the whole call yields null.
     */
    private suspend fun fetchRecommend(quizId: String, answers: Map<String, String>): RecommendResult? = withContext(Dispatchers.IO) {
        try {
            val app = App.get()
            val lang = app.langStore.lang
            val url = "${app.net.baseUrl}ai/recommend?lang=$lang"
            // Sends a flat object from question key to chosen option, for example
            // {"quiz_id":"shoes","answers":{"size":"42"}}.
            val answersObj = JsonObject().apply {
                answers.forEach { (k, v) -> addProperty(k, v) }
            }
            val bodyObj = JsonObject().apply {
                addProperty("quiz_id", quizId)
                add("answers", answersObj)
            }
            val body = bodyObj.toString().toRequestBody("application/json".toMediaType())
            val req = Request.Builder().url(url).post(body).build()
            val resp = app.net.okHttpClient.newCall(req).execute()
            if (resp.isSuccessful) {
                val parsed = JsonParser.parseString(resp.body?.string() ?: "").asJsonObject
                if (parsed.get("code").asInt == 0) {
                    val data = parsed.getAsJsonObject("data")
                    val productArr = data.getAsJsonArray("products")
                    val products = (0 until productArr.size()).map { i ->
                        val po = productArr[i].asJsonObject
                        // Here price is stored as Int, so the Number read in submitQuiz handles
                        // both this path and the Double path from fetchStructuredReply.
                        mapOf("name" to po.get("name").asString, "price" to po.get("price").asInt,
                              "img" to po.get("img").asString, "link" to po.get("link").asString,
                              "desc" to po.get("desc").asString)
                    }
                    RecommendResult(data.get("message")?.asString ?: "", products)
                } else null
            } else { resp.close(); null }
        } catch (e: Exception) { null }
    }

    private fun inferQuizId(prompt: String): String {
        val p = prompt.lowercase()
        val shoeKw = listOf("鞋", "sneaker", "ئاياغ")
        val clothKw = listOf("衣服", "外套", "衬衫", "穿搭", "كىيىم")
        val phoneKw = listOf("手机", "iphone", "يانفون")
        val bagKw = listOf("包", "背包", "سومكا")
        // Branches are tested in order, so a prompt that matches both the shoe list and the bag
        // list yields "shoes". A prompt that matches nothing also yields "shoes".
        return when {
            shoeKw.any { p.contains(it.lowercase()) || prompt.contains(it) } -> "shoes"
            clothKw.any { prompt.contains(it) } -> "clothes"
            phoneKw.any { p.contains(it) } -> "phone"
            bagKw.any { prompt.contains(it) } -> "bag"
            else -> "shoes"
        }
    }

    private fun fallbackReply(prompt: String): String {
        val lang = App.get().langStore.lang
        // Language "ug" gets its own fixed string. Every other language gets the same text that
        // begins send's error message.
        return if (lang == "ug") "ئىنتېرنېت ئۈزۈلۈپ قالدى، قايتا سىناڭ" else "服务暂时不可用 😢"
    }
}
