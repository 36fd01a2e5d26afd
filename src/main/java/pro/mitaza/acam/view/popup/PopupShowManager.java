/*
 * Contract for showing a titled popup, with or without a bar of a given maximum, and hiding it.
 */
package pro.mitaza.acam.view.popup;

public interface PopupShowManager {
    public void showPopupWithBar(String title, int maxValue, PopupBarView.OnPopupViewListener onPopupViewListener, PopupBarView.OnPopupValueChangedListener onPopupValueChangedListener);
    public void showPopup(String title, PopupBarView.OnPopupViewListener onPopupViewListener);
    public void hidePopup();
}
