// Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage), a GPU renderer that needs OpenGL ES
// 2.0, which the Robolectric host lacks: only the members the app calls, and no rendering.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGammaFilter extends GPUImageFilter {

    private float mGamma;

    public void setGamma(float value) {
        mGamma = value;
    }
}
