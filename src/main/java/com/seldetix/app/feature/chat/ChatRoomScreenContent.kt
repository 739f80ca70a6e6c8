package com.seldetix.app.feature.chat

import androidx.compose.runtime.Composer
import com.google.gson.JsonObject

/**
 * Holds the chat screen's arguments so the body can be passed on as a composable lambda. Each call
 * forwards all of them to chatRoomScreenBody.
 */
internal class ChatRoomScreenContent(
    private val goods: JsonObject?,
    private val isEnabled: Boolean,
    private val merchantId: String,
    private val goodsId: String,
    private val shopName: String,
    private val isLoading: Boolean,
    onSend: (String, JsonObject) -> Unit,
    onOpenGoods: (Int) -> Unit,
    onOpenOrder: (Int) -> Unit,
    onPreview: (String) -> Unit,
    onShop: () -> Unit,
    private val pageA: Int,
    private val pageB: Int,
    private val pageC: Int,
) : Function2<Composer, Int, Unit> {
  private val onSend: (String, JsonObject) -> Unit = onSend

  private val onOpenGoods: (Int) -> Unit = onOpenGoods

  private val onOpenOrder: (Int) -> Unit = onOpenOrder

  private val onPreview: (String) -> Unit = onPreview

  private val onShop: () -> Unit = onShop

  /**
   * The composer and force values come from the caller and are passed through unchanged.
   */
  override operator fun invoke(composer: Composer, force: Int) {
    chatRoomScreenBody(
      goods = goods,
      isEnabled = isEnabled,
      merchantId = merchantId,
      goodsId = goodsId,
      shopName = shopName,
      isLoading = isLoading,
      onSend = onSend,
      onOpenGoods = onOpenGoods,
      onOpenOrder = onOpenOrder,
      onPreview = onPreview,
      onShop = onShop,
      pageA = pageA,
      pageB = pageB,
      pageC = pageC,
      composer = composer,
      force = force,
    )
  }
}
