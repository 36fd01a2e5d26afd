/*
 * Supplies the built-in set of figure stickers as menu items, one per drawable resource, all
 * sharing the same source picture, preview container and listeners. The caller receives a new list
 * on each call, and the items themselves hold the sticker behaviour. Every entry passes false as
 * the last constructor argument, while the text sticker entry passes true.
 */
package pro.mitaza.acam.module.stickers.sticker_packs;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import pro.mitaza.acam.R;
import pro.mitaza.acam.common.OnHideThumbnailMenuListener;
import pro.mitaza.acam.common.OnImageChangedListener;
import pro.mitaza.acam.common.TransformedImageItem;
import pro.mitaza.acam.module.stickers.StickerItem;

public class StandardStickers {

    /**
     * Nothing here reads the five arguments; each one is forwarded unchanged to every StickerItem,
     * so a null argument is passed through to all ten items.
     */
    public static List<TransformedImageItem> getFigureStickers(Context context,
                                                             ViewGroup redactorPreviewContainer,
                                                             Bitmap originalPicture,
                                                             OnImageChangedListener onImageChangedListener,
                                                             OnHideThumbnailMenuListener onHideThumbnailMenuListener) {
        List<TransformedImageItem> result = new ArrayList<>();

        // Ten stickers are added in a fixed order, which sets their position in the returned list;
        // a new sticker needs one more entry with its drawable and the same shared arguments.
        result.add(new StickerItem(context, R.drawable.mask_diamond, originalPicture, redactorPreviewContainer,
                onImageChangedListener, onHideThumbnailMenuListener, false));

        result.add(new StickerItem(context, R.drawable.mask_glasses, originalPicture, redactorPreviewContainer,
                onImageChangedListener, onHideThumbnailMenuListener, false));

        result.add(new StickerItem(context, R.drawable.mask_bow_tie, originalPicture, redactorPreviewContainer,
                onImageChangedListener, onHideThumbnailMenuListener, false));

        result.add(new StickerItem(context, R.drawable.mask_mustage, originalPicture, redactorPreviewContainer,
                onImageChangedListener, onHideThumbnailMenuListener, false));

        result.add(new StickerItem(context, R.drawable.mask_tie, originalPicture, redactorPreviewContainer,
                onImageChangedListener, onHideThumbnailMenuListener, false));

        result.add(new StickerItem(context, R.drawable.mask_fish, originalPicture, redactorPreviewContainer,
                onImageChangedListener, onHideThumbnailMenuListener, false));

        result.add(new StickerItem(context, R.drawable.mask_hat, originalPicture, redactorPreviewContainer,
                onImageChangedListener, onHideThumbnailMenuListener, false));

        result.add(new StickerItem(context, R.drawable.mask_horns, originalPicture, redactorPreviewContainer,
                onImageChangedListener, onHideThumbnailMenuListener, false));

        result.add(new StickerItem(context, R.drawable.mask_pipe, originalPicture, redactorPreviewContainer,
                onImageChangedListener, onHideThumbnailMenuListener, false));

        result.add(new StickerItem(context, R.drawable.mask_whale, originalPicture, redactorPreviewContainer,
                onImageChangedListener, onHideThumbnailMenuListener, false));

        return result;
    }
}
