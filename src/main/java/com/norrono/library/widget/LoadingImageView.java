/*
 * Three-dot loading indicator driven by a repeating Runnable on a Handler: every 200 ms one dot is
 * fully opaque and the other two are dimmed. startTimerTask shows the view and starts the cycle,
 * and cancelTimerTask stops it, hides the view and drops the target. With a target set by
 * startImgTask, each step first checks the image and cancels itself once a Glide result is
 * showing.
 */
package com.norrono.library.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.norrono.library.R;

/**
 * 加载标记：三个圆点轮流高亮。startImgTask 时一直显示到图片控件有了图片。
 */
public class LoadingImageView extends LinearLayout {
    /**
     * Delay between steps, in milliseconds.
     */
    private static final int STEP = 200;
    /**
     * Bound to the looper of the thread that builds the view, so the steps run there.
     */
    private final Handler mHandler = new Handler();
    private final ImageView[] mDots = new ImageView[3];
    private int mIndex;
    private ImageView mTarget;

    private final Runnable mStepTask = new Runnable() {
        @Override
        public void run() {
            if (mTarget != null && hasPicture(mTarget)) {
                cancelTimerTask();
                return;
            }
            // The index advances before drawing, so the first step after a start lights the dot
            // after the last one lit: from 0 it goes 1, 2, 0.
            mIndex = (mIndex + 1) % mDots.length;
            for (int i = 0; i < mDots.length; i++) {
                mDots[i].setAlpha(i == mIndex ? 1f : 0.3f);
            }
            mHandler.postDelayed(this, STEP);
        }
    };

    public LoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.loading_image_view, this);
        mDots[0] = (ImageView) findViewById(R.id.id_loadingImg1);
        mDots[1] = (ImageView) findViewById(R.id.id_loadingImg2);
        mDots[2] = (ImageView) findViewById(R.id.id_loadingImg3);
        setVisibility(GONE);
    }

    public void startTimerTask() {
        // Removing pending steps first keeps repeated calls from running two cycles at double
        // speed.
        mHandler.removeCallbacks(mStepTask);
        setVisibility(VISIBLE);
        mHandler.post(mStepTask);
    }

    public void cancelTimerTask() {
        mHandler.removeCallbacks(mStepTask);
        mTarget = null;
        setVisibility(GONE);
    }

    /**
     * 显示到 imageView 有了 Glide 加载的图片为止（占位图不算）
     */
    public void startImgTask(ImageView imageView) {
        mTarget = imageView;
        startTimerTask();
    }

    private static boolean hasPicture(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        // Glide 的结果是 GlideDrawable，淡入时包在 TransitionDrawable 里
        return drawable instanceof GlideDrawable || drawable instanceof TransitionDrawable;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only stops the stepping; the visibility and the target are left as they are.
        mHandler.removeCallbacks(mStepTask);
        super.onDetachedFromWindow();
    }
}
