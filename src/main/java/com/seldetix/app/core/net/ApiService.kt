/*
 * Declares the app's HTTP endpoints as Retrofit suspend methods. Retrofit builds the
 * implementation at runtime from the annotations, so each call sends one request whose relative
 * path (no leading slash) resolves against the client's base URL, e.g. a base ending in "/api/"
 * plus "goods/list" gives ".../api/goods/list". GET methods take parameters through @Query, @Path
 * or @QueryMap. POST methods send a map as the body, or a multipart part for uploadImage.
 * @JvmSuppressWildcards stops Kotlin from emitting wildcard generics for the Map parameters, which
 * Retrofit would reject. Because the envelope is returned directly rather than a Response, a
 * non-2xx HTTP status is thrown from the suspend call instead of being returned as an envelope.
 */
package com.seldetix.app.core.net

import com.google.gson.JsonElement
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Retrofit 接口定义。
 *
 * - 返回 ApiResponse<T> 信封，调用方读 .code/.msg/.data；多数响应泛型为 JsonElement。
 * - 动态表单字段用 Map<String,Any?> @Body，查询参数用 @QueryMap。
 */
@JvmSuppressWildcards
interface ApiService {

    // ===== 认证/会话 =====

    /** 登录 */
    @POST("auth/login")
    suspend fun login(@Body body: Map<String, Any?>): ApiResponse<JsonElement>

    /** 注册 */
    @POST("auth/register")
    suspend fun register(@Body body: Map<String, Any?>): ApiResponse<JsonElement>

    /** 微信 App 登录 */
    @POST("wx-auth/app-login")
    suspend fun wxAppLogin(@Body body: Map<String, Any?>): ApiResponse<JsonElement>

    /** 当前会话校验 */
    @GET("auth/me")
    suspend fun authMe(@QueryMap q: Map<String, String>): ApiResponse<JsonElement>

    // ===== 公共 =====
    @GET("site/config")
    suspend fun siteConfig(@QueryMap q: Map<String, String>): ApiResponse<JsonElement>

    /** 语言包：返回 key->value 词条。 */
    @GET("lang/{code}")
    suspend fun langPack(@Path("code") code: String, @Query("platform") platform: String): ApiResponse<Map<String, String>>

    @GET("goods/home")
    suspend fun goodsHome(@QueryMap q: Map<String, String>): ApiResponse<JsonElement>

    /**
     * The page is decoded into the PageData wrapper, but each item is still left as a JsonElement.
     */
    @GET("goods/list")
    suspend fun goodsList(@QueryMap q: Map<String, String>): ApiResponse<PageData<JsonElement>>

    /**
     * Categories come back paged here, unlike platformCategoryTree, which returns one raw JSON
     * value.
     */
    @GET("goods/categories")
    suspend fun goodsCategories(@QueryMap q: Map<String, String>): ApiResponse<PageData<JsonElement>>

    /**
     * Which goods is fetched depends only on the keys the caller puts in the map; the interface
     * fixes none.
     */
    @GET("goods/detail")
    suspend fun goodsDetail(@QueryMap q: Map<String, String>): ApiResponse<JsonElement>

    /**
     * Same GET pattern as goodsHome: query map in, raw JSON data out.
     */
    @GET("shop/home")
    suspend fun shopHome(@QueryMap q: Map<String, String>): ApiResponse<JsonElement>

    /**
     * Although it lists items, the data is a plain JsonElement and not PageData, so any paging
     * must be read by hand.
     */
    @GET("splash/list")
    suspend fun splashList(@QueryMap q: Map<String, String>): ApiResponse<JsonElement>

    /**
     * Raw JsonElement keeps the nested tree intact without a typed model.
     */
    @GET("platformCategory/tree")
    suspend fun platformCategoryTree(@QueryMap q: Map<String, String>): ApiResponse<JsonElement>

    /**
     * The version data is not typed, so the caller reads its fields from the JSON.
     */
    @GET("appVersion/latest")
    suspend fun appVersionLatest(@QueryMap q: Map<String, String>): ApiResponse<JsonElement>

    /** 静态页面内容，按 key 查询。 */
    @GET("setting/page")
    suspend fun settingPage(@Query("key") key: String): ApiResponse<JsonElement>

    /** 设置项列表，scene 默认 settings。 */
    @GET("setting/items")
    suspend fun settingItems(
        @Query("platform") platform: String,
        @Query("scene") scene: String = "settings"
    ): ApiResponse<JsonElement>

    // ===== 上传（multipart）=====
    @Multipart
    @POST("upload/image")
    suspend fun uploadImage(@Part part: MultipartBody.Part, @Query("dir") dir: String, @Query("lang") lang: String): ApiResponse<JsonElement>

    // ===== 系统日志 =====
    @POST("appLog/upload")
    suspend fun appLogUpload(@Body body: Map<String, Any?>): ApiResponse<JsonElement>

    // ===== 商品访问踪迹 =====
    /** 加入访问踪迹。 */
    @POST("goods/visit")
    suspend fun goodsVisit(@Body body: Map<String, Any?>): ApiResponse<JsonElement>

    /** 分页踪迹列表。 */
    @GET("goods/visits")
    suspend fun goodsVisits(@QueryMap q: Map<String, String>): ApiResponse<PageData<JsonElement>>

    /** 清空踪迹。 */
    @POST("goods/visit-clear")
    suspend fun goodsVisitClear(@Body body: Map<String, Any?>): ApiResponse<JsonElement>

    // ===== 个人 / 订单 =====
    @GET("user/profile")
    suspend fun userProfile(@QueryMap q: Map<String, String>): ApiResponse<JsonElement>

    /** 排行榜 */
    @GET("user/rank")
    suspend fun userRank(@QueryMap q: Map<String, String>): ApiResponse<PageData<JsonElement>>

    /**
     * The body map is serialized by the configured converter as a JSON object, one field per
     * entry.
     */
    @POST("user/update")
    suspend fun userUpdate(@Body body: Map<String, Any?>): ApiResponse<JsonElement>

    /**
     * A business-level rejection arrives in the envelope, while an HTTP error status is thrown
     * instead.
     */
    @POST("user/password")
    suspend fun userPassword(@Body body: Map<String, Any?>): ApiResponse<JsonElement>

    /**
     * Paged like goodsList, and filters travel only as query entries.
     */
    @GET("order/list")
    suspend fun orderList(@QueryMap q: Map<String, String>): ApiResponse<PageData<JsonElement>>

    /**
     * Single-order lookup; the identifying key is whatever the caller puts in the map.
     */
    @GET("order/detail")
    suspend fun orderDetail(@QueryMap q: Map<String, String>): ApiResponse<JsonElement>

    /**
     * Uses the same body style as orderCreate; nothing in this interface forces preview to be
     * called before create.
     */
    @POST("order/preview")
    suspend fun orderPreview(@Body body: Map<String, Any?>): ApiResponse<JsonElement>

    /**
     * Each invocation sends one POST, and Retrofit itself never retries it, so calling twice sends
     * two requests.
     */
    @POST("order/create")
    suspend fun orderCreate(@Body body: Map<String, Any?>): ApiResponse<JsonElement>

    /**
     * A separate path from paymentPay under the payment section; the two are distinct endpoints.
     */
    @POST("order/pay")
    suspend fun orderPay(@Body body: Map<String, Any?>): ApiResponse<JsonElement>

    /**
     * Body-map POST; the result data is raw JSON.
     */
    @POST("order/confirm")
    suspend fun orderConfirm(@Body body: Map<String, Any?>): ApiResponse<JsonElement>

    /** 取消订单 */
    @POST("order/cancel")
    suspend fun orderCancel(@Body body: Map<String, Any?>): ApiResponse<JsonElement>

    // ===== 购物车 =====
    @POST("cart/add")
    suspend fun cartAdd(@Body body: Map<String, Any?>): ApiResponse<JsonElement>

    /**
     * The count is not typed as a number, so the caller extracts it from the JSON data.
     */
    @GET("cart/count")
    suspend fun cartCount(@QueryMap q: Map<String, String>): ApiResponse<JsonElement>

    /**
     * Unlike favoriteList, the cart comes back as raw JSON rather than PageData.
     */
    @GET("cart/list")
    suspend fun cartList(@QueryMap q: Map<String, String>): ApiResponse<JsonElement>

    /**
     * Which cart rows are removed is decided by the body entries the caller supplies.
     */
    @POST("cart/remove")
    suspend fun cartRemove(@Body body: Map<String, Any?>): ApiResponse<JsonElement>

    /**
     * Selection changes go in the body, like the other cart mutations.
     */
    @POST("cart/select")
    suspend fun cartSelect(@Body body: Map<String, Any?>): ApiResponse<JsonElement>

    /**
     * Same body-map POST as cartAdd and cartRemove.
     */
    @POST("cart/update")
    suspend fun cartUpdate(@Body body: Map<String, Any?>): ApiResponse<JsonElement>

    // ===== 售后 / 退款 =====
    @GET("refund/list")
    suspend fun refundList(): ApiResponse<JsonElement>

    /**
     * Takes a query map, whereas refundList takes no arguments at all.
     */
    @GET("refund/detail")
    suspend fun refundDetail(@QueryMap q: Map<String, String>): ApiResponse<JsonElement>

    /**
     * Application fields are sent as one JSON body object.
     */
    @POST("refund/apply")
    suspend fun refundApply(@Body body: Map<String, Any?>): ApiResponse<JsonElement>

    // ===== 评价 =====
    @GET("review/mine")
    suspend fun reviewMine(): ApiResponse<JsonElement>

    /**
     * Paged wrapper with raw JSON items, like the other list endpoints.
     */
    @GET("review/list")
    suspend fun reviewList(@QueryMap q: Map<String, String>): ApiResponse<PageData<JsonElement>>

    /**
     * Statistics are returned as one raw JsonElement, not paged.
     */
    @GET("review/stats")
    suspend fun reviewStats(@QueryMap q: Map<String, String>): ApiResponse<JsonElement>

    /**
     * The new review's fields go in the body map.
     */
    @POST("review/create")
    suspend fun reviewCreate(@Body body: Map<String, Any?>): ApiResponse<JsonElement>

    // ===== 收藏 =====
    @GET("favorite/list")
    suspend fun favoriteList(@QueryMap q: Map<String, String>): ApiResponse<PageData<JsonElement>>

    /**
     * A GET with query entries; the answer must be read from the raw JSON data.
     */
    @GET("favorite/check")
    suspend fun favoriteCheck(@QueryMap q: Map<String, String>): ApiResponse<JsonElement>

    /**
     * Sent as a POST with a body; any resulting state must be read from the returned JSON.
     */
    @POST("favorite/toggle")
    suspend fun favoriteToggle(@Body body: Map<String, Any?>): ApiResponse<JsonElement>

    /**
     * Separate path from favoriteToggle, with the same body-map form.
     */
    @POST("favorite/remove")
    suspend fun favoriteRemove(@Body body: Map<String, Any?>): ApiResponse<JsonElement>

    // ===== 支付 =====
    /** 好友代付 */
    @POST("payment/friend-pay")
    suspend fun friendPay(@Body body: Map<String, Any?>): ApiResponse<JsonElement>

    /** 提交支付确认 */
    @POST("payment/confirm")
    suspend fun paymentConfirm(@Body body: Map<String, Any?>): ApiResponse<JsonElement>

    /** 支付方式列表 */
    @GET("payment/methods")
    suspend fun paymentMethods(@QueryMap q: Map<String, String>): ApiResponse<List<JsonElement>>

    /**
     * Body-map POST that returns raw JSON data, distinct from orderPay.
     */
    @POST("payment/pay")
    suspend fun paymentPay(@Body body: Map<String, Any?>): ApiResponse<JsonElement>

    // ===== 商家入驻申请 =====
    /** 查询商家申请状态 */
    @GET("merchant/apply/info")
    suspend fun merchantApplyInfo(@QueryMap q: Map<String, String>): ApiResponse<JsonElement>

    /** 提交申请 */
    @POST("merchant/apply")
    suspend fun merchantApply(@Body body: Map<String, Any?>): ApiResponse<JsonElement>

    /**
     * Query-map GET whose result is not paged.
     */
    @GET("merchant/groups")
    suspend fun merchantGroups(@QueryMap q: Map<String, String>): ApiResponse<JsonElement>

    // ===== 商家保证金 =====

    /** 保证金信息 */
    @GET("merchant/deposit/info")
    suspend fun merchantDepositInfo(@QueryMap q: Map<String, String>): ApiResponse<JsonElement>

    /** 提交缴纳 */
    @POST("merchant/deposit/pay")
    suspend fun merchantDepositPay(@Body body: Map<String, Any?>): ApiResponse<JsonElement>

    /** 上传凭证 */
    @POST("merchant/deposit/confirm")
    suspend fun merchantDepositConfirm(@Body body: Map<String, Any?>): ApiResponse<JsonElement>

    /** 保存类目 */
    @POST("merchant/deposit/categories")
    suspend fun merchantSaveCategories(@Body body: Map<String, Any?>): ApiResponse<JsonElement>

    // ===== 收货地址 =====
    @GET("address/list")
    suspend fun addressList(@QueryMap q: Map<String, String>): ApiResponse<PageData<JsonElement>>

    /**
     * Address fields are sent as one JSON body object.
     */
    @POST("address/create")
    suspend fun addressCreate(@Body body: Map<String, Any?>): ApiResponse<JsonElement>

    /**
     * Same body form as addressCreate; the caller's map decides which fields are sent.
     */
    @POST("address/update")
    suspend fun addressUpdate(@Body body: Map<String, Any?>): ApiResponse<JsonElement>

    /**
     * Deletion target comes from the body entries.
     */
    @POST("address/delete")
    suspend fun addressDelete(@Body body: Map<String, Any?>): ApiResponse<JsonElement>

    /**
     * Body-map POST alongside addressTop.
     */
    @POST("address/default")
    suspend fun addressDefault(@Body body: Map<String, Any?>): ApiResponse<JsonElement>

    /** 收货地址置顶 */
    @POST("address/top")
    suspend fun addressTop(@Body body: Map<String, Any?>): ApiResponse<JsonElement>

    // ===== 优惠券 =====
    @GET("coupon/mine")
    suspend fun couponMine(@QueryMap q: Map<String, String>): ApiResponse<JsonElement>

    /**
     * Paged, unlike couponMine, which returns raw JSON.
     */
    @GET("coupon/list")
    suspend fun couponList(@QueryMap q: Map<String, String>): ApiResponse<PageData<JsonElement>>

    /**
     * Which coupon is received depends on the body entries.
     */
    @POST("coupon/receive")
    suspend fun couponReceive(@Body body: Map<String, Any?>): ApiResponse<JsonElement>

    // ===== 虚拟商品 =====
    /** 虚拟套餐 */
    @GET("merchant/packages")
    suspend fun merchantPackages(@QueryMap q: Map<String, String>): ApiResponse<JsonElement>

    // ===== 分销 =====
    /** 分销概况 */
    @GET("distribution/info")
    suspend fun distInfo(@QueryMap q: Map<String, String>): ApiResponse<JsonElement>

    /** 团队列表 */
    @GET("distribution/team")
    suspend fun distTeam(@QueryMap q: Map<String, String>): ApiResponse<PageData<JsonElement>>

    /** 分佣流水 */
    @GET("distribution/commission-log")
    suspend fun distCommissionLog(@QueryMap q: Map<String, String>): ApiResponse<PageData<JsonElement>>

    /** 佣金提现 */
    @POST("distribution/withdraw")
    suspend fun distWithdraw(@Body body: Map<String, Any?>): ApiResponse<JsonElement>

    // ===== 提现 =====
    @POST("withdraw/apply")
    suspend fun withdrawApply(@Body body: Map<String, Any?>): ApiResponse<JsonElement>

    /**
     * Takes no arguments, so the request carries no caller-supplied query.
     */
    @GET("withdraw/info")
    suspend fun withdrawInfo(): ApiResponse<JsonElement>

    /**
     * Despite the name, data is raw JSON and not PageData.
     */
    @GET("withdraw/list")
    suspend fun withdrawList(@QueryMap q: Map<String, String>): ApiResponse<JsonElement>

    // ===== 活动 =====
    @GET("activity/account")
    suspend fun activityAccount(): ApiResponse<JsonElement>

    /**
     * Prize details go in the body map.
     */
    @POST("activity/claimPrize")
    suspend fun activityClaimPrize(@Body body: Map<String, Any?>): ApiResponse<JsonElement>

    /**
     * A POST with no arguments, so no caller-supplied body or query is sent.
     */
    @POST("activity/draw")
    suspend fun activityDraw(): ApiResponse<JsonElement>

    /**
     * No-argument GET returning raw JSON.
     */
    @GET("activity/prizes")
    suspend fun activityPrizes(): ApiResponse<JsonElement>

    /**
     * No-argument GET, not paged.
     */
    @GET("activity/records")
    suspend fun activityRecords(): ApiResponse<JsonElement>

    /**
     * POST with no caller-supplied body, like activityDraw.
     */
    @POST("activity/signIn")
    suspend fun activitySignIn(): ApiResponse<JsonElement>

    // ===== 社交：店铺关注 =====
    @POST("shop/follow")
    suspend fun shopFollow(@Body body: Map<String, Any?>): ApiResponse<JsonElement>

    // ===== AI 助理 =====

    @POST("ai/quick")
    suspend fun aiQuick(@Body body: Map<String, Any?>): ApiResponse<JsonElement>

    /**
     * Body-map POST under the ai path, separate from the aiAssist endpoints.
     */
    @POST("ai/recommend")
    suspend fun aiRecommend(@Body body: Map<String, Any?>): ApiResponse<JsonElement>

    /** 助理对话 */
    @POST("aiAssist/chat")
    suspend fun aiChat(@Body body: Map<String, Any?>): ApiResponse<JsonElement>

    /** 图片识别 */
    @POST("aiAssist/vision")
    suspend fun aiVision(@Body body: Map<String, Any?>): ApiResponse<JsonElement>

    /** 语音转写 */
    @POST("aiAssist/transcribe")
    suspend fun aiTranscribe(@Body body: Map<String, Any?>): ApiResponse<JsonElement>

    // ===== IM =====
    /** IM 会话列表 */
    @GET("chat/sessions")
    suspend fun chatSessions(@QueryMap q: Map<String, String>): ApiResponse<PageData<JsonElement>>

    /** IM 历史 */
    @GET("chat/history")
    suspend fun chatHistory(@QueryMap q: Map<String, String>): ApiResponse<JsonElement>

    /** IM 发送 */
    @POST("chat/send")
    suspend fun chatSend(@Body body: Map<String, Any?>): ApiResponse<JsonElement>

    /**
     * Unread data is raw JSON, so counts are read by the caller.
     */
    @GET("chat/unread")
    suspend fun chatUnread(@QueryMap q: Map<String, String>): ApiResponse<JsonElement>

    // ===== 用户消息中心 =====
    /** 消息列表 */
    @GET("message/list")
    suspend fun messageList(@QueryMap q: Map<String, String>): ApiResponse<PageData<JsonElement>>

    /** 未读数 */
    @GET("message/unreadCount")
    suspend fun messageUnreadCount(@QueryMap q: Map<String, String>): ApiResponse<JsonElement>

    /** 标记已读 */
    @POST("message/read")
    suspend fun messageRead(@Body body: Map<String, Any?>): ApiResponse<JsonElement>

    /** 用户消息通知开关（读取） */
    @GET("user/notificationSetting")
    suspend fun notifSettingGet(@QueryMap q: Map<String, String>): ApiResponse<JsonElement>

    /** 用户消息通知开关（保存） */
    @POST("user/notificationSetting")
    suspend fun notifSettingSave(@Body body: Map<String, Any?>): ApiResponse<JsonElement>

    // ===== 经营通知 =====
    /** 经营通知列表 */
    @GET("notification/list")
    suspend fun notificationList(@QueryMap q: Map<String, String>): ApiResponse<PageData<JsonElement>>

    /** 未读经营通知 */
    @GET("notification/unread")
    suspend fun notificationUnread(@QueryMap q: Map<String, String>): ApiResponse<JsonElement>

    /** 标记经营通知已读 */
    @POST("notification/read")
    suspend fun notificationRead(@Body body: Map<String, Any?>): ApiResponse<JsonElement>
}
