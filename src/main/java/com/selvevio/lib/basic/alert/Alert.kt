/*
 * Shows AlertDialogs on the given context and reports the pressed button through a callback. The
 * error and text dialogs have a single OK button and can't be cancelled, so their callback runs
 * only when OK is pressed.
 */
package com.selvevio.lib.basic.alert

import android.content.Context
import androidx.appcompat.app.AlertDialog

object Alert {
    /**
     * Asks with two buttons; [callback] gets 0 for [yes] and 1 for [no].
     */
    fun show(context: Context, message: String, title: String?, yes: String, no: String, callback: (Int) -> Unit) {
        // This dialog is cancelable, so dismissing it with back or an outside tap calls neither
        // lambda and the callback never runs.
        AlertDialog.Builder(context).setTitle(title).setMessage(message)
            .setPositiveButton(yes) { _, _ -> callback(0) }
            .setNegativeButton(no) { _, _ -> callback(1) }
            .show()
    }

    fun showError(context: Context, message: String, callback: () -> Unit) {
        AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(android.R.string.dialog_alert_title).setMessage(message).setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ -> callback() }
            .show()
    }

    fun showText(context: Context, message: String, callback: () -> Unit) {
        AlertDialog.Builder(context).setMessage(message).setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ -> callback() }
            .show()
    }
}
