/*
 * Runs the photo editing screen. A background task loads the image path from the launching intent,
 * scales it to 1028 pixels on its longer side, runs it twice through a TensorFlow graph using
 * native preparation methods, and hands the final output to native code. It then pastes the photo
 * centred onto a 1028-square canvas shown in the cropper. Background choices and rotations or
 * flips go through native replaceBG or transformCurImage and are repeated on originalBitmap in
 * Java; updateCropPreview alone combines processedBitmap or originalBitmap with the chosen filter,
 * so every change ends with a call to it. onCreate must compute menuHeight before setupViews
 * builds every tab panel, and save and share draw the whole preview frame.
 */
package com.renmelor.petphotoeditor2.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renmelor.petphotoeditor2.R;
import com.renmelor.petphotoeditor2.c.StickerGridAdapter;
import com.renmelor.petphotoeditor2.d.FilterUtils;
import com.renmelor.petphotoeditor2.g.StickerController;
import com.renmelor.petphotoeditor2.g.StickerView;
import com.renmelor.petphotoeditor2.gallery.ui.ToolbarView;
import com.renmelor.petphotoeditor2.h.AppConfig;
import com.renmelor.petphotoeditor2.h.DisplayUtil;
import com.renmelor.petphotoeditor2.h.IntentExtras;
import com.renmelor.petphotoeditor2.h.RecyclerItemTouchListener;
import com.renmelor.petphotoeditor2.h.StickerCategory;
import com.renmelor.petphotoeditor2.h.TaskCallback;
import com.renmelor.petphotoeditor2.i.BitmapCodec;
import com.renmelor.petphotoeditor2.i.FileUtils;
import com.renmelor.petphotoeditor2.i.ImageUtils;
import com.renmelor.petphotoeditor2.i.StickerRegistry;
import com.renmelor.petphotoeditor2.widget.CropperView;
import com.renmelor.petphotoeditor2.widget.TouchImageView;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.qiujuer.genius.graphics.Blur;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.tensorflow.contrib.android.TensorFlowInferenceInterface;

public class EditPhotoActivity extends BaseActivity implements ToolbarView.ToolbarBackListener, ToolbarView.ToolbarActionListener {
    /**
     * Output buffer shared by both fetches of the two-pass inference. The second fetch overwrites
     * the first result only after prepareImgForNNsecond has built the next input from it.
     */
    private final float[] inferenceOutput = new float[73728];
    /**
     * Filled by setupBackgroundTabs in the same order as the background tabs, so a tab position
     * indexes straight into it.
     */
    ArrayList<BackgroundItem> backgroundItems;
    /**
     * Filled by setupFilterTabs in tab order, so selectedFilterIndex is both a tab position and an
     * index into this list.
     */
    ArrayList<FilterItem> filterItems;
    LinearLayout adsContainer;
    com.google.android.gms.ads.AdView admobBanner;
    AdView facebookBanner;
    ToolbarView toolbar;
    /**
     * Encoded pixels of the active background, kept with its height and width so each rotate or
     * flip can call replaceBG again on the same background with a new transform code.
     */
    byte[] backgroundBytes;
    int backgroundHeight;
    int backgroundWidth;
    private String imagePath;
    private FrameLayout previewFrame;
    private RelativeLayout stickerLayer;
    private LinearLayout stickerPanel;
    private StickerView currentSticker;
    private TabLayout toolsMenuTabs;
    /**
     * Height left below the square preview minus a fixed toolbar allowance, set in onCreate. Tab
     * rows use half of it and sticker category icons a fifth.
     */
    private int menuHeight = 0;
    private AppBarLayout toolsAppBar;
    private AppBarLayout frameAppBar;
    private AppBarLayout filterBar;
    private AppBarLayout backgroundBar;
    private CropperView cropper;
    private AppBarLayout stickerBar;
    /**
     * True while a background from the list or from the picker is active; it decides whether
     * updateCropPreview starts from processedBitmap or originalBitmap.
     */
    private boolean hasCustomBackground = false;
    /**
     * After loading, this is the 1028-square composite of the photo over its own stretched copy;
     * rotations and flips replace it with a transformed copy.
     */
    private Bitmap originalBitmap;
    /**
     * Bitmap decoded at 1028 × 1028 from the latest replaceBG output; only read while
     * hasCustomBackground is true.
     */
    private Bitmap processedBitmap;
    /**
     * Position of the selected filter tab; 0 means the base image is shown without a filter.
     */
    private int selectedFilterIndex = 0;
    /**
     * Size of the resized photo before it was pasted onto the square canvas, recorded once in
     * onPostExecute and used by cropInside.
     */
    private int originalWidth;
    private int originalHeight;
    /**
     * Written by the save task's background step and read by its onPostExecute.
     */
    private String savedPath;
    /**
     * Created and closed inside the load task's background step.
     */
    private TensorFlowInferenceInterface tfInference;

    static {
        // Loads the library that implements the five native methods declared below; if it cannot
        // be found, class initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    /**
     * Places a rendered bitmap, here the text from TextDialog, as a new sticker view over the
     * preview and puts it in edit mode. setCurrentSticker runs before the listener is attached, so
     * currentSticker is non-null whenever onStickerSelected fires. The replace and remove
     * callbacks act on the view the controller exposes as stickerView and reuse the same
     * full-layer layout params.
     */
    private void addBitmapSticker(Bitmap stickerBitmap) {
        StickerView stickerContainer = new StickerView(this, false);
        stickerContainer.setBitmap(stickerBitmap);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        stickerLayer.addView(stickerContainer, layoutParams);
        StickerController controller = new StickerController(stickerContainer, stickerBitmap);
        setCurrentSticker(stickerContainer);
        stickerContainer.setOperationListener(new StickerView.StickerOperationListener() {
            @Override
            public void onStickerSelected(StickerView view) {
                currentSticker.setInEdit(false);
                currentSticker = view;
                currentSticker.setInEdit(true);
            }

            @Override
            public void onStickerReplaced(StickerView newSticker) {
                // Swaps the controller's view for newSticker, which is added on top of the layer
                // with the same full-layer params.
                stickerLayer.removeView(controller.stickerView);
                stickerLayer.addView(newSticker, layoutParams);
            }

            @Override
            public void onStickerRemoved() {
                stickerLayer.removeView(controller.stickerView);
            }
        });
    }

    /**
     * Picks the base image and filter for the cropper. With a custom background and filter tab 2,
     * for example, it filters processedBitmap with filterItems.get(2).filter; with no background
     * and tab 0 it passes originalBitmap unchanged. The result replaces the cropper's bitmap, so
     * it must run after any change to originalBitmap, processedBitmap, hasCustomBackground or
     * selectedFilterIndex.
     */
    private void updateCropPreview() {
        Bitmap previewBitmap;
        if (hasCustomBackground) {
            if (selectedFilterIndex == 0) {
                previewBitmap = processedBitmap;
            } else {
                previewBitmap = FilterUtils.applyFilter(getApplicationContext(), processedBitmap, filterItems.get(selectedFilterIndex).filter);
            }
        } else if (selectedFilterIndex == 0) {
            previewBitmap = originalBitmap;
        } else {
            previewBitmap = FilterUtils.applyFilter(getApplicationContext(), originalBitmap, filterItems.get(selectedFilterIndex).filter);
        }
        cropper.replaceBitmap(previewBitmap);
    }

    /**
     * Turns a main-menu tab position into a MenuTab by ordinal, so loadMainTabs must keep MenuTab
     * order. Any sticker leaves edit mode and the sticker panels are hidden before the chosen
     * panel is shown; TEXT opens a fresh TextDialog each time it is selected.
     */
    private void onMenuTabSelected(int tabIndex) {
        if (currentSticker != null) {
            currentSticker.setInEdit(false);
        }

        hideMenus();
        MenuTab menuTab = MenuTab.values()[tabIndex];
        switch (menuTab) {
            case BG:
                showBackgroundMenu();
                break;
            case STICKER:
                showStickerMenu();
                break;
            case FILTERS:
                showFilterMenu();
                break;
            case TEXT:
                new TextDialog(this).show();
                return;
            case TOOLS:
                showToolsMenu();
                return;
            case FRAMES:
                showFrameMenu();
        }

    }

    /**
     * Turns a tool-tab position into an EditAction by ordinal. loadToolTabs adds three tabs, so
     * positions 0, 1 and 2 reach FILL, INSIDE and HORIZONTAL. The preview is rebuilt after
     * whichever action ran.
     */
    private void onToolSelected(int toolIndex) {
        if (currentSticker != null) {
            currentSticker.setInEdit(false);
        }

        EditAction editAction = EditAction.values()[toolIndex];
        switch (editAction) {
            case FILL:
                fillCrop();
                break;
            case INSIDE:
                cropInside();
                break;
            case LEFT:
                rotateLeft();
                break;
            case RIGHT:
                rotateRight();
                break;
            case HORIZONTAL:
                flipHorizontal();
                break;
            case VERTICAL:
                flipVertical();
                break;
        }

        updateCropPreview();
    }

    /**
     * Copies ecoticon/ plus assetName from the app assets into temp.png in the app's external DCIM
     * files directory, in 1 KB chunks, and returns the file's absolute path. Every call writes
     * that same file, so each sticker load overwrites the previous copy. Any exception, such as a
     * missing asset or no external directory, returns an empty string instead.
     */
    private String copyAssetToFile(String assetName) {
        try {
            File outputDir = getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DCIM);
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }

            File outputFile = new File(outputDir, "temp.png");
            InputStream assetStream = getAssets().open("ecoticon/" + assetName);
            OutputStream fileStream = new FileOutputStream(outputFile);
            byte[] buffer = new byte[1024];

            int bytesRead;
            while ((bytesRead = assetStream.read(buffer)) != -1) {
                fileStream.write(buffer, 0, bytesRead);
            }

            assetStream.close();
            fileStream.flush();
            fileStream.close();
            return outputFile.getAbsolutePath();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Delegates to the cropper; onToolSelected rebuilds the preview afterwards.
     */
    private void fillCrop() {
        cropper.fillImage();
    }

    /**
     * Applies transform code 4 on the native side, by re-running replaceBG on the stored
     * background or by calling transformCurImage, then flips originalBitmap in Java as well, so
     * switching back to no background still shows the flipped photo. Does nothing until a photo
     * has loaded.
     */
    private void flipHorizontal() {
        if (originalBitmap != null) {
            if (hasCustomBackground) {
                byte[] flippedPixels = replaceBG(backgroundBytes, backgroundHeight, backgroundWidth, 4);
                // replaceBG output is always decoded as 1028 x 1028, whatever backgroundWidth and
                // backgroundHeight are.
                processedBitmap = BitmapCodec.fromBytes(flippedPixels, 1028, 1028);
            } else {
                transformCurImage(4);
            }

            originalBitmap = ImageUtils.flipHorizontal(originalBitmap);
            updateCropPreview();
        }
    }

    /**
     * Same steps as flipHorizontal with transform code 3 and a vertical flip of originalBitmap.
     */
    private void flipVertical() {
        if (originalBitmap != null) {
            if (hasCustomBackground) {
                byte[] flippedPixels = replaceBG(backgroundBytes, backgroundHeight, backgroundWidth, 3);
                processedBitmap = BitmapCodec.fromBytes(flippedPixels, 1028, 1028);
            } else {
                transformCurImage(3);
            }

            originalBitmap = ImageUtils.flipVertical(originalBitmap);
            updateCropPreview();
        }
    }

    /**
     * Opens the file through the content resolver as a file URI and decodes it as ARGB_8888.
     * Returns null when the file cannot be opened; decodeFileDescriptor can also return null for
     * data it cannot decode. The empty Rect only receives the decoded padding and is not kept.
     */
    private Bitmap loadBitmapFromPath(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        ParcelFileDescriptor fileDescriptor = null;

        try {
            fileDescriptor = getContentResolver().openFileDescriptor(Uri.fromFile(new File(path)), "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), new Rect(0, 0, 0, 0), options);
        try {
            fileDescriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Hides only the sticker category bar and the sticker grid panel, both assigned in
     * setupStickerTabs, so it must not run before that method.
     */
    private void hideMenus() {
        stickerBar.setVisibility(View.GONE);
        stickerPanel.setVisibility(View.GONE);
    }

    /**
     * Builds one thumbnail tab per background, each thumbnail scaled to the square thumbnail_size.
     * The listener is added after the tabs, so building them never changes the background.
     */
    private void setupBackgroundTabs() {
        TabLayout tabLayout = findViewById(R.id.tabsBG);
        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.textColorPrimary),
                ContextCompat.getColor(this, R.color.textColorPrimary));
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.textColorPrimary));
        tabLayout.setSelectedTabIndicatorGravity(TabLayout.INDICATOR_GRAVITY_STRETCH);

        // The assignment inside the loop header stores the list in backgroundItems before
        // iterating, so the listener below can look items up by tab position.
        for (BackgroundItem backgroundItem : backgroundItems = new BackgroundItem().loadBackgrounds()) {
            float thumbSize = getResources().getDimension(R.dimen.thumbnail_size);
            Bitmap source = BitmapFactory.decodeResource(getResources(), backgroundItem.getThumbResId());
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(source, (int) thumbSize, (int) thumbSize, true);
            ImageView imageView = new ImageView(this);
            imageView.setImageBitmap(scaledBitmap);
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setCustomView(imageView);
            tabLayout.addTab(tab);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selections made before the photo has loaded are ignored, leaving the background
                // state unchanged.
                if (originalBitmap != null) {
                    int tabIndex = tab.getPosition();
                    // Position 0 is the "none" entry and sends the preview back to originalBitmap.
                    if (tabIndex == 0) {
                        hasCustomBackground = false;
                    } else if (tabIndex == tab.parent.getTabCount() - 1) {
                        // The last tab lets the user pick an own background image
                        if (hasFileAccess()) {
                            Intent intent = new Intent(EditPhotoActivity.this, PickImageActivity.class);
                            intent.putExtra("requestCode", AppConfig.pickImageRequestCode);
                            startActivityForResult(intent, AppConfig.pickImageRequestCode);
                        } else {
                            Toast.makeText(EditPhotoActivity.this, R.string.permission_file_access, Toast.LENGTH_SHORT).show();
                        }

                        // The picked image arrives later in onActivityResult; returning here skips
                        // the preview update until then. Reselecting this tab does nothing, since
                        // onTabReselected is empty.
                        return;
                    } else {
                        // A middle tab decodes the full background resource, keeps its bytes and
                        // size for later transforms, and runs replaceBG with code 0, the same code
                        // onActivityResult uses for a picked background.
                        hasCustomBackground = true;
                        Bitmap backgroundBitmap = BitmapFactory.decodeResource(getResources(), backgroundItems.get(tabIndex).backgroundResId);
                        backgroundBytes = BitmapCodec.toBytes(backgroundBitmap);
                        backgroundHeight = backgroundBitmap.getHeight();
                        backgroundWidth = backgroundBitmap.getWidth();
                        byte[] backgroundPixels = replaceBG(backgroundBytes, backgroundHeight, backgroundWidth, 0);
                        processedBitmap = BitmapCodec.fromBytes(backgroundPixels, 1028, 1028);
                    }

                    updateCropPreview();
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Builds a label-and-icon tab per FilterItem from the filter_tab layout, in filterItems order.
     * Selecting a tab stores its position and rebuilds the preview; before the photo loads,
     * selections are not stored.
     */
    private void setupFilterTabs() {
        TabLayout tabLayout = findViewById(R.id.tabsFilters);
        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.textColorPrimary),
                ContextCompat.getColor(this, R.color.textColorPrimary));
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.textColorPrimary));
        tabLayout.setSelectedTabIndicatorGravity(TabLayout.INDICATOR_GRAVITY_STRETCH);

        for (FilterItem filterItem : filterItems = new FilterItem().loadFilters()) {
            float iconSize = getResources().getDimension(R.dimen.thumbnail_size);
            int filterIcon = filterItem.getThumbResId();
            Bitmap sourceIcon = BitmapFactory.decodeResource(getResources(), filterIcon);
            Bitmap scaledIcon = Bitmap.createScaledBitmap(sourceIcon, (int) iconSize, (int) iconSize, true);
            Bitmap filterIconBitmap = BitmapCodec.styleThumbnail(scaledIcon);
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout tabView = (LinearLayout) inflater.inflate(R.layout.filter_tab, null);
            TextView labelView = tabView.findViewById(R.id.nav_label);
            ImageView iconView = tabView.findViewById(R.id.nav_icon);
            iconView.setImageBitmap(filterIconBitmap);
            labelView.setText(filterItem.getLabel());
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setCustomView(tabView);
            tabLayout.addTab(tab);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (originalBitmap != null) {
                    selectedFilterIndex = tab.getPosition();
                    updateCropPreview();
                }

            }
        });
    }

    /**
     * Builds one thumbnail tab per entry of StickerRegistry.frameResIds, so a tab position indexes
     * that array directly. Position 0 clears the iv_border overlay; any other position decodes
     * that frame and scales it to 1028 × 1028 before showing it. This listener has no
     * originalBitmap check, so frames apply even before a photo has loaded.
     */
    private void setupFrameTabs() {
        ImageView frameImageView = findViewById(R.id.iv_border);
        TabLayout tabLayout = findViewById(R.id.tabsFrame);
        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.textColorPrimary),
                ContextCompat.getColor(this, R.color.textColorPrimary));
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.textColorPrimary));
        tabLayout.setSelectedTabIndicatorGravity(TabLayout.INDICATOR_GRAVITY_STRETCH);

        for (int k = 0; k < StickerRegistry.frameResIds.length; ++k) {
            float thumbSize = getResources().getDimension(R.dimen.thumbnail_size);
            Bitmap source = BitmapFactory.decodeResource(getResources(), StickerRegistry.frameResIds[k]);
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(source, (int) thumbSize, (int) thumbSize, true);
            ImageView imageView = new ImageView(this);
            imageView.setImageBitmap(scaledBitmap);
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setCustomView(imageView);
            tabLayout.addTab(tab);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int index = tab.getPosition();
                if (index == 0) {
                    frameImageView.setImageResource(android.R.color.transparent);
                } else {
                    Bitmap frameBitmap = BitmapFactory.decodeResource(getResources(), StickerRegistry.frameResIds[index]);
                    Bitmap scaledFrameBitmap = Bitmap.createScaledBitmap(frameBitmap, 1028, 1028, true);
                    frameImageView.setImageBitmap(scaledFrameBitmap);
                }

            }
        });
    }

    /**
     * Fills the main menu tabs in MenuTab order and selects the first. Its listener was registered
     * in setupViews before this runs, so a selection here can reach onMenuTabSelected, which needs
     * the sticker views from setupStickerTabs; setupAllTabs therefore calls this last.
     */
    private void setupToolsMenuTabs() {
        toolsMenuTabs.setTabTextColors(ContextCompat.getColor(this, R.color.white),
                ContextCompat.getColor(this, R.color.white));
        toolsMenuTabs.setSelectedTabIndicatorHeight(0);

        for (ToolItem toolItem : new ToolItem().loadMainTabs()) {
            TabLayout.Tab tab = toolsMenuTabs.newTab();
            tab.setText(toolItem.getLabel());
            tab.setIcon(toolItem.getIconResId());
            toolsMenuTabs.addTab(tab);
        }

        // The tab row takes half of menuHeight, e.g. 345 pixels when menuHeight is 690.
        toolsMenuTabs.getLayoutParams().height = menuHeight / 2;
        toolsMenuTabs.getTabAt(0).select();
    }

    /**
     * Assigns the sticker layer and panels, adds one icon tab per category, and fills a six-column
     * grid with category 0's stickers. Changing tab swaps the adapter's list; tapping a grid cell
     * adds the sticker at that index from the selected category and closes the panels.
     */
    private void setupStickerTabs() {
        stickerLayer = findViewById(R.id.rlMainSticker);
        stickerPanel = findViewById(R.id.viewSticker);
        List<StickerCategory> stickerCategories = StickerRegistry.getStickerCategories();
        stickerBar = findViewById(R.id.appBarSticker);
        TabLayout tabLayout = findViewById(R.id.tabsSticker);
        tabLayout.setMinimumHeight(menuHeight / 2);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        for (int j = 0; j < stickerCategories.size(); ++j) {
            TabLayout.Tab tab = tabLayout.newTab();
            RelativeLayout tabContainer = new RelativeLayout(this);
            ImageView iconView = new ImageView(this);
            tabContainer.addView(iconView);
            tab.setCustomView(tabContainer);
            StickerCategory category = stickerCategories.get(j);
            iconView.setImageResource(category.getIconResId());
            // Icons are square at a fifth of menuHeight, e.g. 138 pixels when menuHeight is 690.
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(menuHeight / 5, menuHeight / 5);
            iconParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            iconView.setLayoutParams(iconParams);
            tabLayout.addTab(tab);
        }

        GridView stickerGrid = findViewById(R.id.gridSticker);
        int columnCount = 6;
        // Leaves a 1 dp gap on both sides of each of the six columns: with screenWidth 1080 and
        // dpToPx(1.0F) returning 3, (1080 - 3 × 7) / 6 gives 176 after integer division.
        int columnWidth = (DisplayUtil.screenWidth - dpToPx(1.0F) * (columnCount + 1)) / columnCount;
        stickerGrid.setNumColumns(columnCount);
        stickerGrid.setColumnWidth(columnWidth);
        StickerGridAdapter stickerAdapter = new StickerGridAdapter(this, stickerCategories.get(0).getStickers(), columnWidth);
        stickerGrid.setAdapter(stickerAdapter);
        stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                // Reads the currently selected category, which matches the grid's contents because
                // the tab listener below swaps the list on every selection.
                addStickerFromAsset(stickerCategories.get(tabLayout.getSelectedTabPosition()).assetPrefix, index);
                hideMenus();
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                stickerAdapter.setStickers(stickerCategories.get(tab.getPosition()).getStickers());
                stickerAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Order matters: setupStickerTabs must come before setupToolsMenuTabs, whose first selection
     * can call hideMenus on the sticker views.
     */
    private void setupAllTabs() {
        setupToolsTabs();
        setupStickerTabs();
        setupFilterTabs();
        setupBackgroundTabs();
        setupFrameTabs();
        setupToolsMenuTabs();
    }

    /**
     * Adds icon-only tabs from loadToolTabs. Reselection also runs onToolSelected, so tapping the
     * same tool again repeats it; flipping twice, for example, restores the image.
     */
    private void setupToolsTabs() {
        TabLayout toolsTabLayout = findViewById(R.id.tabsTools);
        toolsTabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.textColorPrimary),
                ContextCompat.getColor(this, R.color.textColorPrimary));
        toolsTabLayout.setSelectedTabIndicatorHeight(0);

        for (ToolItem toolItem : new ToolItem().loadToolTabs()) {
            TabLayout.Tab tab = toolsTabLayout.newTab();
            tab.setIcon(toolItem.getIconResId());
            toolsTabLayout.addTab(tab);
        }

        toolsTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                onToolSelected(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                onToolSelected(tab.getPosition());
            }
        });
    }

    /**
     * Wires the square preview, the cropper and the main menu, starts loading the photo when the
     * intent carries a path, and sets up save and share. The main menu listener is registered
     * before setupAllTabs adds its tabs.
     */
    private void setupViews() {
        previewFrame = findViewById(R.id.rlPlayerVideo);
        // Setting the height to the screen width makes the preview square.
        previewFrame.getLayoutParams().height = DisplayUtil.screenWidth;
        View viewBottom = findViewById(R.id.viewMenuBot);
        viewBottom.getLayoutParams().height = menuHeight / 2;
        toolsAppBar = findViewById(R.id.appBarTools);
        frameAppBar = findViewById(R.id.appBarFrame);
        filterBar = findViewById(R.id.appBarFilters);
        backgroundBar = findViewById(R.id.appBarBG);
        cropper = findViewById(R.id.image_crop);
        cropper.init();
        // Gestures on the cropper's image hide the grid while they run and take any sticker out of
        // edit mode when they end.
        cropper.getmImageView().setGestureCallback(new TouchImageView.GestureCallback() {
            @Override
            public void onGestureStart() {
                cropper.getmGridView().setShowGrid(false);
            }

            @Override
            public void onGestureEnd() {
                if (currentSticker != null) {
                    currentSticker.setInEdit(false);
                }

                cropper.getmGridView().setShowGrid(true);
            }
        });
        imagePath = getIntent().getStringExtra(IntentExtras.EXTRA_IMAGE_PATH);
        // Without a path nothing loads and originalBitmap stays null, so handlers guarded by an
        // originalBitmap check do nothing.
        if (imagePath != null) {
            showProgress(getString(R.string.strTitleTextDialog));
            runTask(new TaskCallback() {
                @Override
                public void doInBackground(boolean isCancelled) {
                    // Patch one byte of the model data before loading it
                    byte[] modelData = ModelHolder.loadModel(getApplicationContext());
                    // The model data must be at least 138 bytes long for this write;
                    // adjustModelByte turns 124 into 121.
                    modelData[137] = adjustModelByte((byte) 124);
                    tfInference = new TensorFlowInferenceInterface(new ByteArrayInputStream(modelData));

                    try {
                        // Decodes with a 1028 limit, then copies to a mutable ARGB_8888 bitmap
                        // before resizing.
                        originalBitmap = ImageUtils.decodeSampledBitmap(getApplicationContext(), Uri.fromFile(new File(imagePath)), 1028);
                        originalBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        // Scales the longer side to exactly 1028 while keeping the aspect ratio.
                        // Example: 1500 × 1125 gives a height of 1125 × 1028 / 1500 = 771, so the
                        // result is 1028 wide and 771 high.
                        int bitmapWidth = 1028;
                        int bitmapHeight = 1028;
                        if (originalBitmap.getWidth() >= originalBitmap.getHeight()) {
                            bitmapHeight = originalBitmap.getHeight() * 1028 / originalBitmap.getWidth();
                        } else {
                            bitmapWidth = originalBitmap.getWidth() * 1028 / originalBitmap.getHeight();
                        }

                        // ImageUtils.resize takes the height before the width here.
                        originalBitmap = ImageUtils.resize(originalBitmap, bitmapHeight, bitmapWidth);
                        byte[] imageBytes = BitmapCodec.toBytes(originalBitmap);
                        // Two passes through the network, the second one fed with the first output
                        float[] firstInput = prepareImgForNN(imageBytes, originalBitmap.getHeight(), originalBitmap.getWidth());
                        // Both feeds use the shape 1 × 96 × 96 × 3, so each prepared input holds
                        // 27648 floats.
                        tfInference.feed("i1", firstInput, 1L, 96L, 96L, 3L);
                        tfInference.run(new String[]{"o1/Sigmoid"}, false);
                        tfInference.fetch("o1/Sigmoid", inferenceOutput);
                        float[] secondInput = prepareImgForNNsecond(inferenceOutput);
                        tfInference.feed("i1", secondInput, 1L, 96L, 96L, 3L);
                        tfInference.run(new String[]{"o1/Sigmoid"}, false);
                        tfInference.fetch("o1/Sigmoid", inferenceOutput);
                        // processResultNN returns nothing, so anything it derives from the final
                        // output stays in native code.
                        processResultNN(inferenceOutput);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Reached on success and after either caught failure, so the interface is
                    // closed in all three cases.
                    tfInference.close();

                }

                @Override
                public void onPostExecute() {
                    if (originalBitmap != null) {
                        // Recorded before originalBitmap is replaced by the square composite, so
                        // these keep the photo's own size.
                        originalWidth = originalBitmap.getWidth();
                        originalHeight = originalBitmap.getHeight();
                        // The backdrop is the photo cropped to a square and stretched to 1028 ×
                        // 1028; Blur.b's return value is not used, and the canvas draws onto this
                        // same bitmap.
                        Bitmap blurredBitmap = Bitmap.createScaledBitmap(ImageUtils.cropToSquare(originalBitmap), 1028, 1028, false);
                        Blur.b(blurredBitmap, 75);
                        Canvas canvas = new Canvas(blurredBitmap);
                        // Centres the photo on the square: for 1028 × 771, xOffset is 0 and
                        // yOffset is (1028 - 771) / 2 = 128.
                        int xOffset = (1028 - originalWidth) / 2;
                        int yOffset = (1028 - originalHeight) / 2;
                        canvas.drawBitmap(originalBitmap, new Rect(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight()), new Rect(xOffset, yOffset, xOffset + originalBitmap.getWidth(), yOffset + originalBitmap.getHeight()), null);
                        // From here originalBitmap is 1028 × 1028, the same size at which
                        // replaceBG output is decoded.
                        originalBitmap = blurredBitmap;
                        cropper.setImageBitmap(originalBitmap);
                        hideProgress();
                    } else {
                        hideProgress();
                        Toast.makeText(getApplicationContext(), "Error open file", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            });
        }

        ImageView saveButton = findViewById(R.id.downloadPhoto);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveImage();
            }
        });
        saveButton.setVisibility(View.VISIBLE);
        ImageView shareButton = findViewById(R.id.sharePhoto);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Captures the preview on the main thread at the moment of the tap, then passes
                // the file, the app name and shareUrlPrefix plus the package name to shareImage.
                String capturedFile = captureCanvasToFile();
                shareImage(capturedFile, getString(R.string.app_name), DisplayUtil.shareUrlPrefix + getPackageName());
            }
        });
        shareButton.setVisibility(View.VISIBLE);
        toolbar.setTitle(getString(R.string.edit_activity_name));
        toolbar.setSubtitle("");
        toolbar.setupMenu();
        // The listener is added before setupAllTabs creates the tabs. Reselecting STICKER reopens
        // the sticker panels after a grid tap closed them, and reselecting TEXT opens another text
        // dialog; other reselections do nothing.
        toolsMenuTabs = findViewById(R.id.tabsToolsMenu);
        toolsMenuTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                MenuTab menuTab = MenuTab.values()[tab.getPosition()];
                if (menuTab == MenuTab.STICKER) {
                    showStickerMenu();
                }

                if (menuTab == MenuTab.TEXT) {
                    new TextDialog(EditPhotoActivity.this).show();
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                onMenuTabSelected(tab.getPosition());
            }
        });
        setupAllTabs();
    }

    /**
     * Passes the 1028 canvas size with the photo's pre-composite height and width, which are
     * recorded once in onPostExecute.
     */
    private void cropInside() {
        cropper.fitInside(1028, originalHeight, originalWidth);
    }

    /**
     * Adds 3 and then subtracts 6, casting back to byte each time: a net change of minus 3 that
     * wraps within the byte range, so 124 becomes 121.
     */
    private byte adjustModelByte(byte value) {
        byte offset = 3;
        byte adjustment = 6;
        value = (byte) (value + offset);
        value = (byte) (value - adjustment);
        return value;
    }

    /**
     * Uses transform code 2 natively and rotates originalBitmap by -90 degrees in Java, following
     * the same pattern as flipHorizontal.
     */
    private void rotateLeft() {
        if (originalBitmap != null) {
            if (hasCustomBackground) {
                byte[] rotatedPixels = replaceBG(backgroundBytes, backgroundHeight, backgroundWidth, 2);
                processedBitmap = BitmapCodec.fromBytes(rotatedPixels, 1028, 1028);
            } else {
                transformCurImage(2);
            }

            originalBitmap = ImageUtils.rotate(originalBitmap, -90.0F);
            updateCropPreview();
        }
    }

    /**
     * Uses transform code 1 natively and rotates originalBitmap by 90 degrees in Java, following
     * the same pattern as flipHorizontal.
     */
    private void rotateRight() {
        if (originalBitmap != null) {
            if (hasCustomBackground) {
                byte[] rotatedPixels = replaceBG(backgroundBytes, backgroundHeight, backgroundWidth, 1);
                processedBitmap = BitmapCodec.fromBytes(rotatedPixels, 1028, 1028);
            } else {
                transformCurImage(1);
            }

            originalBitmap = ImageUtils.rotate(originalBitmap, 90.0F);
            updateCropPreview();
        }
    }

    /**
     * Draws previewFrame at its laid-out size into a new ARGB_8888 bitmap and writes it to the
     * share path. The frame must be laid out, since createBitmap throws for a zero width or
     * height.
     */
    private String captureCanvasToFile() {
        String filePath = FileUtils.getShareImagePath(getApplicationContext());
        Bitmap captureBitmap = Bitmap.createBitmap(previewFrame.getWidth(), previewFrame.getHeight(), Bitmap.Config.ARGB_8888);
        previewFrame.draw(new Canvas(captureBitmap));
        ImageUtils.saveBitmap(filePath, captureBitmap);
        return filePath;
    }

    /**
     * The active sticker leaves edit mode before previewFrame is drawn. Files are named by time to
     * the second as "yyyyMMdd_HHmmss.jpg", so two saves in the same second get the same name.
     */
    private void saveImage() {
        showProgress(getString(R.string.str_save_image));
        if (currentSticker != null) {
            currentSticker.setInEdit(false);
        }

        runTask(new TaskCallback() {
            @Override
            public void doInBackground(boolean isCancelled) {
                // The preview is drawn from the background step; sticker edit mode was already
                // switched off on the main thread before the task started.
                Bitmap bitmapToSave = Bitmap.createBitmap(previewFrame.getWidth(), previewFrame.getHeight(), Bitmap.Config.ARGB_8888);
                previewFrame.draw(new Canvas(bitmapToSave));
                String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());

                try {
                    String savePath = FileUtils.getSaveDirectory();
                    savedPath = ImageUtils.saveToGallery(getApplicationContext(), bitmapToSave, savePath, timestamp + ".jpg");
                } catch (IOException e) {
                    e.printStackTrace();
                    // Reset to null on failure so a path from an earlier save is not reported
                    // again.
                    savedPath = null;
                }

                try {
                    // Holds the background step for 500 ms before onPostExecute runs; an interrupt
                    // only prints its trace.
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onPostExecute() {
                // onImageSaved runs only when this save gave a non-empty path.
                if (savedPath != null && !savedPath.isEmpty()) {
                    onImageSaved(savedPath);
                }

                hideProgress();
            }
        });
    }

    /**
     * Switches the previous sticker out of edit mode before stickerView becomes current, so this
     * path leaves only the new sticker in edit mode.
     */
    private void setCurrentSticker(StickerView stickerView) {
        if (currentSticker != null) {
            currentSticker.setInEdit(false);
        }

        currentSticker = stickerView;
        currentSticker.setInEdit(true);
    }

    /**
     * bringToFront lifts the bar above its sibling panels so it is the one visible.
     */
    private void showBackgroundMenu() {
        backgroundBar.setVisibility(View.VISIBLE);
        backgroundBar.bringToFront();
    }

    private void showFilterMenu() {
        filterBar.setVisibility(View.VISIBLE);
        filterBar.bringToFront();
    }

    private void showFrameMenu() {
        frameAppBar.setVisibility(View.VISIBLE);
        frameAppBar.bringToFront();
    }

    /**
     * Shows both views that hideMenus hides, the category bar and the grid panel.
     */
    private void showStickerMenu() {
        stickerBar.setVisibility(View.VISIBLE);
        stickerPanel.setVisibility(View.VISIBLE);
        stickerBar.bringToFront();
    }

    private void showToolsMenu() {
        toolsAppBar.setVisibility(View.VISIBLE);
        toolsAppBar.bringToFront();
    }

    /**
     * Creates the banner, adds it to adsContainer, then requests an ad with a default AdRequest.
     */
    void loadAdmobBanner() {
        admobBanner = new com.google.android.gms.ads.AdView(this);
        admobBanner.setAdSize(com.google.android.gms.ads.AdSize.g);
        admobBanner.setAdUnitId(AppConfig.admobBannerId);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adsContainer.addView(admobBanner);
        admobBanner.loadAd(adRequest);
    }

    /**
     * Creates the banner with the configured placement id and a 50-pixel-high size, adds it to
     * adsContainer, then loads it.
     */
    void loadFacebookBanner() {
        facebookBanner = new AdView(this, AppConfig.facebookBannerId, AdSize.BANNER_HEIGHT_50);
        adsContainer.addView(facebookBanner);
        facebookBanner.loadAd();
    }

    /**
     * Loads sticker number index + 1 of a category: a prefix "p" with index 2 reads asset
     * ecoticon/p3 through the temp file. If the bitmap cannot be decoded, nothing is added.
     * Otherwise it goes through ImageUtils.scaleToMax with the screen width and is placed exactly
     * as in addBitmapSticker.
     */
    public void addStickerFromAsset(String assetPrefix, int index) {
        StickerView stickerView = new StickerView(this);
        String assetFileName = assetPrefix + (index + 1);
        String tempFilePath = copyAssetToFile(assetFileName);
        Bitmap stickerBitmap = loadBitmapFromPath(tempFilePath);
        if (stickerBitmap == null) {
            return;
        }

        stickerBitmap = ImageUtils.scaleToMax(stickerBitmap, DisplayUtil.screenWidth);
        stickerView.setBitmap(stickerBitmap);
        // Each sticker view covers the whole sticker layer.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        stickerLayer.addView(stickerView, layoutParams);
        StickerController controller = new StickerController(stickerView, stickerBitmap);
        setCurrentSticker(stickerView);
        stickerView.setOperationListener(new StickerView.StickerOperationListener() {
            @Override
            public void onStickerSelected(StickerView selectedSticker) {
                currentSticker.setInEdit(false);
                currentSticker = selectedSticker;
                currentSticker.setInEdit(true);
            }

            @Override
            public void onStickerReplaced(StickerView newSticker) {
                stickerLayer.removeView(controller.stickerView);
                stickerLayer.addView(newSticker, layoutParams);
            }

            @Override
            public void onStickerRemoved() {
                stickerLayer.removeView(controller.stickerView);
            }
        });
    }

    /**
     * The toolbar's action callback does nothing on this screen.
     */
    @Override
    public void onBackActionClicked() {
    }

    /**
     * The toolbar back button takes the same path as the system back key.
     */
    @Override
    public void onBackClicked() {
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked; the request code is not compared.
        if (resultCode == AppConfig.pickImageResultCode) {
            try {
                String imagePath = data.getStringExtra(IntentExtras.EXTRA_IMAGE_PATH);
                Uri imageUri = Uri.fromFile(new File(imagePath));
                // Same preparation as a built-in background: the bytes and size are kept for later
                // transforms and replaceBG runs with code 0. hasCustomBackground is set only after
                // processedBitmap exists, and a failed decode leaves the previous background state
                // as it was.
                Bitmap backgroundBitmap = ImageUtils.decodeSampledBitmap(getApplicationContext(), imageUri, 1028);
                backgroundBitmap = backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true);
                backgroundBytes = BitmapCodec.toBytes(backgroundBitmap);
                backgroundHeight = backgroundBitmap.getHeight();
                backgroundWidth = backgroundBitmap.getWidth();
                byte[] replacedBackgroundPixels = replaceBG(backgroundBytes, backgroundHeight, backgroundWidth, 0);
                processedBitmap = BitmapCodec.fromBytes(replacedBackgroundPixels, 1028, 1028);
                hasCustomBackground = true;
                updateCropPreview();
            } catch (FileNotFoundException e) {
                Toast.makeText(this, R.string.error_open_file, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } catch (IOException e) {
                Toast.makeText(this, R.string.error_open_file, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Always reports RESULT_CANCELED with an empty intent, whether or not the image was saved.
        Intent resultIntent = new Intent();
        setResult(Activity.RESULT_CANCELED, resultIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs first because DisplayUtil's screen sizes feed menuHeight and the layout sizes set
        // in setupViews.
        DisplayUtil.init(this);
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edit_photo);
        adsContainer = findViewById(R.id.linearAds);
        // Banners load only when both checks pass; any adNetwork value other than "admob" or
        // "facebook" shows none, and an exception from either loader is printed and ignored.
        if (AppConfig.canShowAds(this) && AppConfig.adsEnabled) {
            if (AppConfig.adNetwork.equals("admob")) {
                try {
                    loadAdmobBanner();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (AppConfig.adNetwork.equals("facebook")) {
                try {
                    loadFacebookBanner();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        toolbar = findViewById(R.id.mMainToolbar);
        toolbar.setToolbarBackListener(this);
        toolbar.setToolbarActionListener(this);
        toolbar.setTitle(getString(R.string.edit_activity_name));
        // Example: on a 1080 × 2160 screen where dpToPx(130.0F) returns 390, menuHeight is 2160 -
        // 1080 - 390 = 690.
        int belowPreviewHeight = DisplayUtil.screenHeight - DisplayUtil.screenWidth;
        int toolbarHeight = dpToPx(130.0F);
        menuHeight = belowPreviewHeight - toolbarHeight;
        setupViews();
    }

    @Override
    public void onDestroy() {
        // Either banner can be null when ads were off or failed to load, hence the null checks
        // before destroying.
        if (admobBanner != null) {
            admobBanner.destroy();
        }

        if (facebookBanner != null) {
            facebookBanner.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Only the AdMob banner is paused and resumed; the Facebook banner is only destroyed in
        // onDestroy.
        if (admobBanner != null) {
            admobBanner.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (admobBanner != null) {
            admobBanner.resume();
        }

    }

    /**
     * Implemented in native-lib; turns the encoded photo bytes and their size into the first
     * network input.
     */
    public native float[] prepareImgForNN(byte[] imageData, int height, int width);

    /**
     * Receives the second inference output and returns nothing.
     */
    public native void processResultNN(float[] inferenceOutput);

    /**
     * Builds the second network input from the first output.
     */
    public native float[] prepareImgForNNsecond(float[] imageData);

    /**
     * Takes the same transform codes as replaceBG: 1 rotate right, 2 rotate left, 3 vertical flip,
     * 4 horizontal flip.
     */
    public native void transformCurImage(int transformType);

    /**
     * backgroundType is 0 for a newly chosen background and 1 to 4 for the transforms; callers
     * decode the returned bytes as 1028 × 1028 pixels.
     */
    public native byte[] replaceBG(byte[] imageData, int height, int width, int backgroundType);

    /**
     * Ordinals must follow the order of loadMainTabs, since tab positions are turned into values
     * by index.
     */
    public enum MenuTab {
        BG,
        STICKER,
        TEXT,
        FILTERS,
        FRAMES,
        TOOLS
    }

    /**
     * Ordinals map tool-tab positions; loadToolTabs adds tabs for only the first three.
     */
    public enum EditAction {
        FILL,
        INSIDE,
        HORIZONTAL,
        VERTICAL,
        LEFT,
        RIGHT
    }

    /**
     * Label and icon pair for a tab; the default instance here serves only to call the two list
     * builders.
     */
    private class ToolItem {
        String label = "";
        int iconResId = -1;

        ToolItem() {
        }

        ToolItem(String label, int iconResId) {
            this.label = label;
            this.iconResId = iconResId;
        }

        public int getIconResId() {
            return iconResId;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Six entries in MenuTab order.
         */
        ArrayList<ToolItem> loadMainTabs() {
            ArrayList<ToolItem> tabs = new ArrayList<>();
            tabs.add(new ToolItem("BACKGROUND", R.drawable.ic_palette));
            tabs.add(new ToolItem("STICKER", R.drawable.ic_insert_emoticon));
            tabs.add(new ToolItem("TEXT", R.drawable.ic_format_color));
            tabs.add(new ToolItem("FILTERS", R.drawable.ic_icon_filter));
            tabs.add(new ToolItem("FRAMES", R.drawable.ic_icon_frame));
            tabs.add(new ToolItem("TOOLS", R.drawable.ic_tune));
            return tabs;
        }

        /**
         * Three entries, matching the first three EditAction values.
         */
        ArrayList<ToolItem> loadToolTabs() {
            ArrayList<ToolItem> items = new ArrayList<>();
            items.add(new ToolItem("Fill", R.drawable.ic_fullscreen_white));
            items.add(new ToolItem("Inside", R.drawable.ic_fullscreen_exit_white));
            items.add(new ToolItem("Horizontal", R.drawable.ic_flip_h_white));
            return items;
        }
    }

    /**
     * Holds a tab label, a thumbnail id and a filter created once at construction and reused on
     * every preview update.
     */
    private class FilterItem {
        String label = "";
        int thumbResId = -1;
        jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter filter;

        FilterItem() {
        }

        FilterItem(String label, int thumbResId, FilterUtils.FilterType filterType) {
            this.label = label;
            this.thumbResId = thumbResId;
            this.filter = FilterUtils.createFilter(getApplicationContext(), filterType);
        }

        public int getThumbResId() {
            return thumbResId;
        }

        public String getLabel() {
            return label;
        }

        /**
         * One item per FilterUtils.filterTypes entry, looked up by name: a type named X uses
         * string resource X and drawable thumb_filter_x. getIdentifier returns 0 for a missing
         * name, and getString then throws Resources.NotFoundException.
         */
        public ArrayList<FilterItem> loadFilters() {
            ArrayList<FilterItem> filters = new ArrayList<>();

            for (FilterUtils.FilterType filterType : FilterUtils.filterTypes) {
                String drawableName = "thumb_filter_" + filterType.name().toLowerCase();
                int nameResId = getResources().getIdentifier(filterType.name(), "string", "com.renmelor.petphotoeditor2");
                String label = getResources().getString(nameResId);
                int drawableResId = getResources().getIdentifier(drawableName, "drawable", "com.renmelor.petphotoeditor2");
                filters.add(new FilterItem(label, drawableResId, filterType));
            }

            return filters;
        }
    }

    /**
     * Shows each font name in its own typeface from assets/font and outlines the selected row. A
     * label click redraws only the old and new selected rows; applying the font to the text is
     * done separately by the dialog's touch listener.
     */
    public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {
        Context context;
        List<String> fontNames;
        private int selectedPosition = 0;

        FontAdapter(Context context, List<String> fontNames) {
            this.context = context;
            this.fontNames = fontNames;
        }

        @Override
        public int getItemCount() {
            return fontNames.size();
        }

        @Override
        public void onBindViewHolder(FontViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            holder.borderLayout.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
            String fontName = "font/" + fontNames.get(position);
            // A new Typeface is created from the asset on every bind.
            Typeface typeface = Typeface.createFromAsset(getAssets(), fontName);
            holder.fontLabel.setTypeface(typeface);
            holder.fontLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Notifying the old position before changing selectedPosition makes that row
                    // hide its border when it rebinds.
                    notifyItemChanged(selectedPosition);
                    selectedPosition = position;
                    notifyItemChanged(selectedPosition);
                }
            });
        }

        @Override
        public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_font, parent, false);
            return new FontViewHolder(itemView);
        }

        public class FontViewHolder extends RecyclerView.ViewHolder {
            TextView fontLabel;
            RelativeLayout borderLayout;

            public FontViewHolder(View itemView) {
                super(itemView);
                fontLabel = itemView.findViewById(R.id.textView);
                borderLayout = itemView.findViewById(R.id.border);
            }
        }
    }

    /**
     * Lets the user type text and choose font, style, size and colour; on OK the rendered
     * imglayout becomes a bitmap sticker over the preview.
     */
    private class TextDialog extends Dialog implements View.OnClickListener {
        DiscreteSeekBar sizeSeekBar;
        RecyclerView fontRecycler;
        TextView okButton;
        TextView cancelButton;
        EditText textInput;
        ImageView colorButton;
        ImageView boldButton;
        ImageView italicButton;
        ImageView boldItalicButton;
        ImageView normalButton;
        RelativeLayout imageLayout;
        Typeface currentTypeface;
        Activity hostActivity;

        private TextDialog(Activity activity) {
            super(activity);
            hostActivity = activity;
        }

        /**
         * Only the callback registered with "ok" changes anything, passing the selected colour to
         * setTextColor; the other two callbacks are empty.
         */
        private void showColorPicker() {
            c.b.a.k.b_2 colorPickerDialog =
                    c.b.a.k.b_2.n(EditPhotoActivity.this);
            colorPickerDialog.l("Choose color");
            colorPickerDialog.g(Color.WHITE);
            colorPickerDialog.m(c.b.a.c_2.c_3.CIRCLE);
            colorPickerDialog.c(12);
            colorPickerDialog.j(new c.b.a.e() {
                @Override
                public void a(int color) {
                }
            });
            colorPickerDialog.k("ok", new c.b.a.k.a_2() {
                @Override
                public void a(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                    setTextColor(selectedColor);
                }
            });
            colorPickerDialog.i("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            colorPickerDialog.b().show();
        }

        // Method to set the color of the text in the EditText
        private void setTextColor(int color) {
            textInput.setTextColor(color);
        }

        /**
         * Draws imglayout at its current size into a new ARGB_8888 bitmap, so the sticker shows
         * exactly what the layout displays. The layout must have a non-zero width and height,
         * since createBitmap throws otherwise.
         */
        private Bitmap captureTextBitmap(String textContent, float fontSize, int textColor, Typeface typeface) {
            Bitmap captureBitmap = Bitmap.createBitmap(imageLayout.getWidth(), imageLayout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(captureBitmap);
            imageLayout.layout(0, 0, imageLayout.getWidth(), imageLayout.getHeight());
            imageLayout.draw(canvas);
            return captureBitmap;
        }

        @Override
        public void onClick(View viewClicked) {
            int viewId = viewClicked.getId();
            if (viewId == R.id.llokbutton) {
                // Empty text only shows a message and keeps the dialog open.
                if (textInput.getText().toString().equals("")) {
                    Toast.makeText(hostActivity, "Please write text.", Toast.LENGTH_SHORT).show();
                } else {
                    // Hides the cursor, selection and error before the capture so they are not
                    // drawn into the bitmap.
                    textInput.setCursorVisible(false);
                    textInput.setSelectAllOnFocus(false);
                    textInput.setError(null);
                    textInput.setSelected(false);
                    textInput.clearComposingText();
                    addBitmapSticker(captureTextBitmap(
                            textInput.getText().toString(),
                            textInput.getTextSize(),
                            textInput.getCurrentTextColor(),
                            textInput.getTypeface()));
                    dismiss();
                }
            } else if (viewId == R.id.llcancelbutton) {
                dismiss();
            } else if (viewId == R.id.imgtextcolor) {
                showColorPicker();
            } else if (viewId == R.id.textstypebold) {
                // currentTypeface stays null until a font is picked; TextView then falls back to
                // the default typeface in the requested style.
                textInput.setTypeface(currentTypeface, Typeface.BOLD);
            } else if (viewId == R.id.textstypeitalik) {
                textInput.setTypeface(currentTypeface, Typeface.ITALIC);
            } else if (viewId == R.id.textstypebolditalik) {
                textInput.setTypeface(currentTypeface, Typeface.BOLD_ITALIC);
            } else if (viewId == R.id.textstypenormal) {
                textInput.setTypeface(currentTypeface, Typeface.NORMAL);
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.popupdialogtext);
            // Font names come from R.array.fontcategory, each naming a file under assets/font.
            List<String> fontNames = Arrays.asList(
                    EditPhotoActivity.this.getResources().getStringArray(R.array.fontcategory)
            );
            imageLayout = this.findViewById(R.id.imglayout);
            okButton = this.findViewById(R.id.llokbutton);
            textInput = this.findViewById(R.id.tatootext);
            colorButton = this.findViewById(R.id.imgtextcolor);
            cancelButton = this.findViewById(R.id.llcancelbutton);
            boldButton = this.findViewById(R.id.textstypebold);
            italicButton = this.findViewById(R.id.textstypeitalik);
            boldItalicButton = this.findViewById(R.id.textstypebolditalik);
            normalButton = this.findViewById(R.id.textstypenormal);
            fontRecycler = this.findViewById(R.id.recyclerFont);
            fontRecycler.setLayoutManager(new LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false));
            textInput.setShadowLayer(1.0F, 2.0F, 2.0F, ContextCompat.getColor(hostActivity, R.color.textColorPrimary));
            FontAdapter fontAdapter = new FontAdapter(hostActivity, fontNames);
            fontRecycler.setAdapter(fontAdapter);
            // Tapping a font row sets currentTypeface, which the style buttons then reuse.
            fontRecycler.addOnItemTouchListener(new RecyclerItemTouchListener(EditPhotoActivity.this, fontRecycler, new RecyclerItemTouchListener.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    currentTypeface = Typeface.createFromAsset(EditPhotoActivity.this.getAssets(), "font/" + fontNames.get(position));
                    textInput.setTypeface(currentTypeface);
                }

                @Override
                public void onItemLongClick(View view, int position) {
                }
            }));
            okButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            colorButton.setOnClickListener(this);
            boldButton.setOnClickListener(this);
            italicButton.setOnClickListener(this);
            boldItalicButton.setOnClickListener(this);
            normalButton.setOnClickListener(this);
            sizeSeekBar = this.findViewById(R.id.seekbarbrightness);
            // Set before the listener is attached, so it does not change the text size; the
            // layout's own size holds until the bar is moved.
            sizeSeekBar.setProgress(25);
            sizeSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
                    // Progress is used directly as a text size in scaled pixels.
                    textInput.setTextSize(progress);
                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                }
            });
        }
    }

    private class BackgroundItem {
        int thumbResId = -1;
        int backgroundResId = -1;
        BackgroundItem() {}
        BackgroundItem(int backgroundResId, int thumbResId) {
            this.backgroundResId = backgroundResId;
            this.thumbResId = thumbResId;
        }

        public int getThumbResId() {
            return thumbResId;
        }

        /**
         * Seventeen entries: "none" at position 0 and "add" last, which the tab listener treats as
         * no background and as the picker. Each name X maps to drawables thumb_bg_X and bg_X; a
         * missing drawable gives id 0.
         */
        public ArrayList<BackgroundItem> loadBackgrounds() {
            String[] backgroundNames = new String[]{"none", "space", "club", "disco", "island", "rainbow", "library", "car", "gothic", "boxes", "food", "tree", "grass", "sky", "ballons", "heart", "add"};
            ArrayList<BackgroundItem> itemList = new ArrayList<>();
            for (String bgName : backgroundNames) {
                String drawableName = "thumb_bg_" + bgName;
                int thumbResId = getResources().getIdentifier(drawableName, "drawable", "com.renmelor.petphotoeditor2");
                drawableName = "bg_" + bgName;
                int bgResId = getResources().getIdentifier(drawableName, "drawable", "com.renmelor.petphotoeditor2");
                itemList.add(new BackgroundItem(bgResId, thumbResId));
            }

            return itemList;
        }
    }
}
