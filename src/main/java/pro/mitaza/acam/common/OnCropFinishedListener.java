/*
 * Declares one callback, with no arguments, for a canceled crop.
 */
package pro.mitaza.acam.common;

public interface OnCropFinishedListener {
    void onCropCanceled();
}
