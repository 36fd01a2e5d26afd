/*
 * Builds the fixed palette of color swatch items for the color menu, each wired to the same
 * listener, so a tap on any swatch reports that swatch's color to one receiver. The list holds
 * eleven entries in the order they are added, starting with gray, red and white. Each call creates
 * a new list with new items.
 */
package pro.mitaza.acam.module.stickers.color_picker;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import pro.mitaza.acam.common.TransformedImageItem;
import pro.mitaza.acam.view.sticker.OnColorSelectedListener;

public class ColorPickerUtil {

    /**
     * The list order follows the add calls below; each item keeps the context so it can look up
     * its preview size when the preview is drawn.
     */
    public static List<TransformedImageItem> getColorsList(Context context, OnColorSelectedListener onColorSelectedListener) {
        List<TransformedImageItem> result = new ArrayList<>();
        result.add(new ColorPickerItem(context, onColorSelectedListener, Color.GRAY));
        result.add(new ColorPickerItem(context, onColorSelectedListener, Color.RED));
        result.add(new ColorPickerItem(context, onColorSelectedListener, Color.WHITE));

        result.add(new ColorPickerItem(context, onColorSelectedListener, Color.YELLOW));
        result.add(new ColorPickerItem(context, onColorSelectedListener, Color.BLACK));
        result.add(new ColorPickerItem(context, onColorSelectedListener, Color.BLUE));
        result.add(new ColorPickerItem(context, onColorSelectedListener, Color.GREEN));
        result.add(new ColorPickerItem(context, onColorSelectedListener, Color.MAGENTA));
        result.add(new ColorPickerItem(context, onColorSelectedListener, Color.CYAN));
        result.add(new ColorPickerItem(context, onColorSelectedListener, Color.DKGRAY));
        result.add(new ColorPickerItem(context, onColorSelectedListener, Color.LTGRAY));

        return result;
    }
}
