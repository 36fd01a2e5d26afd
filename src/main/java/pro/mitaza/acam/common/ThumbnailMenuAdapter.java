/*
 * Shows a list of TransformedImageItem entries in a RecyclerView, with one layout kind shared by
 * every row. setData swaps the list and the layout kind together, 100 ms later, and then
 * refreshes. Each bind hands the item the popup manager and sets a click handler. A click
 * deselects the item clicked before and asks the new item to show its options. The last clicked
 * item is stored in the adapter and kept across data changes.
 */
package pro.mitaza.acam.common;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pro.mitaza.acam.R;
import pro.mitaza.acam.view.popup.PopupShowManager;

public class ThumbnailMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The small kind uses the icon-only row. Both big kinds use the titled row and differ only in
     * image scale type.
     */
    public static final int TYPE_SMALL_ITEM = 0;
    public static final int TYPE_BIG_ITEM_FILTER = 1;
    public static final int TYPE_BIG_ITEM_COLLAGE = 2;

    private List<TransformedImageItem> mThumbnailMenuData = new ArrayList<>();

    /**
     * This stays -1 until the first delayed setData runs. The list is empty until then, so no row
     * is created with an unmatched type.
     */
    private int currentType = -1;

    private final PopupShowManager mPopupShowManager;

    private TransformedImageItem mPreviousSelectedItem;

    public ThumbnailMenuAdapter(PopupShowManager pPopupShowManager) {
        mPopupShowManager = pPopupShowManager;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An unmatched viewType returns null here.
        RecyclerView.ViewHolder viewHolder = null;
        View itemView;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case TYPE_SMALL_ITEM:
                itemView = layoutInflater
                        .inflate(R.layout.item_small_thumbnail_menu, parent, false);
                viewHolder = new ViewHolderSmallIcons(itemView);
                break;
            case TYPE_BIG_ITEM_FILTER:
            case TYPE_BIG_ITEM_COLLAGE:
                itemView = layoutInflater.inflate(R.layout.item_thumbnail_menu, parent, false);
                viewHolder = new ViewHolderBigIcons(itemView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TransformedImageItem item = mThumbnailMenuData.get(position);

        // The casts below depend on the switch using the adapter-wide type, because
        // getItemViewType gives currentType for every row.
        switch (currentType) {
            case TYPE_SMALL_ITEM:
                ViewHolderSmallIcons viewHolderSmallIcons = (ViewHolderSmallIcons) holder;
                // A null preview leaves whatever bitmap the recycled view showed before.
                if (item.generatePreview() != null) {
                    viewHolderSmallIcons.ivThumbnailImage.setImageBitmap(item.generatePreview());
                }
                break;
            case TYPE_BIG_ITEM_FILTER:
            case TYPE_BIG_ITEM_COLLAGE:
                ViewHolderBigIcons viewHolderBigIcons = (ViewHolderBigIcons) holder;
                // Filter previews fill the view and are cropped. Collage icons are fitted whole
                // inside it.
                if (currentType == TYPE_BIG_ITEM_FILTER) {
                    viewHolderBigIcons.ivThumbnailImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    viewHolderBigIcons.ivThumbnailImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
                if (item.generatePreview() != null) {
                    viewHolderBigIcons.ivThumbnailImage.setImageBitmap(item.generatePreview());
                }
                // A null title hides the title view, so a recycled row does not show an old title.
                if (item.generateTitle() != null) {
                    viewHolderBigIcons.tvThumbnailTitle.setVisibility(View.VISIBLE);
                    viewHolderBigIcons.tvThumbnailTitle.setText(item.generateTitle());
                } else {
                    viewHolderBigIcons.tvThumbnailTitle.setVisibility(View.GONE);
                }
                break;
        }
        // The listener is replaced on each bind and holds that row's item. Clicking the same item
        // twice calls itemDeselected on it and then shows its options again.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPreviousSelectedItem != null) {
                    mPreviousSelectedItem.itemDeselected();
                }
                item.showTransformationOptions();
                mPreviousSelectedItem = item;
            }
        });
        // The item gets the manager at bind time, before any click on its row can happen.
        item.setPopupShowManager(mPopupShowManager);
    }

    @Override
    public int getItemCount() {
        return mThumbnailMenuData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return currentType;
    }

    /**
     * The list and type change 100 ms later, together with the refresh; in that gap item counts
     * and positions still reflect the old data that the list shows.
     */
    public final void setData(final List<TransformedImageItem> data, final int type) {
        // Refresh the list after a short delay
        Handler handler = new Handler();
        // new Handler() binds to the calling thread's Looper, so setData must be called on a
        // thread that has one, and the runnable runs there. If two calls come within 100 ms, both
        // run in order and the later one wins.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mThumbnailMenuData = data;
                currentType = type;
                notifyDataSetChanged();
            }
        }, 100L);
    }

    class ViewHolderSmallIcons extends RecyclerView.ViewHolder {

        private final ImageView ivThumbnailImage;

        public ViewHolderSmallIcons(View pItemView) {
            super(pItemView);
            ivThumbnailImage = (ImageView) itemView.findViewById(R.id.iv_thumbnail_image);
        }
    }

    class ViewHolderBigIcons extends RecyclerView.ViewHolder {

        private final ImageView ivThumbnailImage;
        private final TextView tvThumbnailTitle;

        public ViewHolderBigIcons(View pItemView) {
            super(pItemView);
            ivThumbnailImage = (ImageView) itemView.findViewById(R.id.iv_thumbnail_image);
            tvThumbnailTitle = (TextView) itemView.findViewById(R.id.tv_thumbnail_title);
        }
    }
}
