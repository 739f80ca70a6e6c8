// Part of the stand-in for the app's backend: main, which runs the server alone (port from the first argument, default 8080).
package com.seldetix.stub

fun main(args: Array<String>) {
    val s = StubServer(args.getOrNull(0)?.toInt() ?: 8080).start()
    println(s.baseUrl)
}
