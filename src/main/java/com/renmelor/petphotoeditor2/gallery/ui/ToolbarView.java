/*
 * A horizontal bar built in code. Each newButton call appends a 48 dp square icon, so child order
 * follows call order: the back button, then a title column that takes the free width, then the
 * action button if setupMenu is called. Clicks go to the back and action listeners, and nothing
 * happens while a listener is unset.
 */
package com.renmelor.petphotoeditor2.gallery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmelor.petphotoeditor2.R;

/**
 * The top bar: a back button, a title with a subtitle under it and, after setupMenu, an action
 * button.
 */
public class ToolbarView extends LinearLayout {
    private final TextView titleView;
    private final TextView subtitleView;
    private ToolbarBackListener backListener;
    private ToolbarActionListener actionListener;

    public ToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout defaults to horizontal, so children line up left to right in the order they
        // are added.
        setGravity(Gravity.CENTER_VERTICAL);
        ImageView backButton = newButton(R.drawable.ic_back);
        backButton.setOnClickListener(v -> {
            if (backListener != null) {
                backListener.onBackClicked();
            }
        });
        LinearLayout titles = new LinearLayout(context);
        titles.setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTextColor(getResources().getColor(R.color.textColorPrimary, null));
        subtitleView = new TextView(context);
        titles.addView(titleView);
        titles.addView(subtitleView);
        // Width 0 with weight 1 lets the titles take whatever width the buttons leave.
        addView(titles, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    private ImageView newButton(int iconResId) {
        ImageView button = new ImageView(getContext());
        button.setImageResource(iconResId);
        // 48 dp, for example 144 px at density 3; a quarter of that as padding on each side leaves
        // a 24 dp icon.
        int size = Math.round(48 * getResources().getDisplayMetrics().density);
        button.setPadding(size / 4, size / 4, size / 4, size / 4);
        // Adds the button to the bar itself, so it lands after everything added before it.
        addView(button, new LayoutParams(size, size));
        return button;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
        // The subtitle must not be null; an empty one is hidden so the title is centred vertically
        // on its own.
        subtitleView.setVisibility(subtitle.isEmpty() ? GONE : VISIBLE);
    }

    /**
     * Adds the action button at the end of the bar.
     */
    public void setupMenu() {
        // Call it once; each call appends another button.
        newButton(R.drawable.ic_action).setOnClickListener(v -> {
            if (actionListener != null) {
                // Fires onBackActionClicked, the action listener's only method.
                actionListener.onBackActionClicked();
            }
        });
    }

    public void setToolbarBackListener(ToolbarBackListener listener) {
        backListener = listener;
    }

    public void setToolbarActionListener(ToolbarActionListener listener) {
        actionListener = listener;
    }

    public interface ToolbarBackListener {
        void onBackClicked();
    }

    public interface ToolbarActionListener {
        void onBackActionClicked();
    }
}
