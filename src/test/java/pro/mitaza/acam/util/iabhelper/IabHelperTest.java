/*
 * Makes the billing bind action unbindable and checks that IabHelper setup reports
 * BILLING_UNAVAILABLE and leaves no service connection behind after dispose().
 */
package pro.mitaza.acam.util.iabhelper;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {

    @Test
    public void unboundServiceMeansBillingUnavailable() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        IabResult[] heard = new IabResult[1];
        IabHelper helper = new IabHelper(app, "key");
        helper.startSetup(result -> heard[0] = result);
        // heard[0] is read right after startSetup(), so the listener must run before startSetup()
        // returns.
        assertEquals(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, heard[0].getResponse());
        helper.dispose();
        // Nothing was bound, so dispose() has nothing to unbind.
        assertTrue(shadowOf(app).getUnboundServiceConnections().isEmpty());
    }
}
