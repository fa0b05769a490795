package com.zallelix.xcahost.module;

/**
 * Answers a web app call: the result (JSON) goes to the JavaScript callback with that ID.
 */
public interface ModuleCallback
{
    /**
     * callbackID is the ID the web app sent with its call.
     */
    void callJsFunc(int callbackID, String result);
}
