package pro.mitaza.acam.module.collage;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import pro.mitaza.acam.R;
import pro.mitaza.acam.common.OnHideThumbnailMenuListener;
import pro.mitaza.acam.common.OnImageChangedListener;
import pro.mitaza.acam.common.TransformedImageItem;

public class CollageUtil {
    /**
     * Type numbers 0 to 6 follow list order and are passed to the collage screen, so reordering
     * must keep each number with its layout.
     */
    public static List<TransformedImageItem> initList(Context pContext, OnImageChangedListener pOnImageChangedListener, OnHideThumbnailMenuListener pOnHideThumbnailMenuListener) {
        List<TransformedImageItem> itemThumbnailData = new ArrayList<>();
        itemThumbnailData.add(new CollageItem(pContext, pContext.getString(R.string.collage_square), 0, R.drawable.ic_collage1, pOnImageChangedListener, pOnHideThumbnailMenuListener));
        itemThumbnailData.add(new CollageItem(pContext, pContext.getString(R.string.collage_stretched), 1, R.drawable.ic_collage2, pOnImageChangedListener, pOnHideThumbnailMenuListener));
        itemThumbnailData.add(new CollageItem(pContext, pContext.getString(R.string.collage_balcon), 2, R.drawable.ic_collage3, pOnImageChangedListener, pOnHideThumbnailMenuListener));
        itemThumbnailData.add(new CollageItem(pContext, pContext.getString(R.string.collage_chiffonier), 3, R.drawable.ic_collage4, pOnImageChangedListener, pOnHideThumbnailMenuListener));
        itemThumbnailData.add(new CollageItem(pContext, pContext.getString(R.string.collage_stereo), 4, R.drawable.ic_collage5, pOnImageChangedListener, pOnHideThumbnailMenuListener));
        itemThumbnailData.add(new CollageItem(pContext, pContext.getString(R.string.collage_roll_stairs), 5, R.drawable.ic_collage6, pOnImageChangedListener, pOnHideThumbnailMenuListener));
        itemThumbnailData.add(new CollageItem(pContext, pContext.getString(R.string.collage_neighbors), 6, R.drawable.ic_collage7, pOnImageChangedListener, pOnHideThumbnailMenuListener));

        return itemThumbnailData;
    }
}
