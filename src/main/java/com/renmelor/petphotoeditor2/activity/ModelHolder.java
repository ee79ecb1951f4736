/*
 * Reads the whole model.pb asset into a new byte array, 8 KB at a time, and turns any read failure
 * into an unchecked IllegalStateException.
 */
package com.renmelor.petphotoeditor2.activity;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The segmentation model's graph, shipped as the asset model.pb.
 */
public class ModelHolder {
    public static byte[] loadModel(Context context) {
        try (InputStream in = context.getAssets().open("model.pb")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }

            return out.toByteArray();
        } catch (IOException e) {
            // Unchecked, so callers need no try block; a missing or unreadable asset fails right
            // at the call.
            throw new IllegalStateException("Cannot read the model", e);
        }
    }
}
