/*
 * Persists two values in a private SharedPreferences file: a long save counter and a flag
 * recording whether the app was rated.
 */
package pro.mitaza.acam.util;

import android.content.Context;
import android.content.SharedPreferences;

import pro.mitaza.acam.common.BaseApplication;

public class Storage {
    private static final String STORAGE_NAME = "pro.mitaza.acam";
    private static final String SAVES_COUNTER = "saves_counter";
    private static final String IS_APP_RATED = "is_app_rated";

    /**
     * Static and reassigned by every constructor call, so all instances share whichever handle was
     * fetched last.
     */
    private static SharedPreferences sharedPreferences;

    private Storage() {
        sharedPreferences = BaseApplication.getAppContext().getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns a new instance on each call rather than caching one.
     */
    public static Storage getInstance() {
        return new Storage();
    }

    public void setSavesCounter(long counter) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(SAVES_COUNTER, counter);
        // apply updates the in-memory value at once and queues the write to disk asynchronously.
        editor.apply();
    }

    public long getSavesCounter() {
        return sharedPreferences.getLong(SAVES_COUNTER, 0);
    }

    public void setIsRated(boolean state) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_APP_RATED, state);
        editor.apply();
    }

    public boolean isRated() {
        return sharedPreferences.getBoolean(IS_APP_RATED, false);
    }
}
