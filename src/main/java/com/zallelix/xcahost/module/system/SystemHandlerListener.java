/*
 * Callbacks into the host screen: hiding the start screen and refreshing the WebView.
 */
package com.zallelix.xcahost.module.system;

public interface SystemHandlerListener
{
    void hideStartscreen();

    void refreshWebView();
}
