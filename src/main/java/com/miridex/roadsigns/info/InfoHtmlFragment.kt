/*
 * Shows a bundled HTML page in a WebView under a title bar with a back button. The title and the
 * file name both come from the fragment arguments, and a tap on the left button goes back.
 */
package com.miridex.roadsigns.info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.selvevio.lib.basic.fragment.SmartFragment
import com.miridex.roadsigns.R

class InfoHtmlFragment : SmartFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.fragment_info_html, container, false).apply {
        // baseView is set before loadHTMLFile runs, because that method finds the WebView through
        // baseView.
        baseView = this

        findViewById<ImageView>(R.id.navBarLeftButton).setOnClickListener {
            listener.goBack(null)
        }

        findViewById<TextView>(R.id.navTitle).text = arguments?.getString("title")

        (arguments?.getString("filename"))?.let {
            loadHTMLFile(it)
        }
    }

    //load html file
    private fun loadHTMLFile(filename: String) {
        val webView = baseView?.findViewById<WebView>(R.id.webView)
        val url = "file:///android_asset/info/$filename.html"

         webView?.loadUrl(url)
    }

    override fun onResume() {
        super.onResume()
        listener.setProperties(false, true, false, true)
    }
}
