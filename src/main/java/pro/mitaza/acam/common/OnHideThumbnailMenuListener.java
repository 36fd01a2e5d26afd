package pro.mitaza.acam.common;

/**
 * Asked to collapse the thumbnail menu once an item has finished its work.
 */
public interface OnHideThumbnailMenuListener {
    /**
     * On hide all thumbnail views.
     */
    void onHideThumbnailMenu();
}
