/*
 * Checks that Storage, reached through getInstance(), starts with a saves counter of 0 and the
 * rated flag off, and that values set on it read back through later getInstance() calls.
 */
package pro.mitaza.acam.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Test
    public void keepsTheSavesCounterAndTheRatedFlag() {
        assertEquals(0, Storage.getInstance().getSavesCounter());
        assertFalse(Storage.getInstance().isRated());

        Storage.getInstance().setSavesCounter(3);
        Storage.getInstance().setIsRated(true);

        assertEquals(3, Storage.getInstance().getSavesCounter());
        assertTrue(Storage.getInstance().isRated());
    }
}
