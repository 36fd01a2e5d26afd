// Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage), a GPU renderer that needs OpenGL ES
// 2.0, which the Robolectric host lacks: only the members the app calls, and no rendering.
// getBitmapWithFilterApplied() gives a copy of the image that was set, whatever the filter.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

public class GPUImage {

    public enum ScaleType {
        CENTER_INSIDE
    }

    private Bitmap mImage;

    /**
     * No OpenGL ES 2.0 check here, unlike the library, which throws without it.
     */
    public GPUImage(Context context) {
    }

    /**
     * Nothing renders, so the filter, the surface and the scale type are not kept.
     */
    public void setFilter(GPUImageFilter filter) {
    }

    public void setImage(Bitmap bitmap) {
        mImage = bitmap;
    }

    public void setGLSurfaceView(GLSurfaceView view) {
    }

    public void setScaleType(ScaleType scaleType) {
    }

    public void requestRender() {
    }

    public Bitmap getBitmapWithFilterApplied() {
        return mImage.copy(mImage.getConfig(), true);
    }
}
