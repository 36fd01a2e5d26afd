/*
 * Builds the fixed menu of image adjustment entries: one TuningItem per adjustment kind, each
 * pairing a type constant with its icon and localized label, and all sharing the image, listeners,
 * container and adapter that the caller passes in.
 */
package pro.mitaza.acam.module.tuning;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import pro.mitaza.acam.R;
import pro.mitaza.acam.common.OnHideThumbnailMenuListener;
import pro.mitaza.acam.common.OnImageChangedListener;
import pro.mitaza.acam.common.ThumbnailMenuAdapter;
import pro.mitaza.acam.common.TransformedImageItem;

import static pro.mitaza.acam.util.Constants.TUNING_TYPE_BRIGHTNESS;
import static pro.mitaza.acam.util.Constants.TUNING_TYPE_CONTRAST;
import static pro.mitaza.acam.util.Constants.TUNING_TYPE_GAMMA;
import static pro.mitaza.acam.util.Constants.TUNING_TYPE_HIGHLIGHT;
import static pro.mitaza.acam.util.Constants.TUNING_TYPE_HUE;
import static pro.mitaza.acam.util.Constants.TUNING_TYPE_SATURATION;
import static pro.mitaza.acam.util.Constants.TUNING_TYPE_SHADOWS;
import static pro.mitaza.acam.util.Constants.TUNING_TYPE_SHARPNESS;
import static pro.mitaza.acam.util.Constants.TUNING_TYPE_VIGNETTE;
import static pro.mitaza.acam.util.Constants.TUNING_TYPE_WARMTH;
import static pro.mitaza.acam.util.Constants.TUNING_TYPE_WHITE_BALANCE;

/**
 * Holds only a static factory, so nothing here keeps state between calls.
 */
public class TuningUtil {
    /**
     * Returns a new, modifiable list on every call, so a caller may add or reorder entries without
     * affecting later calls; the nullable menuContainer and adapter are handed to each item
     * unchanged.
     */
    public static List<TransformedImageItem> initList(Context context,
                                                      @Nullable ViewGroup menuContainer,
                                                      @NonNull Bitmap selectedImage,
                                                      @NonNull OnImageChangedListener listener,
                                                      OnHideThumbnailMenuListener onHideMenuListener,
                                                      @Nullable ThumbnailMenuAdapter adapter) {
        // List order is fixed by the add calls below and does not follow the numeric type values:
        // shadows (10) lands at index 8 and highlight (8) at index 9, so an index in this list is
        // not a type constant.
        List<TransformedImageItem> items = new ArrayList<>();
        // Every item receives the same selectedImage instance and the same listeners; only the
        // type, icon and label differ from line to line.
        items.add(new TuningItem(context, TUNING_TYPE_BRIGHTNESS, R.drawable.ic_tune_brightness, context.getString(R.string.brightness), menuContainer, selectedImage, listener, onHideMenuListener, adapter));
        items.add(new TuningItem(context, TUNING_TYPE_GAMMA, R.drawable.ic_tune_gamma, context.getString(R.string.gamma), menuContainer, selectedImage, listener, onHideMenuListener, adapter));
        items.add(new TuningItem(context, TUNING_TYPE_CONTRAST, R.drawable.ic_tune_contrast, context.getString(R.string.contrast), menuContainer, selectedImage, listener, onHideMenuListener, adapter));
        items.add(new TuningItem(context, TUNING_TYPE_SATURATION, R.drawable.ic_tune_saturation, context.getString(R.string.saturation), menuContainer, selectedImage, listener, onHideMenuListener, adapter));
        items.add(new TuningItem(context, TUNING_TYPE_SHARPNESS, R.drawable.ic_tune_sharpness, context.getString(R.string.sharpness), menuContainer, selectedImage, listener, onHideMenuListener, adapter));
        items.add(new TuningItem(context, TUNING_TYPE_WARMTH, R.drawable.ic_tune_warmth, context.getString(R.string.warmth), menuContainer, selectedImage, listener, onHideMenuListener, adapter));
        items.add(new TuningItem(context, TUNING_TYPE_HUE, R.drawable.ic_tune_hue, context.getString(R.string.hue), menuContainer, selectedImage, listener, onHideMenuListener, adapter));
        items.add(new TuningItem(context, TUNING_TYPE_WHITE_BALANCE, R.drawable.ic_tune_white_balance, context.getString(R.string.white_balance), menuContainer, selectedImage, listener, onHideMenuListener, adapter));
        items.add(new TuningItem(context, TUNING_TYPE_SHADOWS, R.drawable.ic_tune_shadow, context.getString(R.string.shadows), menuContainer, selectedImage, listener, onHideMenuListener, adapter));
        items.add(new TuningItem(context, TUNING_TYPE_HIGHLIGHT, R.drawable.ic_tune_highlight, context.getString(R.string.highlight), menuContainer, selectedImage, listener, onHideMenuListener, adapter));
        items.add(new TuningItem(context, TUNING_TYPE_VIGNETTE, R.drawable.ic_tune_vignette, context.getString(R.string.vignette), menuContainer, selectedImage, listener, onHideMenuListener, adapter));
        // Eleven entries, covering each TUNING_TYPE constant from 0 to 10 exactly once.
        return items;
    }
}
