/*
 * Describes one sticker tab and expands its prefix and count into asset paths.
 */
package com.renmelor.petphotoeditor2.h;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab of the sticker bar. Sticker n (from 1) is the asset "ecoticon/" + assetPrefix + n.
 */
public class StickerCategory {
    public final String assetPrefix;
    private final int iconResId;
    private final int stickerCount;

    public StickerCategory(String assetPrefix, int iconResId, int stickerCount) {
        this.assetPrefix = assetPrefix;
        this.iconResId = iconResId;
        this.stickerCount = stickerCount;
    }

    public int getIconResId() {
        return iconResId;
    }

    /**
     * The asset paths of the stickers, in grid order.
     */
    public List<String> getStickers() {
        List<String> stickers = new ArrayList<>();
        // Numbers run from 1 to stickerCount with no file extension: prefix "paw" and count 4 give
        // ecoticon/paw1 to ecoticon/paw4, and a count of 0 gives an empty list.
        for (int n = 1; n <= stickerCount; ++n) {
            stickers.add("ecoticon/" + assetPrefix + n);
        }

        return stickers;
    }
}
