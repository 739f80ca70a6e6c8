/*
 * Submits a merchant application in one API call by mapping each parameter to a snake_case body
 * key, and returns the raw JSON response.
 */
package com.seldetix.app.feature.merchant

import com.seldetix.app.App
import com.seldetix.app.core.net.ApiResponse
import com.seldetix.app.core.net.body
import com.google.gson.JsonElement

/**
 * This function forwards every argument as given and checks none of them here. Parameters ending
 * in Url are sent under keys without that suffix, so shopLogoUrl goes out as shop_logo and
 * idCardFrontUrl as id_card_front. Each Zh and Ug pair fills matching _zh and _ug keys.
 */
internal suspend fun submitMerchantApply(
    app: App,
    shopType: Int,
    exemptType: Int,
    shopNameZh: String,
    shopNameUg: String,
    contactName: String,
    contactMobile: String,
    groupId: Int,
    packageId: Int,
    shopLogoUrl: String,
    shopDescZh: String,
    shopDescUg: String,
    realName: String,
    idCardNo: String,
    idCardFrontUrl: String,
    idCardBackUrl: String,
    businessAddress: String,
    licenseName: String,
    licenseNo: String,
    licenseImgUrl: String,
): ApiResponse<JsonElement> = app.net.api.merchantApply(
    body(
        "shop_type" to shopType, "exempt_type" to exemptType,
        "shop_name_zh" to shopNameZh, "shop_name_ug" to shopNameUg,
        "contact_name" to contactName, "contact_mobile" to contactMobile,
        "group_id" to groupId, "package_id" to packageId,
        "shop_logo" to shopLogoUrl, "shop_desc_zh" to shopDescZh, "shop_desc_ug" to shopDescUg,
        "real_name" to realName, "id_card_no" to idCardNo,
        "id_card_front" to idCardFrontUrl, "id_card_back" to idCardBackUrl,
        "business_address" to businessAddress,
        "license_name" to licenseName, "license_no" to licenseNo,
        "license_img" to licenseImgUrl,
    ),
)
