/*
 * Drives the shared StepManager through a base photo and two edits. With setNewPhotoOpened(true),
 * the first applied uri is the base and cannot be undone, undo stops at that base, and applying
 * after an undo drops redo. clearHistory() then leaves no image and no undo or redo.
 */
package pro.mitaza.acam.common;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StepManagerTest {

    private final Uri a = Uri.parse("file:///a.png");
    private final Uri b = Uri.parse("file:///b.png");
    private final Uri c = Uri.parse("file:///c.png");

    @Test
    public void newPhotoIsTheBaseAndANewEditDropsRedo() {
        StepManager steps = StepManager.getInstance();
        steps.clearHistory();
        final int[] changes = {0};
        steps.setListener(() -> changes[0]++);

        steps.setNewPhotoOpened(true);
        steps.apply(a);
        assertFalse(steps.undoAvailable());
        steps.apply(b);
        assertTrue(steps.undoAvailable());

        assertTrue(steps.undo());
        assertEquals(a, steps.getCurrentImageUri());
        assertFalse(steps.undo());
        assertTrue(steps.redoAvailable());

        steps.apply(c);
        assertFalse(steps.redoAvailable());
        assertFalse(steps.redo());
        assertTrue(steps.undo());
        assertEquals(a, steps.getCurrentImageUri());
        // Five notifications: apply a, apply b, the first undo, apply c and the last undo; the
        // refused undo and redo do not notify.
        assertEquals(5, changes[0]);

        steps.clearHistory();
        assertNull(steps.getCurrentImageUri());
        assertFalse(steps.undoAvailable() || steps.redoAvailable());
        // Cleared so the listener does not outlive this test on the shared instance.
        steps.setListener(null);
    }
}
