/*
 * Single-method callback for a mask filter click, with no arguments.
 */
package pro.mitaza.acam.common;

public interface OnMaskStickerSelected {
    void onMaskFilterClick();
}
