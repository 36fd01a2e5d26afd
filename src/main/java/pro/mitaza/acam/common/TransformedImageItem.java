package pro.mitaza.acam.common;

import android.graphics.Bitmap;

import pro.mitaza.acam.view.popup.PopupShowManager;

/**
 * One entry of the thumbnail menu: supplies its preview and title and reacts to selection.
 */
public interface TransformedImageItem {
    Bitmap generatePreview();

    String generateTitle();

    void recyclePreview();

    /**
     * Show transformation options like sliders, color pickers etc.
     */
    void showTransformationOptions();

    /**
     * Invoked when the item is deselected.
     */
    void itemDeselected();

    /**
     * Commit current changes and hide all created views.
     */
    void applyChanges();

    /**
     * Set popup view manager.
     */
    void setPopupShowManager(PopupShowManager pPopupShowManager);
}
