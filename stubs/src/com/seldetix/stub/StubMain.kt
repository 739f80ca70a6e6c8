package com.seldetix.stub

fun main(args: Array<String>) {
    val s = StubServer(args.getOrNull(0)?.toInt() ?: 8080).start()
    println(s.baseUrl)
}
