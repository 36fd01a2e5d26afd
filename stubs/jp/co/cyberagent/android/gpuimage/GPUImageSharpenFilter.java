// Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage), a GPU renderer that needs OpenGL ES
// 2.0, which the Robolectric host lacks: only the members the app calls, and no rendering.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSharpenFilter extends GPUImageFilter {

    private float mSharpness;

    public void setSharpness(float value) {
        mSharpness = value;
    }
}
