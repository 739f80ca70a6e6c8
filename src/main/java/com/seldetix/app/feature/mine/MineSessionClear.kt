/*
 * Logging out from the mine page suspends until the app's session is cleared.
 */
package com.seldetix.app.feature.mine

import com.seldetix.app.App

/**
 * "我的"页退出：清除当前会话。
 */
internal suspend fun clearMineSession(app: App) {
    app.session.clear()
}
