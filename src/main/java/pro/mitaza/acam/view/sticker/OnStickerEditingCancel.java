/*
 * Callback StickerView fires when its delete icon is tapped.
 */
package pro.mitaza.acam.view.sticker;

public interface OnStickerEditingCancel {
    public void onStickerEditingCancel();
}
