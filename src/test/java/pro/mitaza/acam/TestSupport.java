package pro.mitaza.acam;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Test helpers: PNG files to open, AsyncTasks run in place, and two shadows that let the
 * framework's own work happen where Robolectric's default shadows skip it.
 */
public final class TestSupport {

    /**
     * writePng paints the top-right quarter in CORNER and the rest in BODY, so a pixel shows which
     * way an image was turned.
     */
    public static final int CORNER = Color.GREEN;
    public static final int BODY = Color.BLUE;

    private TestSupport() {
    }

    /**
     * AsyncTasks then run at once on the calling thread, as if the background were instant.
     */
    public static void runAsyncTasksInPlace() {
        // Runnable::run executes each task's work at once on the thread that started it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Taps item `which` of the list dialog shown last, as a finger would.
     */
    public static void chooseInLatestDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView()
                .performItemClick(null, which, which);
        // Runs what the click posted to the main looper before returning.
        idle();
    }

    /**
     * Runs only the main-looper work that is due now; the clock does not move.
     */
    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    public static void idleFor(long millis) {
        // Moves the main looper's clock forward, so delayed work such as long-press timeouts falls
        // due.
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /**
     * Sends one touch event with a pointer at each x,y pair, the first pointer with id 0.
     */
    public static void touch(View view, int action, float... xy) {
        // Pointer ids run 0 to count - 1 in the given order. An odd trailing number is dropped.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time are equal, so gesture timing comes only from idling between
        // calls.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, ids, coords,
                0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * A PNG of the given size in blue, with its top-right quarter red, so turns can be told apart.
     */
    public static Uri writePng(String name, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(BODY);
        Paint paint = new Paint();
        paint.setColor(CORNER);
        // A 10x30 image gets the corner from x 5 to 10 and y 0 to 15.
        canvas.drawRect(width / 2f, 0, width, height / 2f, paint);
        // A file of the same name is overwritten.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Lets MediaStore.Images.Media.getBitmap decode the uri as the framework does, instead of
     * Robolectric's blank 100x100 bitmap.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class RealMediaBitmap {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
            // @Direct calls the framework's own method, passing this shadow by, so it does not
            // call itself.
            return reflector(MediaReflector.class).getBitmap(cr, url);
        }

        @ForType(MediaStore.Images.Media.class)
        interface MediaReflector {
            @Static
            @Direct
            Bitmap getBitmap(ContentResolver cr, Uri url);
        }
    }

    /**
     * The media scanner: records each scanned path and reports the scan as complete.
     */
    @Implements(MediaScannerConnection.class)
    public static class CompletingMediaScanner {
        /**
         * Static and never cleared here, so it holds every path scanned earlier in the same run.
         */
        public static final List<String> SCANNED = new ArrayList<>();

        @Implementation
        protected static void scanFile(android.content.Context context, String[] paths,
                                       String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                SCANNED.add(path);
                // Completion is reported before scanFile returns, and a null callback is allowed.
                if (callback != null) {
                    callback.onScanCompleted(path, Uri.fromFile(new File(path)));
                }
            }
        }
    }
}
