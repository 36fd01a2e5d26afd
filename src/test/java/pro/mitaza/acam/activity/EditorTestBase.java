/*
 * Each test starts with in-place async tasks and an empty step history. It then writes a 40x20 PNG
 * and launches RedactorActivity with that PNG's uri under the "extra_image_uri" extra, idling
 * afterwards. Subclasses drive the editor through these helpers: open a thumbnail menu from a
 * button, scroll to and tap its items, tap views in the latest popup, and read back the shown
 * bitmap and whether undo is enabled.
 */
package pro.mitaza.acam.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import pro.mitaza.acam.R;
import pro.mitaza.acam.common.StepManager;

import static org.robolectric.Shadows.shadowOf;
import static pro.mitaza.acam.TestSupport.idle;
import static pro.mitaza.acam.TestSupport.idleFor;
import static pro.mitaza.acam.TestSupport.runAsyncTasksInPlace;
import static pro.mitaza.acam.TestSupport.writePng;

/**
 * Opens the editor on a 40x20 photo as MainActivity does, and reaches into its menu and popups.
 */
public abstract class EditorTestBase {

    protected Uri photo;
    protected RedactorActivity editor;

    @Before
    public void openEditor() throws Exception {
        // Set before the editor is built, so it already holds for anything the editor starts while
        // opening.
        runAsyncTasksInPlace();
        StepManager.getInstance().clearHistory();
        open(writePng("photo.png", 40, 20));
    }

    protected void open(Uri uri) {
        photo = uri;
        editor = Robolectric.buildActivity(RedactorActivity.class,
                new Intent().putExtra("extra_image_uri", photo)).setup().get();
        idle();
    }

    protected Bitmap shownImage() {
        ImageView image = editor.findViewById(R.id.iv_image);
        // Throws ClassCastException if the view shows anything other than a BitmapDrawable.
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    protected RecyclerView openMenu(int buttonId) {
        editor.findViewById(buttonId).performClick();
        idleFor(200);
        RecyclerView menu = editor.findViewById(R.id.rv_thumbnail_menu);
        return menu;
    }

    protected View menuItem(RecyclerView menu, int position) {
        idleFor(100);
        menu.scrollToPosition(position);
        idleFor(100);
        // Without the scroll, a position outside the laid-out rows has no view holder, so
        // findViewHolderForAdapterPosition returns null and this throws NullPointerException.
        return menu.findViewHolderForAdapterPosition(position).itemView;
    }

    protected void tapMenuItem(RecyclerView menu, int position) {
        menuItem(menu, position).performClick();
        idle();
    }

    protected PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    protected void tapInPopup(int viewId) {
        latestPopup().getContentView().findViewById(viewId).performClick();
        idle();
    }

    protected boolean undoEnabled() {
        return editor.findViewById(R.id.btn_undo).isEnabled();
    }
}
