/*
 * Maps each FilterType to a new GPUImage filter and renders a bitmap through that filter
 * offscreen. NORMAL maps to the base GPUImageFilter, which passes colours through unchanged.
 */
package com.renmelor.petphotoeditor2.d;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;

/**
 * The photo filters. Each type has a string named like the constant and a drawable
 * "thumb_filter_" + its lower-case name.
 */
public class FilterUtils {
    /**
     * Same order as the enum declaration, so an index into this array equals the type's ordinal().
     */
    public static final FilterType[] filterTypes = FilterType.values();

    /**
     * Returns a new filter object on every call, so no filter instance is shared between renders.
     */
    public static GPUImageFilter createFilter(Context context, FilterType type) {
        switch (type) {
            case SEPIA:
                return new GPUImageSepiaToneFilter();
            case GRAYSCALE:
                return new GPUImageGrayscaleFilter();
            case INVERT:
                return new GPUImageColorInvertFilter();
            case SKETCH:
                return new GPUImageSketchFilter();
            default:
                // Reached only by NORMAL; the base filter draws the image unchanged.
                return new GPUImageFilter();
        }
    }

    /**
     * Renders the bitmap through the filter with OpenGL ES.
     */
    public static Bitmap applyFilter(Context context, Bitmap bitmap, GPUImageFilter filter) {
        // A new GPUImage on each call, and the filtered result comes back as a separate bitmap.
        GPUImage gpuImage = new GPUImage(context);
        gpuImage.setFilter(filter);
        return gpuImage.getBitmapWithFilterApplied(bitmap);
    }

    /**
     * NORMAL, the unfiltered one, comes first.
     */
    public enum FilterType {
        NORMAL,
        SEPIA,
        GRAYSCALE,
        INVERT,
        SKETCH
    }
}
