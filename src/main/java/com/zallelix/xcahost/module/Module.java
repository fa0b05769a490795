package com.zallelix.xcahost.module;

import android.app.Activity;

/**
 * A native module that the web app calls by name through the XCHost bridge.
 */
public interface Module
{
    /**
     * fncName names the function; callback is the ID its answer goes back to.
     */
    void callHostFunc(Activity activity, String fncName, String params, int callback) throws Exception;
}
