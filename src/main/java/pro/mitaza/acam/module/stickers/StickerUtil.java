/*
 * Builds the top-level sticker menus. Each entry is a type item that opens a nested list of
 * stickers. Every entry shares the same preview container, original image and listeners.
 */
package pro.mitaza.acam.module.stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import pro.mitaza.acam.R;
import pro.mitaza.acam.common.OnHideThumbnailMenuListener;
import pro.mitaza.acam.common.OnImageChangedListener;
import pro.mitaza.acam.common.OnMaskStickerSelected;
import pro.mitaza.acam.common.ThumbnailMenuAdapter;
import pro.mitaza.acam.common.TransformedImageItem;
import pro.mitaza.acam.module.stickers.sticker_packs.StandardStickers;
import pro.mitaza.acam.module.stickers.sticker_type.StickerTypeItem;
import pro.mitaza.acam.module.stickers.sticker_type.StickerTypeTextItem;

public class StickerUtil {
    /**
     * Returns two entries. The first is a mask entry that carries the figure sticker list and the
     * mask-selection callback. The second is a custom-text entry, which gets the image, container
     * and listeners directly.
     */
    public static List<TransformedImageItem> getStickerTypes(Context context,
                                                             ThumbnailMenuAdapter thumbnailMenuAdapter,
                                                             ViewGroup redactorPreviewContainer,
                                                             Bitmap originalImage,
                                                             OnImageChangedListener onImageChangedListener,
                                                             OnHideThumbnailMenuListener onHideThumbnailMenuListener,
                                                             OnMaskStickerSelected onMaskStickerSelected) {
        List<TransformedImageItem> stickerTypes = new ArrayList<>();
        // The figure sticker items are built eagerly, here, each time this method runs. They are
        // not built when the entry is opened.
        stickerTypes.add(new StickerTypeItem(context, R.drawable.ic_sticker_mask, thumbnailMenuAdapter,
                StandardStickers.getFigureStickers(context, redactorPreviewContainer,
                        originalImage, onImageChangedListener, onHideThumbnailMenuListener), onMaskStickerSelected));
        stickerTypes.add(new StickerTypeTextItem(context, originalImage, R.drawable.ic_action_sticker_custom_text,
                redactorPreviewContainer, onHideThumbnailMenuListener, onImageChangedListener));
        return stickerTypes;
    }

    /**
     * Returns a single pack entry with its own icon. It holds the same figure sticker list as the
     * mask entry in getStickerTypes, so both menus offer the same stickers.
     */
    public static List<TransformedImageItem> getStickerPack(Context context,
                                                            ThumbnailMenuAdapter thumbnailMenuAdapter,
                                                            ViewGroup redactorPreviewContainer,
                                                            Bitmap originalImage, OnImageChangedListener onImageChangedListener,
                                                            OnHideThumbnailMenuListener onHideThumbnailMenuListener,
                                                            OnMaskStickerSelected onMaskStickerSelected) {
        List<TransformedImageItem> stickerPack = new ArrayList<>();
        // A new set of figure sticker items is created for this call, separate from any set built
        // by getStickerTypes.
        stickerPack.add(new StickerTypeItem(context, R.drawable.sticker_pack_standart,
                thumbnailMenuAdapter, StandardStickers.getFigureStickers(context, redactorPreviewContainer,
                originalImage, onImageChangedListener, onHideThumbnailMenuListener), onMaskStickerSelected));
        // A new list is built on every call, so callers never share items between menus.
        return stickerPack;
    }
}
