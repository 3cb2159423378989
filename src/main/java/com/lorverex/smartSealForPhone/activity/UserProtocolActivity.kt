/*
 * Shows the user agreement as a bundled HTML asset in a WebView with JavaScript enabled.
 */
package com.lorverex.smartSealForPhone.activity

import android.os.Bundle
import android.webkit.WebViewClient
import com.lorverex.smartSealForPhone.R
import kotlinx.android.synthetic.main.activity_user_protocol.*

class UserProtocolActivity : TitleBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_protocol)
        setTitleBarText("用户协议")
        tv_user_protocol_webview.settings.apply {
            javaScriptEnabled = true
        }
        tv_user_protocol_webview.loadUrl("file:///android_asset/wintec_user_protocol.html")
        // A default WebViewClient keeps link navigation inside this WebView instead of handing it
        // to an external browser.
        tv_user_protocol_webview.webViewClient = WebViewClient()

    }
}
