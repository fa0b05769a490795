package com.zallelix.xcahost.webview;

import android.webkit.WebViewClient;

/**
 * Keeps the web app's links in the WebView, as the base class does.
 */
public class XCAWebViewClient extends WebViewClient
{
}
