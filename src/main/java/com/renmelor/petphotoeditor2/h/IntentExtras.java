/*
 * Holds the extra key that the picker and the editor share.
 */
package com.renmelor.petphotoeditor2.h;

/**
 * Keys of the extras that the activities hand each other.
 */
public class IntentExtras {
    /**
     * Carries a file path.
     */
    public static final String EXTRA_IMAGE_PATH = "extra_image_path";
}
