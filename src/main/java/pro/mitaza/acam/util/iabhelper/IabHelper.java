package pro.mitaza.acam.util.iabhelper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects to the Play billing service. Setup binds the service and reports to the listener; no
 * purchase is made or restored here.
 */
public class IabHelper {

    /**
     * These values follow the Play billing service's response codes.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static final String BILLING_SERVICE_ACTION =
            "com.android.vending.billing.InAppBillingService.BIND";
    private static final String BILLING_SERVICE_PACKAGE = "com.android.vending";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    private Context mContext;
    private ServiceConnection mServiceConn;

    /**
     * The public key would verify purchases' signatures; with no purchase made here, it is unused.
     */
    public IabHelper(Context context, String base64PublicKey) {
        // Keeps the application context, so the binding never holds on to a calling activity.
        mContext = context.getApplicationContext();
    }

    /**
     * The listener hears OK each time the service connects. A failed bind reports unavailable at
     * once, on the calling thread.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
                        "Billing service connected."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent serviceIntent = new Intent(BILLING_SERVICE_ACTION);
        // The package makes the intent explicit, which bindService requires on Android 5 and
        // later.
        serviceIntent.setPackage(BILLING_SERVICE_PACKAGE);
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            // Cleared so that dispose does not unbind a connection that was never bound.
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Unbinds the billing service. The helper is not to be used afterwards.
     */
    public void dispose() {
        // dispose may come before setup or after a failed bind, and a second call does nothing.
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mContext = null;
    }
}
