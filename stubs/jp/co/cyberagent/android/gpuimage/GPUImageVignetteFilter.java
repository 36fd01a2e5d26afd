// Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage), a GPU renderer that needs OpenGL ES
// 2.0, which the Robolectric host lacks: only the members the app calls, and no rendering.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

public class GPUImageVignetteFilter extends GPUImageFilter {

    private PointF mVignetteCenter;
    private float mVignetteStart;
    private float mVignetteEnd;

    public void setVignetteCenter(PointF value) {
        mVignetteCenter = value;
    }

    public void setVignetteStart(float value) {
        mVignetteStart = value;
    }

    public void setVignetteEnd(float value) {
        mVignetteEnd = value;
    }
}
