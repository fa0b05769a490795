/*
 * Shows the camera preview on a SurfaceView and hands each preview frame to ZXing until a code
 * decodes. With autoClose, the default, the first decoded text finishes the activity. Otherwise
 * the text is shown and waits for OK, while Scan clears it and resumes decoding. Cancel and Back
 * finish with RESULT_CANCELED. The camera is opened in onResume and released in onPause, and the
 * preview starts only once both the camera and a valid surface exist.
 */
package com.zallelix.xcahost.module.barcodescanner;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.zallelix.xcahost.R;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Previews the camera and decodes its frames until a barcode is found; the text goes back to
 * XCBarcodeScannerHandler as RESULT.
 */
public class BarcodeScanner extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback
{
    /**
     * Null while paused; onPause clears it, so startPreview and a second onPause find no camera to
     * use.
     */
    private Camera camera;
    /**
     * Read once per onResume; every frame is read as a luminance plane of this size.
     */
    private Camera.Size previewSize;
    private SurfaceHolder surfaceHolder;
    private TextView resultView;
    private MultiFormatReader reader;
    private boolean autoClose;
    /**
     * False while a decoded text waits for OK; frames are skipped until Scan sets it again.
     */
    private boolean scanning;
    /**
     * Stays null until a frame decodes, so OK pressed first returns a null text.
     */
    private String result;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scanner);

        this.reader = new MultiFormatReader();
        // A missing extra means true: the first decode closes the scanner.
        this.autoClose = getIntent().getBooleanExtra(XCBarcodeScannerHandler.PARAM_AUTOCLOSE, true);
        this.scanning = true;
        this.resultView = findViewById(R.id.barcode_result);

        Button scanButton = findViewById(R.id.barcode_btn_scan);
        Button okButton = findViewById(R.id.barcode_btn_ok);
        Button cancelButton = findViewById(R.id.barcode_btn_cancel);

        // The web app may relabel the buttons; a missing key keeps the string.
        String text = getIntent().getStringExtra(XCBarcodeScannerHandler.PARAM_TEXT);
        if( text != null )
        {
            try
            {
                JSONObject labels = new JSONObject(text);
                scanButton.setText(labels.optString("scan", scanButton.getText().toString()));
                okButton.setText(labels.optString("ok", okButton.getText().toString()));
                cancelButton.setText(labels.optString("cancel", cancelButton.getText().toString()));
            }
            catch (JSONException e)
            {
                // Bad label JSON only logs; all buttons keep their layout text.
                Log.e("XCHost", e.getMessage());
            }
        }

        scanButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Drops the shown text and lets onPreviewFrame decode again.
                result = null;
                resultView.setText("");
                scanning = true;
            }
        });
        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finishWithResult(result);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cancel();
            }
        });

        this.surfaceHolder = ((SurfaceView)findViewById(R.id.cameraPreview)).getHolder();
        this.surfaceHolder.addCallback(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Opened on every resume because onPause releases it.
        this.camera = Camera.open();
        this.previewSize = this.camera.getParameters().getPreviewSize();
        this.camera.setPreviewCallback(this);
        // Either this call or surfaceCreated comes second and starts the preview; the earlier one
        // returns at startPreview's guard.
        startPreview();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if( this.camera != null )
        {
            // The callback is removed before release so no frame reaches onPreviewFrame after the
            // camera is released.
            this.camera.setPreviewCallback(null);
            this.camera.stopPreview();
            this.camera.release();
            this.camera = null;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Answers like the Cancel button, with an empty result intent.
        cancel();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
    }

    /**
     * Decodes the frame's luminance plane; frames are passed over while scanning is paused.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera)
    {
        if( !this.scanning )
        {
            return;
        }

        Camera.Size size = this.previewSize;
        // Only the first width*height bytes, the Y plane of the preview frame, are read; the crop
        // is the whole frame, not mirrored. For a 640x480 preview that is bytes 0 to 307199.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
        try
        {
            String text = this.reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
            if( this.autoClose )
            {
                finishWithResult(text);
            }
            else
            {
                // Pausing keeps later frames from overwriting the text before OK is pressed.
                this.result = text;
                this.scanning = false;
                this.resultView.setText(text);
            }
        }
        catch (NotFoundException e)
        {
            // no barcode in this frame
        }
        finally
        {
            // Clears the state decodeWithState kept, so the next frame starts fresh whether or not
            // this one decoded.
            this.reader.reset();
        }
    }

    private void startPreview()
    {
        if( this.camera == null || this.surfaceHolder.getSurface() == null || !this.surfaceHolder.getSurface().isValid() )
        {
            return;
        }

        try
        {
            this.camera.setPreviewDisplay(this.surfaceHolder);
            this.camera.startPreview();
        }
        catch (IOException e)
        {
            // A failing preview display only logs; no frames then arrive and nothing decodes.
            Log.e("XCHost", e.getMessage());
        }
    }

    /**
     * The only path that returns RESULT_OK; the text goes under PARAM_RESULT even when it is null.
     */
    private void finishWithResult(String text)
    {
        Intent intent = new Intent();
        intent.putExtra(XCBarcodeScannerHandler.PARAM_RESULT, text);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void cancel()
    {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }
}
