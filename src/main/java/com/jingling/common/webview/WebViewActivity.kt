/*
 * Shows one URL in a full-screen WebView. start packs the url, title and showTitle into the
 * intent, and onCreate reads them back.
 */
package com.jingling.common.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView

class WebViewActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title is applied only when showTitle is true.
        if (intent.getBooleanExtra("showTitle", false)) title = intent.getStringExtra("title")
        // A missing url loads about:blank instead.
        setContentView(WebView(this).apply { loadUrl(intent.getStringExtra("url") ?: "about:blank") })
    }

    companion object {
        fun start(context: Context?, url: String?, title: String, showTitle: Boolean) {
            // A null context starts nothing.
            context?.startActivity(
                Intent(context, WebViewActivity::class.java)
                    .putExtra("url", url).putExtra("title", title).putExtra("showTitle", showTitle)
            )
        }
    }
}
