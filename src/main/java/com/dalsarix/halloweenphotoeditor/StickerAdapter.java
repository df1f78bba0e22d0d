/*
 * Feeds a RecyclerView with thumbnails from an array of drawable resource ids and reports taps to
 * a single listener. Each row is a ThumbHolder, an ImageView built in code that UriAdapter also
 * uses; the click listener is attached once per holder and finds the item's position only when
 * clicked.
 */
package com.dalsarix.halloweenphotoeditor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import p0.DensityUtils;

/**
 * Horizontal list of drawable thumbnails; a tap hands the position and its drawable to the
 * select listener.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ThumbHolder> {

    /** Told which item was tapped. */
    public interface StickerSelectListener {
        /**
         * drawableRes is drawables[position], handed over so the listener needs no copy of the
         * array.
         */
        void onItemSelected(int position, int drawableRes);
    }

    private final Context context;
    /**
     * Kept by reference, not copied; its length sets the item count.
     */
    private final int[] drawables;
    private StickerSelectListener selectListener;

    public StickerAdapter(Context context, int[] drawables) {
        this.context = context;
        this.drawables = drawables;
    }

    public void setSelectListener(StickerSelectListener listener) {
        this.selectListener = listener;
    }

    @Override
    public ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ThumbHolder holder = new ThumbHolder(context);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looked up at click time because a holder is recycled for other items;
                // NO_POSITION, as during a pending update, drops the tap.
                int position = holder.getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION && selectListener != null) {
                    selectListener.onItemSelected(position, drawables[position]);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ThumbHolder holder, int position) {
        holder.image.setImageResource(drawables[position]);
    }

    @Override
    public int getItemCount() {
        return drawables.length;
    }

    /** Holds one thumbnail: a fixed-size ImageView with padding (also used by UriAdapter). */
    static class ThumbHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ThumbHolder(Context context) {
            super(new ImageView(context));
            image = (ImageView) itemView;
            // A 72 dp square with 6 dp padding on every side leaves 60 dp for the picture, which
            // FIT_CENTER scales in while keeping its shape.
            int size = DensityUtils.dpToPx(context, 72);
            int padding = DensityUtils.dpToPx(context, 6);
            image.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            image.setPadding(padding, padding, padding, padding);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }
}
