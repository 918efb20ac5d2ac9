/*
 * Holds the five values that requestTencentVerify copies into WbCloudFaceVerifySdk.InputData.
 */
package com.weldabex.gamesdk.utils.faceverify

data class TencentVerifyBean(val faceId: String, val orderNo: String, val nonce: String, val userId: String, val sign: String) {
}
