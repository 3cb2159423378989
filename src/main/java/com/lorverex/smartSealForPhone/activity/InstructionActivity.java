/*
 * Help screen that loads instruction.html from the app's assets into a WebView.
 */
package com.lorverex.smartSealForPhone.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorverex.smartSealForPhone.R;

/**
 * 使用帮助,加载随应用打包的帮助页面
 */
public class InstructionActivity extends TitleBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);
        setTitleBarText("使用帮助");
        WebView webView = findViewById(R.id.wv_instruction);
        //页面内的链接在本WebView中打开
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("file:///android_asset/instruction.html");
    }
}
