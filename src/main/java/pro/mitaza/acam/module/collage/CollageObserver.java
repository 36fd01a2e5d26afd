package pro.mitaza.acam.module.collage;

import android.graphics.Bitmap;

import java.util.Observable;

/**
 * Single shared Observable carrying a finished collage bitmap, or null when the collage screen
 * is left without one, to waiting items.
 */
public class CollageObserver extends Observable {
    private static CollageObserver ourInstance = new CollageObserver();

    public static CollageObserver getInstance() {
        return ourInstance;
    }

    private CollageObserver() {
    }

    /**
     * Always reporting changed means every notify reaches observers without setChanged() on
     * Android, whose Observable asks hasChanged(); the JVM's reads its own flag instead.
     */
    @Override
    public boolean hasChanged() {
        return true;
    }

    @Override
    public void notifyObservers() {
        super.notifyObservers();
    }

    public void notifyUpdate(Bitmap bitmap) {
        setChanged();
        this.notifyObservers(bitmap);
    }
}
