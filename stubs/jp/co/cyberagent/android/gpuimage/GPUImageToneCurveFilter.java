// Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage), a GPU renderer that needs OpenGL ES
// 2.0, which the Robolectric host lacks: only the members the app calls, and no rendering.
// The curve file is read through and not applied.
package jp.co.cyberagent.android.gpuimage;

import java.io.IOException;
import java.io.InputStream;

public class GPUImageToneCurveFilter extends GPUImageFilter {

    private byte[] mCurveFile;

    public void setFromCurveFileInputStream(InputStream input) throws IOException {
        try (InputStream in = input) {
            mCurveFile = in.readAllBytes();
        }
    }
}
