/*
 * Stand-in for the StartApp ad SDK, which no registry serves: it keeps the app id it is given and
 * shows no ads.
 */
package com.startapp.android.publish.adsCommon

import android.content.Context

object StartAppSDK {

    var appId: String? = null
        private set

    @JvmStatic
    fun init(context: Context, appId: String, returnAds: Boolean) {
        this.appId = appId
    }
}
