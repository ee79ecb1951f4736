/*
 * Lists the sticker tabs and the frame drawables.
 */
package com.renmelor.petphotoeditor2.i;

import com.renmelor.petphotoeditor2.R;
import com.renmelor.petphotoeditor2.h.StickerCategory;

import java.util.Arrays;
import java.util.List;

/**
 * The sticker categories and the frames. Frame 0 is "no frame".
 */
public class StickerRegistry {
    /**
     * Frames are picked by their index in this array.
     */
    public static final int[] frameResIds = {R.drawable.frame_0, R.drawable.frame_1, R.drawable.frame_2, R.drawable.frame_3};

    public static List<StickerCategory> getStickerCategories() {
        // A new fixed-size list on each call; every tab has four stickers, for example
        // ecoticon/bone1 to ecoticon/bone4.
        return Arrays.asList(
                new StickerCategory("paw", R.drawable.ic_sticker_paw, 4),
                new StickerCategory("bone", R.drawable.ic_sticker_bone, 4),
                new StickerCategory("star", R.drawable.ic_sticker_star, 4));
    }
}
