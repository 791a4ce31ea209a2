/*
 * Stand-in for the image filter library's GL renderer view (not rebuilt here): it applies no
 * filter and hands the given bitmap back through the Handler as msg.obj, as FilterTool waits for.
 */
package com.calmedex.imagerender;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;

public class ImageGLSurfaceView extends View {
    public ImageGLSurfaceView(Context context) {
        super(context);
    }

    public void fastProcessImage(Bitmap image, String filterName, Handler handler) {
        handler.sendMessage(handler.obtainMessage(0, image));
    }

    public void fastProcessGaussianImage(Bitmap image, float blur, Handler handler) {
        handler.sendMessage(handler.obtainMessage(0, image));
    }
}
