// Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage), a GPU renderer that needs OpenGL ES
// 2.0, which the Robolectric host lacks: only the members the app calls, and no rendering.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSaturationFilter extends GPUImageFilter {

    private float mSaturation;

    public void setSaturation(float value) {
        mSaturation = value;
    }
}
