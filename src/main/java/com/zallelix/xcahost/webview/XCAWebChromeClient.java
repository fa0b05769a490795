package com.zallelix.xcahost.webview;

import android.webkit.WebChromeClient;

/**
 * Shows the web app's JavaScript dialogs, as the base class does.
 */
public class XCAWebChromeClient extends WebChromeClient
{
}
