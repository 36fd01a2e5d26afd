// Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage), a GPU renderer that needs OpenGL ES
// 2.0, which the Robolectric host lacks: only the members the app calls, and no rendering.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageWhiteBalanceFilter extends GPUImageFilter {

    private float mTemperature;
    private float mTint;

    public void setTemperature(float value) {
        mTemperature = value;
    }

    public void setTint(float value) {
        mTint = value;
    }
}
