/*
 * Stand-in for the maker's ad library (an ad service, not rebuilt): it shows no ad and calls each
 * callback at once, so the app goes on as after an ad.
 */
package com.selvevio.lib.admob

import android.app.Activity
import android.widget.LinearLayout

class AdmobParams(val publisherId: String, val appId: String, val bannerAdUnitId: String, val fullscreenAdUnitId: String)

class Admob(val activity: Activity, val params: AdmobParams, val privacyPolicyUrl: String) {
    companion object {
        lateinit var shared: Admob
    }

    init {
        shared = this
    }

    fun checkVersion() {}

    fun showBannerAd(adBar: LinearLayout, callback: (Boolean, String?) -> Unit) = callback(false, "No ad: ad stand-in")

    fun showFullscreenAd(callback: (Boolean, String?) -> Unit) = callback(false, "No ad: ad stand-in")
}
