/*
 * Exposed to JavaScript, it serves screen values set by the host and forwards callHostFunc to
 * ModuleHandler on the handler's thread. Modules answer through callJsFunc, which builds a
 * javascript: URL from the callback ID and JSON result, loads it in the WebView and then asks the
 * listener to refresh. A call that throws is answered through the same path, so it still reaches
 * xcHostCallback.
 */
package com.zallelix.xcahost.webview;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zallelix.xcahost.R;
import com.zallelix.xcahost.module.ModuleCallback;
import com.zallelix.xcahost.module.ModuleHandler;
import com.zallelix.xcahost.module.system.SystemHandlerListener;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The XCHost object of the web app: it reads the screen values and calls the native modules,
 * whose answers go back to xcHostCallback.
 */
public class WebAppInterface implements ModuleCallback
{
    private Activity activity;
    private Handler handler;
    private SystemHandlerListener listener;

    /**
     * Zero until the host sets them, and language null; JavaScript reads whatever was set last.
     */
    private int width;
    private int height;
    private int scale;
    private String language;

    public WebAppInterface(Activity activity, Handler handler, SystemHandlerListener listener)
    {
        this.activity = activity;
        this.handler = handler;
        this.listener = listener;
    }

    public SystemHandlerListener getListener()
    {
        return this.listener;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public void setScale(int scale)
    {
        this.scale = scale;
    }

    public void setLanguage(String language)
    {
        this.language = language;
    }

    @JavascriptInterface
    public int getWidth()
    {
        return this.width;
    }

    @JavascriptInterface
    public int getHeight()
    {
        return this.height;
    }

    @JavascriptInterface
    public int getScale()
    {
        return this.scale;
    }

    @JavascriptInterface
    public String getLanguage()
    {
        return this.language;
    }

    /**
     * Runs the module function on the UI thread; whatever it throws is answered to the callback as
     * an error.
     */
    @JavascriptInterface
    public void callHostFunc(final String module, final String fncName, final String params, final int callback)
    {
        // JavaScript calls arrive on a WebView thread; posting moves the module work to the
        // handler's thread, and the call returns to JavaScript before the module runs.
        this.handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    ModuleHandler.callHostFunc(activity, module, fncName, params, callback);
                }
                catch (Exception e)
                {
                    // Reflective dispatch wraps a module's own exception in
                    // InvocationTargetException, whose cause holds the real message. Example: an
                    // unknown module "foo" answers {"error":"unknown module: foo"}.
                    Throwable cause = (e instanceof InvocationTargetException && e.getCause() != null) ? e.getCause() : e;
                    Log.e("XCHost", "callHostFunc " + module + "." + fncName + " failed", cause);

                    JSONObject ret = new JSONObject();
                    try
                    {
                        // Falls back to toString when the exception has no message.
                        ret.put("error", cause.getMessage() != null ? cause.getMessage() : cause.toString());
                    }
                    catch (JSONException je)
                    {
                        Log.e("XCHost", je.getMessage());
                    }
                    callJsFunc(callback, ret.toString());
                }
            }
        });
    }

    /**
     * May be called from any thread; the WebView is reached on the UI thread.
     */
    @Override
    public void callJsFunc(final int callbackID, final String result)
    {
        this.handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                WebView webView = activity.findViewById(R.id.web_view);
                // result is pasted in as a JavaScript expression, so it must be JSON text:
                // callback 2 with {"value":"SPRO-4711"} loads javascript:xcHostCallback(2,
                // {"value":"SPRO-4711"}).
                webView.loadUrl("javascript:xcHostCallback(" + callbackID + ", " + result + ")");
                listener.refreshWebView();
            }
        });
    }
}
