/*
 * Contract a scanning screen implements for capture code: redrawing its viewfinder, accepting
 * decoded results, and exposing its Handler.
 */
package com.garrevan.scanlib.codescan;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.garrevan.scanlib.view.ViewfinderView;

public interface ICaptureHandler {

    public void drawViewfinder();

    /**
     * Receives the ZXing decode result together with a barcode bitmap.
     */
    public void handleDecode(Result obj, Bitmap barcode);

    public Handler getHandler();

    public ViewfinderView getViewfinderView();
}
