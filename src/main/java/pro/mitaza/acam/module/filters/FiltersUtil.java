/*
 * Builds the list of filter menu items: an unfiltered entry followed by one FiltersItem per curve
 * type. Every item shares the same source bitmap, preview container and listeners.
 */
package pro.mitaza.acam.module.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import pro.mitaza.acam.R;
import pro.mitaza.acam.common.OnHideThumbnailMenuListener;
import pro.mitaza.acam.common.OnImageChangedListener;
import pro.mitaza.acam.common.TransformedImageItem;
import pro.mitaza.acam.util.Constants;

public class FiltersUtil {
    /**
     * Each FiltersItem creates its own GPUImage and loads its curve asset in its constructor, so
     * building this list does that work for all eight entries up front. The filtered thumbnails
     * are rendered later, when generatePreview is called on each item.
     */
    public static List<TransformedImageItem> initList(Context context, ViewGroup previewContainer, Bitmap bitmap,
                                                      OnImageChangedListener onImageChangedListener,
                                                      OnHideThumbnailMenuListener onHideThumbnailMenuListener) {
        // Holds eight items. Their positions become the menu positions.
        List<TransformedImageItem> itemList = new ArrayList<>();
        // FILTER_TYPE_EMPTY has no case in setupFilter, so it falls through to the neutral
        // tone-curve filter and serves as the "no filter" entry.
        itemList.add(new FiltersItem(context, Constants.FILTER_TYPE_EMPTY, context.getString(R.string.filter_name_empty),
                previewContainer, bitmap, onImageChangedListener, onHideThumbnailMenuListener));
        // The list order sets the menu order. Display names need not match the curve resource
        // named by the type, for example FILTER_TYPE_HIGHLIGHT_CONTRAST uses highlight_contrast but
        // is shown as christmas.
        itemList.add(new FiltersItem(context, Constants.FILTER_TYPE_CROSSPROCESS, context.getString(R.string.filter_name_crossprocess),
                previewContainer, bitmap, onImageChangedListener, onHideThumbnailMenuListener));
        // Each constructor call also registers that item as the container's click listener.
        // Because the calls run in list order, the purple-green item added last is the one left
        // registered.
        itemList.add(new FiltersItem(context, Constants.FILTER_TYPE_HIGHLIGHT_CONTRAST, context.getString(R.string.filter_name_christmas),
                previewContainer, bitmap, onImageChangedListener, onHideThumbnailMenuListener));
        itemList.add(new FiltersItem(context, Constants.FILTER_TYPE_FILTER_LESS_CONTRAST, context.getString(R.string.filter_name_smoothies),
                previewContainer, bitmap, onImageChangedListener, onHideThumbnailMenuListener));
        itemList.add(new FiltersItem(context, Constants.FILTER_TYPE_AQUA, context.getString(R.string.filter_name_aqua),
                previewContainer, bitmap, onImageChangedListener, onHideThumbnailMenuListener));
        itemList.add(new FiltersItem(context, Constants.FILTER_TYPE_YELLOW_RED, context.getString(R.string.filter_name_yellow_red),
                previewContainer, bitmap, onImageChangedListener, onHideThumbnailMenuListener));
        itemList.add(new FiltersItem(context, Constants.FILTER_TYPE_FILTER_WARMED_LESS_CONTRAST, context.getString(R.string.filter_name_cake),
                previewContainer, bitmap, onImageChangedListener, onHideThumbnailMenuListener));
        itemList.add(new FiltersItem(context, Constants.FILTER_TYPE_PURPLE_GREEN, context.getString(R.string.filter_name_purple_green),
                previewContainer, bitmap, onImageChangedListener, onHideThumbnailMenuListener));
        // A new list is built on every call, so callers get fresh items with their own filters and
        // GPUImage instances.
        return itemList;
    }
}
