/*
 * A sticker menu entry that works either as a category or as a plain item, depending on which
 * constructor is used. A category holds an adapter, its list of stickers and a selection listener;
 * when picked, it notifies the listener and replaces the adapter's data with its stickers. An item
 * built with the two-argument constructor skips all of that, and a subclass such as the text entry
 * supplies its own selection behaviour.
 */
package pro.mitaza.acam.module.stickers.sticker_type;

import android.content.Context;

import java.util.List;

import pro.mitaza.acam.common.OnMaskStickerSelected;
import pro.mitaza.acam.common.ThumbnailMenuAdapter;
import pro.mitaza.acam.common.TransformedImageItem;
import pro.mitaza.acam.module.stickers.StickerItem;

public class StickerTypeItem extends StickerItem {

    private ThumbnailMenuAdapter mAdapter;

    private OnMaskStickerSelected onMaskStickerSelected;

    private List<TransformedImageItem> mStickerItems;

    /**
     * The initial value is always overwritten by one of the constructors; false marks an item
     * whose selection does nothing in this class.
     */
    private boolean isTypeItem = true;

    public StickerTypeItem(Context context, int previewId) {
        super(context, previewId);

        isTypeItem = false;
    }

    public StickerTypeItem(Context context, int previewId, ThumbnailMenuAdapter adapter,
                           List<TransformedImageItem> stickerItems,
                           OnMaskStickerSelected onMaskStickerSelected) {
        super(context, previewId);

        mStickerItems = stickerItems;
        mAdapter = adapter;
        this.onMaskStickerSelected = onMaskStickerSelected;

        isTypeItem = true;
    }

    @Override
    public void showTransformationOptions() {
        // Only the category constructor sets the adapter and the listener, so this check keeps the
        // plain form from using those null fields.
        if (isTypeItem) {
            onMaskStickerSelected.onMaskFilterClick();
            // Replaces the menu contents with this category's stickers, shown as small items.
            mAdapter.setData(mStickerItems, ThumbnailMenuAdapter.TYPE_SMALL_ITEM);
        }
    }

    @Override
    public void itemDeselected() {

    }

    @Override
    public void applyChanges() {

    }
}
