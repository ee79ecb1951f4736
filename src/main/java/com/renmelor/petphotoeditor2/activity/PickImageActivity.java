/*
 * Shows every MediaStore image path, newest first, in a three-column grid once the photo
 * permission is held, asking for it on first start and loading after the answer. imagePaths backs
 * both the adapter and the click lookup, so a tapped position maps straight to its file path. The
 * "requestCode" extra of the starting intent decides whether a tap returns the path as a result or
 * starts the editor.
 */
package com.renmelor.petphotoeditor2.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.renmelor.petphotoeditor2.R;
import com.renmelor.petphotoeditor2.gallery.ui.ToolbarView;
import com.renmelor.petphotoeditor2.h.AppConfig;
import com.renmelor.petphotoeditor2.h.DisplayUtil;
import com.renmelor.petphotoeditor2.h.IntentExtras;
import com.renmelor.petphotoeditor2.i.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's photos in a grid. A tap returns the photo to the caller when started with
 * "requestCode" equal to AppConfig.pickImageRequestCode; as the launcher it opens the editor.
 */
public class PickImageActivity extends BaseActivity implements ToolbarView.ToolbarBackListener {
    /**
     * The same list instance the adapter holds; loadImages refills it in place.
     */
    private final List<String> imagePaths = new ArrayList<>();
    private GridView grid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before loadImages, which sizes the cells from DisplayUtil.screenWidth.
        DisplayUtil.init(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_image);
        ToolbarView toolbar = findViewById(R.id.pickToolbar);
        toolbar.setTitle(getString(R.string.pick_activity_name));
        toolbar.setToolbarBackListener(this);
        grid = findViewById(R.id.gridImages);
        grid.setOnItemClickListener((parent, view, position, id) -> onImagePicked(imagePaths.get(position)));
        // Without the permission the grid gets no adapter until the permission answer arrives.
        if (hasFileAccess()) {
            loadImages();
        } else {
            requestPermissions(new String[]{READ_IMAGES}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Rechecks the permission rather than reading grantResults or the request code, so a
        // denial leaves the grid empty.
        if (hasFileAccess()) {
            loadImages();
        }
    }

    /**
     * Lists the paths of the MediaStore images, newest first, with a thumbnail each.
     */
    private void loadImages() {
        // Cleared first because the query can run again after a permission answer.
        imagePaths.clear();
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // The query may return null; the loop then adds nothing.
            while (cursor != null && cursor.moveToNext()) {
                // Column 0 is DATA, the file path that the grid decodes from and passes on.
                imagePaths.add(cursor.getString(0));
            }
        }

        // Three square cells a row: on a screen 1080 px wide each cell is 360 px.
        int cellSize = DisplayUtil.screenWidth / 3;
        // Layout resource 0 is never inflated, because getView builds every cell itself.
        grid.setAdapter(new ArrayAdapter<String>(this, 0, imagePaths) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A fresh ImageView on each call; convertView is not reused.
                ImageView imageView = new ImageView(getContext());
                imageView.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                try {
                    // Decodes at roughly cell size, so a large photo is not loaded at full
                    // resolution.
                    imageView.setImageBitmap(ImageUtils.decodeSampledBitmap(getContext(), Uri.fromFile(new File(getItem(position))), cellSize));
                } catch (IOException e) {
                    // A file that cannot be opened or decoded leaves an empty cell and the rest of
                    // the grid still fills.
                    e.printStackTrace();
                }

                return imageView;
            }
        });
    }

    private void onImagePicked(String path) {
        // A missing extra reads as 0, which never equals 1001, so a launch without it opens the
        // editor.
        if (getIntent().getIntExtra("requestCode", 0) == AppConfig.pickImageRequestCode) {
            // Returns AppConfig.pickImageResultCode, not RESULT_OK, so the caller must check for
            // that code.
            setResult(AppConfig.pickImageResultCode, new Intent().putExtra(IntentExtras.EXTRA_IMAGE_PATH, path));
            finish();
        } else {
            // Unlike the result path, this screen is not finished here.
            startActivity(new Intent(this, EditPhotoActivity.class).putExtra(IntentExtras.EXTRA_IMAGE_PATH, path));
        }
    }

    @Override
    public void onBackClicked() {
        finish();
    }
}
