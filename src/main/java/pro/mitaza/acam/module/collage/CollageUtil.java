/*
 * Builds the thumbnail list for the collage menu: seven CollageItem entries, each with its own
 * localized title, collage type constant and icon resource. All of them share the same
 * image-changed and hide-menu listeners. The adapter shows items by list position, so the order
 * they are added here is the order the menu shows.
 */
package pro.mitaza.acam.module.collage;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import pro.mitaza.acam.R;
import pro.mitaza.acam.common.OnHideThumbnailMenuListener;
import pro.mitaza.acam.common.OnImageChangedListener;
import pro.mitaza.acam.common.TransformedImageItem;
import pro.mitaza.acam.util.Constants;

public class CollageUtil {
    public static List<TransformedImageItem> initList(Context pContext, OnImageChangedListener pOnImageChangedListener, OnHideThumbnailMenuListener pOnHideThumbnailMenuListener) {
        // Each call creates new items, and each item decodes its icon bitmap again, so callers
        // should not rebuild the list without need.
        List<TransformedImageItem> itemThumbnailData = new ArrayList<>();
        itemThumbnailData.add(new CollageItem(pContext, pContext.getString(R.string.collage_square), Constants.COLLAGE_TYPE_1, R.drawable.ic_collage1, pOnImageChangedListener, pOnHideThumbnailMenuListener));
        itemThumbnailData.add(new CollageItem(pContext, pContext.getString(R.string.collage_stretched), Constants.COLLAGE_TYPE_2, R.drawable.ic_collage2, pOnImageChangedListener, pOnHideThumbnailMenuListener));
        itemThumbnailData.add(new CollageItem(pContext, pContext.getString(R.string.collage_balcon), Constants.COLLAGE_TYPE_3, R.drawable.ic_collage3, pOnImageChangedListener, pOnHideThumbnailMenuListener));
        itemThumbnailData.add(new CollageItem(pContext, pContext.getString(R.string.collage_chiffonier), Constants.COLLAGE_TYPE_4, R.drawable.ic_collage4, pOnImageChangedListener, pOnHideThumbnailMenuListener));
        itemThumbnailData.add(new CollageItem(pContext, pContext.getString(R.string.collage_stereo), Constants.COLLAGE_TYPE_5, R.drawable.ic_collage5, pOnImageChangedListener, pOnHideThumbnailMenuListener));
        itemThumbnailData.add(new CollageItem(pContext, pContext.getString(R.string.collage_roll_stairs), Constants.COLLAGE_TYPE_6, R.drawable.ic_collage6, pOnImageChangedListener, pOnHideThumbnailMenuListener));
        itemThumbnailData.add(new CollageItem(pContext, pContext.getString(R.string.collage_neighbors), Constants.COLLAGE_TYPE_7, R.drawable.ic_collage7, pOnImageChangedListener, pOnHideThumbnailMenuListener));

        // The returned list is a new, modifiable ArrayList that the caller owns.
        return itemThumbnailData;
    }
}
