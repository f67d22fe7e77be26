package com.ralnemex.atelwifi;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Where a status screen goes when the hotspot gives no status: the hotspot's login page,
 * ind + addr2, in a WebView.
 */
public class WebActivity extends AppCompatActivity {
    WebView webView;
    String ind, addr, addr2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        Intent intent = getIntent();
        ind = intent.getExtras().getString("ind");
        addr = intent.getExtras().getString("addr");
        addr2 = intent.getExtras().getString("addr2");

        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(ind + addr2);
    }
}
