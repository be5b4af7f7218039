/*
 * Stand-in for the StartApp ad SDK, which no registry serves: auto interstitials are only noted,
 * and no ad is ever shown.
 */
package com.startapp.android.publish.adsCommon

import android.content.Context

object StartAppAd {

    var autoInterstitialEnabled = false
        private set

    // Like the SDK, this goes through the initialised SDK, so StartAppSDK.init comes first.
    @JvmStatic
    fun enableAutoInterstitial() {
        checkNotNull(StartAppSDK.appId) { "StartAppSDK.init was not called" }
        autoInterstitialEnabled = true
    }

    @JvmStatic
    fun onBackPressed(context: Context) {
    }
}
