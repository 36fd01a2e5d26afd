// Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage), a GPU renderer that needs OpenGL ES
// 2.0, which the Robolectric host lacks: only the members the app calls, and no rendering.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageHueFilter extends GPUImageFilter {

    private float mHue;

    public void setHue(float value) {
        mHue = value;
    }
}
