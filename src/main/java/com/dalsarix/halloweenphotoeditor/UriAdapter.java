/*
 * Feeds a RecyclerView with thumbnails decoded from a list of Uris and reports taps, with the Uri,
 * to a single listener. It reuses StickerAdapter.ThumbHolder, so these rows match the drawable
 * list in size and padding; GalleryActivity fills it with saved photos.
 */
package com.dalsarix.halloweenphotoeditor;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import a1.ErrorReporter;
import p0.ImageProcessor;

/**
 * Horizontal list of image thumbnails decoded from Uris; a tap hands the position and its Uri to
 * the select listener.
 */
public class UriAdapter extends RecyclerView.Adapter<StickerAdapter.ThumbHolder> {
    /**
     * Size limit handed to ImageProcessor.decodeUri, the same argument EraserActivity fills with
     * the longer screen side.
     */
    private static final int THUMB_SIZE = 200;

    /** Told which item was tapped. */
    public interface UriSelectListener {
        void onItemSelected(int position, Uri uri);
    }

    private final Context context;
    private final List<Uri> uris;
    private UriSelectListener selectListener;

    /** A null list shows as empty. */
    public UriAdapter(Context context, List<Uri> uris) {
        this.context = context;
        // The given list is kept, not copied, so later changes need a notify call to show.
        this.uris = uris != null ? uris : new ArrayList<Uri>();
    }

    public void setSelectListener(UriSelectListener listener) {
        this.selectListener = listener;
    }

    @Override
    public StickerAdapter.ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final StickerAdapter.ThumbHolder holder = new StickerAdapter.ThumbHolder(context);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, as in StickerAdapter, so a recycled holder reports the item
                // it now shows.
                int position = holder.getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION && selectListener != null) {
                    selectListener.onItemSelected(position, uris.get(position));
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(StickerAdapter.ThumbHolder holder, int position) {
        // Decodes on the main thread at every bind; if decodeUri returns null the ImageView is
        // cleared.
        holder.image.setImageBitmap(
                ImageProcessor.decodeUri(context, uris.get(position), THUMB_SIZE, new ErrorReporter()));
    }

    @Override
    public int getItemCount() {
        return uris.size();
    }
}
