package com.norrono.girl.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * The channel tab bar. Each edge shade shows only while the tabs can still scroll towards that
 * side.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {
	private ImageView leftImage;
	private ImageView rightImage;

	public ColumnHorizontalScrollView(Context context) {
		super(context);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only the shades are kept: whether more tabs lie beyond an edge is read from this view's own
	 * scroll range, which already reflects the content, the screen width and the views beside it.
	 */
	public void setParam(Activity activity, int screenWidth, LinearLayout content, ImageView shadeLeft,
			ImageView shadeRight, LinearLayout pullDown, RelativeLayout column) {
		this.leftImage = shadeLeft;
		this.rightImage = shadeRight;
		updateShade();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateShade();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updateShade();
	}

	private void updateShade() {
		if (leftImage == null || rightImage == null) {
			return;
		}
		leftImage.setVisibility(canScrollHorizontally(-1) ? View.VISIBLE : View.GONE);
		rightImage.setVisibility(canScrollHorizontally(1) ? View.VISIBLE : View.GONE);
	}
}
