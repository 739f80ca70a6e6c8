package com.seldetix.app

import org.junit.Test

/**
 * S1, and the README's start command: MainActivity against the stub backend, past splash to the
 * tabs; leaves target/screens/start.png and start.txt. -Dstart.link=<deep link> opens a screen,
 * -Dstart.login=true logs in as the demo user first.
 */
class StartTest : AppTest() {
    @Test fun startsPastSplashToTheTabs() {
        val scenario = launch(login = System.getProperty("start.login") == "true")
        waitText("首页")
        waitText("购物车")
        System.getProperty("start.link")?.takeIf { it.isNotEmpty() }?.let { link ->
            scenario.onActivity { it.startActivity(android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(link), it, MainActivity::class.java)) }
            Thread.sleep(3000)
            compose.waitForIdle()
        }
        snapshot(scenario, "start")
    }
}
