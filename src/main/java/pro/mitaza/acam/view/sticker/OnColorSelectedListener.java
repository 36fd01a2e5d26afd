/*
 * Receives a selected color as an int; StickerView recolors its sticker with it.
 */
package pro.mitaza.acam.view.sticker;

public interface OnColorSelectedListener {
    public void onColorSelected(int color);
}
