package pro.mitaza.acam.common;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;

/**
 * The application object, registered in the manifest. It keeps the application context for
 * classes that have none of their own, such as Storage.
 */
public class BaseApplication extends Application {

    /**
     * Set once in onCreate; it reads null only before the application object has been created.
     */
    private static Context sAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Taken before the SDK call so Storage can read it right away.
        sAppContext = getApplicationContext();
        // The SDK's own init provider may not run before the first activity, and the like and
        // share buttons need an initialised SDK to inflate.
        FacebookSdk.sdkInitialize(sAppContext);
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
