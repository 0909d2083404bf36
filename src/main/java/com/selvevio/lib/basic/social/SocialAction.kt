/*
 * Starts other apps through implicit intents: an email composer, a Facebook page URL, a plain-text
 * share and this package's store page. The email and share actions go through a chooser. The two
 * ACTION_VIEW calls start directly and throw ActivityNotFoundException when no app handles them.
 */
package com.selvevio.lib.basic.social

import android.app.Activity
import android.content.Intent
import android.net.Uri

object SocialAction {
    fun emailSelector(activity: Activity, chooserTitle: String, subject: String, text: String, emails: Array<String>) {
        // The mailto: URI with ACTION_SENDTO limits handlers to email apps, and the recipients go
        // in EXTRA_EMAIL as an array.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_EMAIL, emails)
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, text)
        activity.startActivity(Intent.createChooser(intent, chooserTitle))
    }

    fun openFacebook(activity: Activity, pageId: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/$pageId")))
    }

    fun shareWithFriends(activity: Activity, title: String, text: String) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        activity.startActivity(Intent.createChooser(intent, title))
    }

    fun rateThisApp(activity: Activity) {
        // The market: scheme targets a store app and uses the running app's own package name.
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${activity.packageName}")))
    }
}
