/*
 * Adapter that turns a list of asset paths into square, aspect-fitted sticker thumbnails for a
 * grid. The list can be swapped when the category changes, and each bound cell decodes its asset
 * again from the app's assets.
 */
package com.renmelor.petphotoeditor2.c;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * The sticker grid: one square thumbnail per sticker asset of the current category.
 */
public class StickerGridAdapter extends BaseAdapter {
    private final Context context;
    private final int columnWidth;
    /**
     * Paths inside the assets folder, as StickerCategory.getStickers builds them.
     */
    private List<String> stickers;

    public StickerGridAdapter(Context context, List<String> stickers, int columnWidth) {
        this.context = context;
        this.stickers = stickers;
        this.columnWidth = columnWidth;
    }

    public void setStickers(List<String> stickers) {
        // Only replaces the reference; the grid shows the new stickers once notifyDataSetChanged
        // is called on this adapter.
        this.stickers = stickers;
    }

    @Override
    public int getCount() {
        return stickers.size();
    }

    @Override
    public Object getItem(int position) {
        return stickers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow a sticker across setStickers.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled cell when the grid passes one; it is always an ImageView because this
        // method creates every cell.
        ImageView imageView = convertView != null ? (ImageView) convertView : new ImageView(context);
        imageView.setLayoutParams(new AbsListView.LayoutParams(columnWidth, columnWidth));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Decodes the asset at full size on every bind.
        try (InputStream in = context.getAssets().open(stickers.get(position))) {
            imageView.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            // A missing or unreadable asset is logged and the cell is returned without a new
            // bitmap.
            e.printStackTrace();
        }

        return imageView;
    }
}
