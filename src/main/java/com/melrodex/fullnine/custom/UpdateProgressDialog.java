/*
 * Builds a download progress dialog in code: a padded vertical LinearLayout with a rounded,
 * stroked background holds a ProgressBar over a message TextView. Builder collects colors and
 * sizes in dp, and the private constructor scales them by display density. showProgress is the
 * update path; it sets the bar and text and shows the dialog on its first call, so callers never
 * need show().
 */
package com.melrodex.fullnine.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrodex.fullnine.R;

// 下载进度对话框，样式0为水平进度条，尺寸单位为dp
public class UpdateProgressDialog extends Dialog {
    private ProgressBar mProgressBar;
    private TextView mTvMessage;

    private UpdateProgressDialog(Builder builder) {
        super(builder.mContext, R.style.DialogTheme);
        Context context = builder.mContext;
        // Factor from dp to pixels; e.g. 16 dp padding at density 2.0 becomes 32 px.
        float dp = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * dp);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable viewBackground = shape(builder.mBackgroundViewColor, builder.mCornerRadius * dp);
        viewBackground.setStroke((int) (builder.mStrokeWidth * dp), builder.mStrokeColor);
        layout.setBackground(viewBackground);

        // Any style other than 0 picks the round style, yet the layered drawable and max are still
        // applied.
        mProgressBar = new ProgressBar(context, null, builder.mStyle == 0
                ? android.R.attr.progressBarStyleHorizontal : android.R.attr.progressBarStyle);
        float radius = builder.mProgressCornerRadius * dp;
        // Layer 0 is the track; layer 1 is the fill, clipped horizontally from the start so only
        // progress/max of its width shows, e.g. half at 50.
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{shape(builder.mProgressbarBackgroundColor, radius),
                new ClipDrawable(shape(builder.mProgressColor, radius), Gravity.START, ClipDrawable.HORIZONTAL)});
        // ProgressBar finds the track and fill layers by these standard ids when it sets the
        // progress level.
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.progress);
        mProgressBar.setProgressDrawable(drawable);
        // 100 matches the whole percentages DownLoadManager passes in.
        mProgressBar.setMax(100);
        // Height comes only from the builder; left unset it is 0 px.
        layout.addView(mProgressBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (builder.mHorizontalProgressBarHeight * dp)));

        mTvMessage = new TextView(context);
        mTvMessage.setTextColor(builder.mTextColor);
        mTvMessage.setPadding(0, padding / 2, 0, 0);
        layout.addView(mTvMessage);

        // Content width is fixed at 280 dp, and its height wraps the bar and text.
        setContentView(layout, new ViewGroup.LayoutParams((int) (280 * dp), ViewGroup.LayoutParams.WRAP_CONTENT));
        getWindow().setBackgroundDrawable(new ColorDrawable(builder.mBackgroundWindowColor));
    }

    private static GradientDrawable shape(int color, float cornerRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(cornerRadius);
        return drawable;
    }

    /**
     * Touches views, so it must run on the main thread; DownLoadManager posts each call there.
     */
    public void showProgress(int progress, String message) {
        mProgressBar.setProgress(progress);
        mTvMessage.setText(message);
        if (!isShowing()) {
            show();
        }
    }

    /**
     * Unset fields keep Java defaults, 0 for every color and size and style 0, the horizontal bar;
     * the builder has no fallback values.
     */
    public static class Builder {
        private Context mContext;
        private int mStyle;
        private int mBackgroundWindowColor;
        private int mBackgroundViewColor;
        private int mTextColor;
        private int mStrokeColor;
        private float mStrokeWidth;
        private float mCornerRadius;
        private int mProgressbarBackgroundColor;
        private int mProgressColor;
        private float mProgressCornerRadius;
        private int mHorizontalProgressBarHeight;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setStyle(int style) { mStyle = style; return this; }
        public Builder setBackgroundWindowColor(int color) { mBackgroundWindowColor = color; return this; }
        public Builder setBackgroundViewColor(int color) { mBackgroundViewColor = color; return this; }
        public Builder setTextColor(int color) { mTextColor = color; return this; }
        public Builder setStrokeColor(int color) { mStrokeColor = color; return this; }
        public Builder setStrokeWidth(float width) { mStrokeWidth = width; return this; }
        public Builder setCornerRadius(float radius) { mCornerRadius = radius; return this; }
        public Builder setProgressbarBackgroundColor(int color) { mProgressbarBackgroundColor = color; return this; }
        public Builder setProgressColor(int color) { mProgressColor = color; return this; }
        public Builder setProgressCornerRadius(float radius) { mProgressCornerRadius = radius; return this; }
        public Builder setHorizontalProgressBarHeight(int height) { mHorizontalProgressBarHeight = height; return this; }

        public UpdateProgressDialog build() {
            return new UpdateProgressDialog(this);
        }
    }
}
