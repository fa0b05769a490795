/*
 * Exposes a camera barcode scanner to callers that are answered through integer callback IDs.
 * callHostFunc picks a public method by name through reflection. showScanner checks camera
 * hardware and permission, then starts the BarcodeScanner activity for a result while collecting
 * callback IDs. onActivityResult must be forwarded here by the host; it sends one JSON reply to
 * every queued ID and empties the queue. The activityRunning flag and the callbackIDs list live on
 * the singleton that init creates.
 */
package com.zallelix.xcahost.module.barcodescanner;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.zallelix.xcahost.R;
import com.zallelix.xcahost.module.Module;
import com.zallelix.xcahost.module.ModuleCallback;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XCBarcodeScannerHandler implements Module
{
    /**
     * Passed to startActivityForResult and compared in onActivityResult; results carrying any
     * other request code are ignored.
     */
    public static final int REQUEST_CODE = 2000;
    /**
     * Intent extra keys shared with BarcodeScanner: a boolean for auto-close, the caller's text
     * settings as a JSON string, and the scanned value read back from the result intent.
     */
    public static final String PARAM_AUTOCLOSE = "AUTOCLOSE";
    public static final String PARAM_TEXT = "TEXT";
    public static final String PARAM_RESULT = "RESULT";

    /**
     * Set only by init, and replaced on each call.
     */
    private static XCBarcodeScannerHandler instance;

    /**
     * Held weakly, so this handler does not keep the callback receiver alive; every reply
     * dereferences it with get().
     */
    private WeakReference<ModuleCallback> callback;
    /**
     * IDs waiting for the current scan's result; each ID is stored once, so it gets a single
     * reply.
     */
    private List<Integer> callbackIDs;
    /**
     * True from launching the scanner until onActivityResult runs; while it is true, showScanner
     * only queues the caller's ID.
     */
    private boolean activityRunning;
    /**
     * Request code for the camera permission request; Android delivers that result to the
     * activity, not to this class.
     */
    private static int PERMISSIONS_REQUEST_CAMERA = 101;

    private XCBarcodeScannerHandler(ModuleCallback callback)
    {
        this.callbackIDs = new ArrayList<Integer>(1);
        this.activityRunning = false;
        this.callback = new WeakReference<ModuleCallback>(callback);

    }

    /**
     * Throws unless init has run first.
     */
    public static XCBarcodeScannerHandler getInstance()
    {
        if(instance == null)
        {
            throw new NullPointerException("XCBarcodeScannerHandler did not initialized yet");
        }

        return instance;
    }

    /**
     * A new init drops the previous instance along with its pending IDs and running flag.
     */
    public static XCBarcodeScannerHandler init(ModuleCallback callback)
    {
        instance = new XCBarcodeScannerHandler(callback);
        return instance;
    }

    /**
     * getDeclaredMethod matches the exact name and the parameter types (Activity, String, int), so
     * only methods with that signature can be reached. An unknown name throws
     * NoSuchMethodException, and exceptions from the target come back wrapped in
     * InvocationTargetException.
     */
    @Override
    public void callHostFunc( final Activity activity, String fncName, String params, int callback ) throws Exception
    {
        Method m = getClass().getDeclaredMethod(fncName, new Class[]{Activity.class, String.class, int.class});
        m.invoke(this, new Object[]{activity, params, callback});
    }

    /**
     * The two failure checks reply at once with {"error":...}; a successful launch defers the
     * reply until onActivityResult.
     */
    public void showScanner(Activity activity, String params, int callback) throws Exception
    {
        //没有摄像头
        if( !activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
        {
            JSONObject ret = new JSONObject();
            ret.put("error", "no camera");
            this.callback.get().callJsFunc(callback, ret.toString());
            return;
        }

        //没有相机权限
        if( !checkCameraPermission(activity))
        {
            // checkCameraPermission has already shown a dialog or started a permission request
            // without waiting for it, so the caller gets this error now and must call again once
            // access is granted.
            JSONObject ret = new JSONObject();
            ret.put("error", "no camera permission");
            this.callback.get().callJsFunc(callback, ret.toString());
            return;
        }

        // Only one scanner activity runs at a time; later calls join the pending list and share
        // its result.
        if(!this.activityRunning )
        {
            // Defaults used when params is null or lacks a key.
            boolean autoClose = true;
            JSONObject text = null;

            if( params != null )
            {
                // Malformed JSON is ignored, and values read before the failure keep them. For
                // example, {"autoClose":false,"text":5} keeps autoClose false, but getJSONObject
                // on 5 throws, so text stays null.
                try
                {
                    JSONObject paramObj = new JSONObject(params);
                    if( paramObj.has("autoClose") )
                    {
                        autoClose = paramObj.getBoolean("autoClose");
                    }

                    if( paramObj.has("text") )
                    {
                        text = paramObj.getJSONObject("text");
                    }
                }
                catch (JSONException e)
                {
                }
            }

            Intent intent = new Intent(activity, BarcodeScanner.class);
            intent.putExtra(PARAM_AUTOCLOSE, autoClose);
            if( text != null)
            {
                // The text settings travel as a JSON string because an Intent extra cannot hold a
                // JSONObject.
                intent.putExtra(PARAM_TEXT, text.toString());
            }

            activity.startActivityForResult(intent, REQUEST_CODE);

            this.activityRunning = true;
        }

        // Runs whether or not a scanner was just launched, so callers who arrive during a scan are
        // answered too.
        if(!this.callbackIDs.contains(callback))
        {
            this.callbackIDs.add(callback);
        }
    }

    /**
     * Replies at once with {"value":true} or {"value":false}, based only on camera hardware and
     * not on permission.
     */
    public void supportScanner( Activity activity, String params, int callback) throws Exception
    {
        boolean supported = activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);

        JSONObject ret = new JSONObject();
        ret.put("value", supported);
        this.callback.get().callJsFunc(callback, ret.toString());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Cleared before any check, so any result unblocks the next showScanner. With a null
        // intent, the queued IDs are kept and get the next scan's reply.
        this.activityRunning = false;

        if (intent != null)
        {
            if(requestCode == REQUEST_CODE)
            {
                String result = intent.getStringExtra(PARAM_RESULT);
                JSONObject ret = new JSONObject();
                // RESULT_OK gives {"value":result}. org.json drops a key put with a null value, so
                // a missing result gives "{}". RESULT_CANCELED gives {"error":"aborted"}, and any
                // other code sends "{}".
                switch (resultCode)
                {
                    case Activity.RESULT_OK:
                    {
                        try
                        {
                            ret.put("value", result);
                        }
                        catch (JSONException e)
                        {
                            Log.e("XCHost", e.getMessage());
                        }

                        break;
                    }
                    case Activity.RESULT_CANCELED:
                    {
                        try
                        {
                            ret.put("error", "aborted");
                        }
                        catch (JSONException e)
                        {
                            Log.e("XCHost", e.getMessage());
                        }

                        break;
                    }
                    default:
                    {
                        break;
                    }
                }

                // Every waiting ID receives the same string; clearing afterward stops a later
                // result from reaching them again.
                for(Integer callbackID : this.callbackIDs)
                {
                    this.callback.get().callJsFunc(callbackID, ret.toString());
                }
                this.callbackIDs.clear();
            }
        }
    }

    /**
     * Returns true only when CAMERA is already granted. Otherwise it shows a rationale dialog
     * whose OK button opens this app's details screen in system settings, or it requests the
     * permission with code 101. Both branches return false at once, before the user answers.
     */
    private boolean checkCameraPermission(final Activity activity)
    {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(R.string.camera_permission).setTitle("");
                builder.setPositiveButton(R.string.barcode_btn_ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        Intent appDetailsIntent = new Intent();
                        appDetailsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        appDetailsIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(appDetailsIntent);
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
            else
            {
                // request the permission.
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.CAMERA},
                        PERMISSIONS_REQUEST_CAMERA);

            }

            return false;
        }
        else
        {
            return true;
        }
    }
}
