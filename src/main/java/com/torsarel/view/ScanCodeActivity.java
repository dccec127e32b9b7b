package com.torsarel.view;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.torsarel.R;
import com.garrevan.base.util.Util;
import com.garrevan.lib.core.BaseActivity;
import com.garrevan.lib.service.ServiceRequests;
import com.garrevan.lib.util.BindHelper;
import com.garrevan.scanlib.codescan.ICaptureHandler;
import com.garrevan.scanlib.view.ViewfinderView;

/**
 * The QR scan screen: decodes the camera's preview frames, and a device's code
 * (did-pin-key, BindHelper.canAddDirect) binds that device. Bound (3014) closes the screen; a
 * failed bind (3015, 3018) shows the error and scanning goes on.
 */
public class ScanCodeActivity extends BaseActivity implements ICaptureHandler, Camera.PreviewCallback,
        View.OnClickListener {
    private static final int PREVIEW_WIDTH = 640;
    private static final int PREVIEW_HEIGHT = 480;

    private ViewfinderView viewfinderView;
    private Camera camera;
    private boolean decoded = false;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_scan_code);
    }

    @Override
    protected void findViewById() {
        super.findViewById();
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.back_img).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(PREVIEW_WIDTH, PREVIEW_HEIGHT);
        camera.setParameters(parameters);
        camera.setPreviewCallback(this);
        camera.startPreview();
        drawViewfinder();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (decoded) {
            return;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, PREVIEW_WIDTH, PREVIEW_HEIGHT,
                0, 0, PREVIEW_WIDTH, PREVIEW_HEIGHT, false);
        try {
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            handleDecode(result, null);
        } catch (ReaderException e) {
            // no code in this frame
        }
    }

    @Override
    public void handleDecode(Result obj, Bitmap barcode) {
        String code = BindHelper.parseCode(obj.getText());
        if (BindHelper.canAddDirect(code)) {
            decoded = true;
            String[] parts = code.split("-");
            showDialog(getString(R.string.tip_device_adding));
            ServiceRequests.bindDevice(parts[0], parts[1], null, null, parts[2]);
        } else {
            Util.showToast(R.string.tip_scan_code_invalid);
        }
    }

    @Override
    protected void handleOtherMsg(Message msg) {
        switch (msg.what) {
            case 3014:
                closeDialog();
                Util.showToast(R.string.add_ok);
                finish();
                break;
            case 3015:
            case 3018:
                closeDialog();
                showErrorMsg(msg.obj);
                decoded = false;
                break;
        }
    }

    @Override
    public void drawViewfinder() {
        viewfinderView.invalidate();
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_img) {
            finish();
        }
    }
}
