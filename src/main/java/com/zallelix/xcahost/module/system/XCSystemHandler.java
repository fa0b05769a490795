/*
 * Handles the web app's system module calls by matching the function name to a method declared
 * here taking (Activity, String, int), then passing the work to the SystemHandlerListener given at
 * init. Each init replaces the instance that getInstance returns.
 */
package com.zallelix.xcahost.module.system;

import android.app.Activity;

import com.zallelix.xcahost.module.Module;

import java.lang.reflect.Method;

public class XCSystemHandler implements Module
{
    private static XCSystemHandler instance;

    private SystemHandlerListener listener;

    private XCSystemHandler(SystemHandlerListener listener)
    {
        this.listener = listener;
    }

    public static XCSystemHandler getInstance()
    {
        if(instance == null)
        {
            throw new NullPointerException("XCSystemHandler did not initialized yet");
        }

        return instance;
    }

    public static XCSystemHandler init(SystemHandlerListener listener)
    {
        instance = new XCSystemHandler(listener);
        return instance;
    }

    @Override
    public void callHostFunc( final Activity activity, String fncName, String params, int callback ) throws Exception
    {
        // A name with no matching method throws NoSuchMethodException, which WebAppInterface
        // answers as an error.
        Method m = getClass().getDeclaredMethod(fncName, new Class[]{Activity.class, String.class, int.class});
        m.invoke(this, new Object[]{activity, params, callback});
    }

    /**
     * The web app is ready: the start screen goes away.
     */
    public void hideStartscreen(Activity activity, String params, int callback)
    {
        // No answer is sent; params and callback are not used.
        this.listener.hideStartscreen();
    }
}
