package com.seldetix.app

import org.junit.Test

/**
 * S1, and the README's start command: MainActivity against the stub backend, past splash to the
 * tabs; leaves target/screens/start.png and start.txt. -Dstart.link=<deep link> opens a screen,
 * -Dstart.login=true logs in as the demo user first.
 */
class StartTest : AppTest() {
    @Test fun startsPastSplashToTheTabs() {
        val link = System.getProperty("start.link")?.takeIf { it.isNotEmpty() }
        val scenario = launch(login = System.getProperty("start.login") == "true", link = link)
        if (link == null) {
            waitText("首页")
            waitText("购物车")
        }
        Thread.sleep(3000)
        compose.waitForIdle()
        snapshot(scenario, "start")
    }
}
