/*
 * Drives MainActivity under Robolectric through the message-centre, chat-room and notification
 * flows, and checks both the Compose tree and the stub's in-memory store `stub.st`. Each test
 * reads or edits the demo user's JSON object while holding the lock on `stub.st`. `reseed` puts
 * back a freshly loaded copy of that object before every test, so sends, reads and injected
 * messages do not carry over. Helpers pair an action with a wait: `click` waits for text, scrolls
 * when it can, taps and idles, while `until` polls a condition, often an API call run through
 * `api`. Notification tests grant the permission, wait until the poller has stored its cursors,
 * inject server messages, then cycle the activity back to RESUMED so the next poll runs.
 */
package com.seldetix.app

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.PowerManager
import android.widget.TextView
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.work.WorkManager
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.seldetix.app.core.net.call
import com.seldetix.app.core.net.q
import com.seldetix.app.core.notify.BootReceiver
import com.seldetix.app.core.notify.NotifyLog
import com.seldetix.app.core.notify.NotifyPrefs
import com.seldetix.stub.Store
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Message, chat and notification jobs M1-M6 through MainActivity against the stub; the demo user is re-seeded per test. */
class MessageJobsTest : AppTest() {
    /**
     * Looked up again on every access instead of cached, because `reseed` replaces the list
     * element; a cached reference would still point at the old object after the swap. Throws if no
     * user has that mobile.
     */
    private val demo: JsonObject get() = stub.st.users.first { it.get("mobile").asString == "13800000000" }

    /**
     * Holds the store's lock so the swap does not interleave with any other code that also locks
     * `stub.st`. It finds the demo user's index, loads a new Store from the `stubs/data` files and
     * takes the user at that same index, which relies on both lists having the same order.
     */
    @Before fun reseed() = synchronized(stub.st) {
        val i = stub.st.users.indexOf(demo)
        stub.st.users[i] = Store(File("stubs/data"), stub.origin).users[i]
    }

    /**
     * Checks without waiting: true when at least one node in the unmerged tree shows the text,
     * matched exactly or as a substring when `sub` is set. Used after a wait or inside `until`.
     */
    private fun has(text: String, sub: Boolean = false) =
        compose.onAllNodesWithText(text, substring = sub, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * Where the same label appears more than once, `last` picks the final match instead of the
     * first; the tab taps in these tests pass it. Scrolling sits in runCatching because a node
     * outside any scrollable container rejects performScrollTo.
     */
    private fun click(text: String, sub: Boolean = false, last: Boolean = false) {
        waitText(text, sub)
        compose.onAllNodesWithText(text, substring = sub).let { if (last) it.onLast() else it.onFirst() }.apply { runCatching { performScrollTo() } }.performClick()
        compose.waitForIdle()
    }

    /**
     * Polls `f` until it returns true; once the timeout in milliseconds (10 s by default) runs
     * out, waitUntil throws and the test fails.
     */
    private fun until(timeout: Long = 10_000, f: () -> Boolean) = compose.waitUntil(timeout) { f() }
    /**
     * Runs a suspend API call on the test thread with runBlocking, so assertions can read the
     * server's answer directly.
     */
    private fun <T> api(f: suspend () -> T) = runBlocking { f() }
    /**
     * Reads one field of the unread-count response, such as `order`, `promotion` or the overall
     * `count`. A key that is absent gives null from `get`, and `asInt` then throws.
     */
    private fun unread(type: String) = api { call { app.net.api.messageUnreadCount(q()) } }.asJsonObject.get(type).asInt
    /**
     * Finds the demo user's chat session with the given merchant id in the store; throws when
     * there is none.
     */
    private fun session(mid: Int) = demo.getAsJsonArray("sessions").map { it.asJsonObject }.first { it.get("merchant_id").asInt == mid }
    /**
     * Reads the newest message in that session under the lock. The chat tests compare its
     * `msg_type` and `content` to confirm that a send reached the server, not only the screen.
     */
    private fun lastSent(mid: Int) = synchronized(stub.st) { session(mid).getAsJsonArray("msgs").last().asJsonObject }
    private fun iconButtons() = compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))
    /** The input bar's icon buttons right of the text field: 0 emoji, 1 plus. */
    private fun barButton(k: Int) {
        // Uses the first text field's bounds as an anchor. It keeps buttons whose left edge is at
        // or right of the field's right edge and whose vertical centre lies within the field,
        // sorts them left to right and clicks index `k`. With fewer than `k + 1` such buttons the
        // index lookup throws.
        val f = compose.onAllNodes(hasSetTextAction()).onFirst().fetchSemanticsNode().boundsInRoot
        val ns = iconButtons().fetchSemanticsNodes()
        iconButtons()[ns.indices.filter { ns[it].boundsInRoot.left >= f.right && ns[it].boundsInRoot.center.y in f.top..f.bottom }.sortedBy { ns[it].boundsInRoot.left }[k]].performClick()
        compose.waitForIdle()
    }
    /**
     * Opens the plus panel through the second bar button, then taps a named entry in it such as
     * 照片, 订单 or 投诉.
     */
    private fun plus(item: String) { barButton(1); click(item) }
    /**
     * Everything posted to the shadow NotificationManager so far; the list only grows during a
     * test.
     */
    private val notifications: List<Notification>
        get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
    /**
     * Reads the private static `running` AtomicBoolean on NotifyPoller by reflection and waits
     * until it is false, so a check does not race a poll that is still running. `get(null)` works
     * only because the field is static.
     */
    private fun pollerIdle() = until { !(com.seldetix.app.core.notify.NotifyPoller::class.java.getDeclaredField("running").run { isAccessible = true; get(null) } as java.util.concurrent.atomic.AtomicBoolean).get() }
    private fun titles() = notifications.map { it.extras.getString(Notification.EXTRA_TITLE) }

    /** MainActivity started by a link (or another intent), past the first-run prompts, logged in. */
    private fun launchWith(intent: Intent): ActivityScenario<MainActivity> {
        // The two flags go in with commit(), which writes them before the activity starts. The
        // shadow PowerManager reports that battery optimisation is already ignored. setClass keeps
        // the intent's action and data but points it at MainActivity.
        app.getSharedPreferences("arzu_prefs", 0).edit().putBoolean("privacy_agreed", true).putBoolean("guide_seen", true).commit()
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        loginDemo()
        return track(ActivityScenario.launch(intent.setClass(app, MainActivity::class.java)))
    }

    // M1
    @Test fun m1_messageTabGroupsOpenReadAndReadAll() {
        launch(login = true)
        click("消息", last = true)
        // `fetchSemanticsNodes` is polled, not asserted once, because the unread groups arrive
        // after the screen loads.
        waitText("订单通知"); until { compose.onAllNodesWithText("全部已读").fetchSemanticsNodes().size == 2 }   // order and promotion unread
        click("订单通知"); click("订单已发货")
        // Opening the message should mark it read on the server, so the test waits on the API
        // count rather than on the screen alone.
        until { unread("order") == 0 }
        until { compose.onAllNodesWithText("全部已读").fetchSemanticsNodes().size == 1 }
        click("全部已读")
        // Both the server total and the button must clear, so read-all has to reach the server and
        // the screen has to refresh.
        until { unread("count") == 0 && !has("全部已读") }
    }

    // M1: a promotion link opens the Message tab with its group open
    @Test fun m1_promotionLinkOpensItsGroup() {
        launchWith(Intent(Intent.ACTION_VIEW, Uri.parse("arzu://open?type=promotion")))
        waitText("干果节限时秒杀")
        // The order message is absent, so the link opened only the promotion group and not every
        // group of the tab.
        assertFalse(has("订单已发货"))
    }

    // M2
    @Test fun m2_messageCentreTabsAndMarkRead() {
        launch(login = true)
        click("我的", last = true); click("消息中心")
        waitText("欢迎来到阿尔祖商城"); waitText("干果节限时秒杀")
        click("物流")
        // Switching to the logistics tab must hide the system welcome message.
        until { !has("欢迎来到阿尔祖商城") }
        click("订单已发货")
        until { unread("order") == 0 }
        // Reading the order message must leave the single promotion message unread, so reads are
        // applied per message and not per screen.
        assertEquals(1, unread("promotion"))
    }

    // M3
    @Test fun m3_chatListShowsSessionsAndOpensOne() {
        launch(login = true)
        click("我的", last = true); click("我的客服")
        waitText("天山特产店"); waitText("亲，XL 下周到货，可以先收藏哦")
        click("阿尔祖自营旗舰店")
        waitText("你好，T恤有 XL 吗？")
        // Opening the room must clear that session's `unread` counter in the store, which is read
        // directly under the lock.
        until { synchronized(stub.st) { session(1).get("unread").asInt } == 0 }
    }

    // M4: entry goods card with a spec, text, emoji and an own order, each sent through chatSend and shown
    @Test fun m4_sendGoodsSpecTextEmojiAndOrder() {
        launch(login = true)
        click("男士纯棉T恤", sub = true); waitText("加入购物车"); click("客服")
        // The second spec tap should replace the first; the store's `extra` is checked for the
        // later spec below.
        waitText("发送商品"); click("白色 M"); click("黑色 L"); click("发送商品")
        until { !has("发送商品") }; waitText("黑色 L")
        // In the store's numbering, type 3 is a goods card, 4 an order card, 5 a location, 6 a
        // complaint, 2 an image and 1 text, as the tests here write and read them.
        until { lastSent(1).get("msg_type").asInt == 3 }
        assertTrue(lastSent(1).get("extra").asString.contains("黑色 L"))
        // The first node with a set-text action is the chat input.
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput("有XL吗")
        click("发送"); waitText("有XL吗")
        until { lastSent(1).get("content").asString == "有XL吗" }
        barButton(0)
        click("😀"); click("发送")
        until { lastSent(1).get("content").asString == "😀" }
        // Gets the user's orders through the API so the test knows which number and amount the
        // picker should list; throws if the list is empty.
        val order = api { call { app.net.api.orderList(q("limit" to 30)) } }.list!!.first().asJsonObject
        val no = order.get("order_no").asString
        // The picker is recognised by the order's formatted amount before its order number is
        // tapped.
        plus("订单"); waitText("¥${order.get("total_amount").asString}"); click(no)
        waitText("订单: $no")
        until { lastSent(1).get("msg_type").asInt == 4 }
    }

    // M4: quick reply, photo upload and complaint (drawn as a complaint, not a text bubble)
    @Test fun m4_quickReplyPhotoAndComplaint() {
        // Registers the Media provider under the `media` authority so the photo picker's query
        // gets one row with id 7. The 64 bytes registered under the matching content URI give the
        // upload something to read.
        Robolectric.setupContentProvider(Media::class.java, "media")
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        shadowOf(app.contentResolver).registerInputStream(Uri.parse("content://media/external/images/media/7"), java.io.ByteArrayInputStream(ByteArray(64) { it.toByte() }))
        openRoomAnd("天山特产店")
        click("好的，谢谢")
        until { lastSent(2).get("content").asString == "好的，谢谢" }
        plus("照片"); waitText("最近照片")
        val top = compose.onAllNodesWithText("最近照片").onFirst().fetchSemanticsNode().boundsInRoot.bottom
        val cells = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes()
        // Photo cells are the clickable nodes that start below the 最近照片 heading and carry no text;
        // the first of them is tapped.
        compose.onAllNodes(hasClickAction())[cells.indexOfFirst { it.boundsInRoot.top > top && SemanticsProperties.Text !in it.config }].performClick()
        until { lastSent(2).get("msg_type").asInt == 2 }
        // An image message's content must be a URL on the stub's origin, which makes it the result
        // of the upload.
        assertTrue(lastSent(2).get("content").asString.startsWith(stub.origin))
        plus("投诉"); click("商品问题")
        // The complaint sheet's field is the last text input, after the chat input.
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("坏了")
        click("提交")
        waitText("【商品问题】坏了")
        until { lastSent(2).get("msg_type").asInt == 6 }
        // The complaint text node's width is compared with the root's. With a 1000 px root, the
        // node must be wider than 600 px to count as full width rather than a bubble.
        val w = compose.onAllNodesWithText("【商品问题】坏了").onFirst().fetchSemanticsNode().size.width
        val root = compose.onAllNodes(androidx.compose.ui.test.isRoot()).onFirst().fetchSemanticsNode().size.width
        assertTrue("complaint drawn full width ($w of $root)", w > root * 0.6)
    }

    // M4: goods and order cards and the shop name open their screens; a location card without an address shows
    @Test fun m4_cardsOpenGoodsOrderAndShop() {
        // Appends three shop messages to session 2 before the room opens: a goods card, an order
        // card for order 3 and a location with a name but no address. `extra` is itself a JSON
        // string, hence the escaped quotes.
        synchronized(stub.st) {
            session(2).getAsJsonArray("msgs").add(JsonParser.parseString("""{"id":90,"sender":2,"msg_type":3,"content":"x","time":${stub.st.t0},
                "extra":"{\"goods_id\":9,\"name\":\"卡片大枣\",\"cover\":\"\",\"price\":\"39.90\",\"spec\":\"\"}"}"""))
            session(2).getAsJsonArray("msgs").add(JsonParser.parseString("""{"id":91,"sender":2,"msg_type":4,"content":"x","time":${stub.st.t0},
                "extra":"{\"order_id\":3,\"order_no\":\"CARD3\",\"status\":2,\"cover\":\"\",\"goods_name\":\"\",\"spec\":\"\",\"total_amount\":\"109.70\"}"}"""))
            session(2).getAsJsonArray("msgs").add(JsonParser.parseString("""{"id":92,"sender":2,"msg_type":5,"content":"x","time":${stub.st.t0},
                "extra":"{\"name\":\"店铺门口\"}"}"""))                  // a location with no address
        }
        val s = openRoomAnd("天山特产店")
        waitText("店铺门口")
        click("卡片大枣"); waitText("加入购物车"); back(s)
        // The detail shows the number stored for order 3, not the card's `CARD3`, so waiting on it
        // proves the card opened the order by its id.
        val no3 = synchronized(stub.st) { demo.getAsJsonArray("orders").map { it.asJsonObject }.first { it.get("id").asInt == 3 }.get("order_no").asString }
        click("订单: CARD3"); waitText(no3); back(s)
        // Tapping the shop name must open the shop page, which is recognised by its follow button.
        click("天山特产店"); waitText("关注")
    }

    /**
     * Launches logged in, opens the customer-service list under 我的 and enters the named shop's
     * room. The scenario is returned so callers can press back.
     */
    private fun openRoomAnd(shop: String): ActivityScenario<MainActivity> {
        val s = launch(login = true); click("我的", last = true); click("我的客服"); click(shop); return s
    }
    /**
     * Presses back through the activity's dispatcher, then idles so the previous screen has
     * recomposed before the next wait.
     */
    private fun back(s: ActivityScenario<MainActivity>) { s.onActivity { it.onBackPressedDispatcher.onBackPressed() }; compose.waitForIdle() }

    // M5: polling from onResume posts per switched-on channel, shows the banner, sets the badge; a tap routes to its screen
    @Test fun m5_pollPostsNotificationBannerBadgeAndTapRoutes() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val s = launch(login = true)
        // The first poll stores a cursor for each channel (lastKey above 0) without posting
        // anything, which is why the list is empty once the poller is idle.
        until { NotifyPrefs.lastKey(app, "system") > 0 && NotifyPrefs.lastKey(app, "promotion") > 0 }
        pollerIdle(); assertTrue("first run only records cursors", notifications.isEmpty())
        // Promotion is switched off before the new messages arrive, so only the system one may be
        // posted.
        NotifyPrefs.setEnabled(app, "promotion", false)
        synchronized(stub.st) {
            // Adds unread system and promotion messages with ids 50 and 51, stamped 60 s after
            // `t0`.
            val t = stub.st.t0 + 60
            demo.getAsJsonArray("messages").add(JsonParser.parseString("""{"id":50,"type":"system","title_zh":"新系统消息","content_zh":"a","is_read":0,"time":$t}"""))
            demo.getAsJsonArray("messages").add(JsonParser.parseString("""{"id":51,"type":"promotion","title_zh":"新促销消息","content_zh":"b","is_read":0,"time":$t}"""))
        }
        // Stepping back to STARTED and then to RESUMED runs onResume again, which is what starts
        // the next poll.
        s.moveToState(androidx.lifecycle.Lifecycle.State.STARTED); s.moveToState(androidx.lifecycle.Lifecycle.State.RESUMED)
        until { "新系统消息" in titles() }
        assertFalse("新促销消息" in titles())
        // The banner is a View, not a Compose node, so its title is read with findViewById inside
        // onActivity.
        until { var t: String? = null; s.onActivity { t = it.findViewById<TextView>(R.id.banner_title)?.text?.toString() }; t == "新系统消息" }
        // The expected badge is chat unread plus message unread. For example, 2 and 3 give 5,
        // which must equal app.unreadCount and appear as exact text.
        val total = api { call { app.net.api.chatUnread(q()) } }.asJsonObject.get("count").asInt + unread("count")
        until { app.unreadCount == total }
        waitText("$total", substring = false)
        // The notification's PendingIntent is unwrapped to its saved intent and fed to
        // NotifyRouterActivity. The activity that the router starts next carries the deep link.
        val tap = shadowOf(notifications.first { it.extras.getString(Notification.EXTRA_TITLE) == "新系统消息" }.contentIntent).savedIntent
        val router = Robolectric.buildActivity(NotifyRouterActivity::class.java, tap).create().get()
        val link = shadowOf(router).nextStartedActivity
        assertEquals("arzu://open?type=system", link.dataString)
        // The first activity is closed before the link is launched, so it starts a fresh
        // MainActivity as a notification tap would.
        s.close()
        launchWith(link)
        waitText("新系统消息"); waitText("欢迎来到阿尔祖商城")
    }

    // M5: a new shop reply posts a chat notification whose tap opens that shop's room
    @Test fun m5_chatNotificationOpensTheRoom() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val s = launch(login = true)
        // A chat baseline at or above 0 and a promotion cursor show the first poll has finished.
        // Waiting for the poller to go idle keeps the next poll separate from it.
        until { NotifyPrefs.lastChatUnread(app) >= 0 && NotifyPrefs.lastKey(app, "promotion") > 0 }; pollerIdle()
        synchronized(stub.st) {
            // A text message from the shop, together with `unread` set to 1, is the new reply that
            // the next poll should notify.
            session(2).getAsJsonArray("msgs").add(JsonParser.parseString("""{"id":92,"sender":2,"msg_type":1,"content":"已发货啦","time":${stub.st.t0 + 60}}"""))
            session(2).addProperty("unread", 1)
        }
        s.moveToState(androidx.lifecycle.Lifecycle.State.STARTED); s.moveToState(androidx.lifecycle.Lifecycle.State.RESUMED)
        // Chat notifications are titled with the shop's name.
        until { "天山特产店" in titles() }
        val tap = shadowOf(notifications.first { it.extras.getString(Notification.EXTRA_TITLE) == "天山特产店" }.contentIntent).savedIntent
        val link = shadowOf(Robolectric.buildActivity(NotifyRouterActivity::class.java, tap).create().get()).nextStartedActivity
        s.close()
        launchWith(link)
        // Both the new reply and an older message already in that conversation must show, which
        // proves the right room opened.
        waitText("已发货啦"); waitText("今天下午就发，请放心")
    }

    // M5: the start arms the periodic worker through the app's WorkManager; BootReceiver re-arms it
    @Test fun m5_startAndBootArmTheWorker() {
        val wm = WorkManager.getInstance(app)
        // Armed means some work under the unique name notify_poll that is not finished and repeats
        // every 15 minutes, 900000 ms.
        fun armed() = wm.getWorkInfosForUniqueWork("notify_poll").get().any { !it.state.isFinished && it.periodicityInfo?.repeatIntervalMillis == 15 * 60_000L }
        // The start must also have written its scheduling into NotifyLog.
        assertTrue(armed()); assertTrue("work scheduled" in NotifyLog.read(app))
        // Cancelling and waiting on the result first makes the second check depend on BootReceiver
        // alone.
        wm.cancelUniqueWork("notify_poll").result.get()
        BootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertTrue(armed())
    }

    // M6: the server's switches win when the screen opens; a change is stored and saved, order stays on
    @Test fun m6_notificationSwitchesSyncStoreAndSave() {
        // The server starts with promotion off; the local pref must follow it once the screen
        // syncs.
        synchronized(stub.st) { demo.getAsJsonObject("notify").addProperty("promotion_on", 0) }
        launch(login = true)
        click("我的", last = true); click("设置"); click("消息通知")
        waitText("促销通知")
        // Per the checks below, switch 0 is tied to system and switch 1 to promotion.
        val sw = compose.onAllNodes(isToggleable())
        until { !NotifyPrefs.enabled(app, "promotion") }
        sw[1].assertIsOff(); sw[0].assertIsOn()
        // Turning system off must update the local pref at once and then reach the server's
        // `system_on`.
        sw[0].performClick(); compose.waitForIdle()
        sw[0].assertIsOff()
        assertFalse(NotifyPrefs.enabled(app, "system"))
        until { synchronized(stub.st) { demo.getAsJsonObject("notify").get("system_on").asInt } == 0 }
        sw[2].performClick(); compose.waitForIdle()
        sw[2].assertIsOn()
        // The server's `promotion_on` is still 0 afterwards, so changing one switch does not
        // rewrite the stored value of another.
        assertEquals(0, synchronized(stub.st) { demo.getAsJsonObject("notify").get("promotion_on").asInt })
    }
}

/** The host's MediaStore as far as Robolectric has none: one image row (its bytes are registered with the resolver). */
class Media : android.content.ContentProvider() {
    override fun onCreate() = true
    /**
     * Every query returns the same single row, `_id` 7, whatever the URI, projection or selection.
     * The test registers bytes for the URI ending in /7 to match it.
     */
    override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = MatrixCursor(arrayOf("_id")).apply { addRow(arrayOf(7L)) }
    override fun getType(uri: Uri) = "image/jpeg"
    /**
     * Write operations change nothing: insert returns null, and delete and update report 0 rows.
     */
    override fun insert(uri: Uri, values: android.content.ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: android.content.ContentValues?, s: String?, a: Array<String>?) = 0
}
