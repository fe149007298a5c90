/*
 * Compound row that inflates its layout into itself and sets the label from the leftText XML
 * attribute. The TypedArray is recycled right after that single read; if the attribute is absent,
 * getString returns null.
 */
package com.norrono.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrono.library.R;

/**
 * 设置项：显示 leftText 属性的文字
 */
public class SettingItemView extends LinearLayout {

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.setting_item_view, this);
        TextView leftView = (TextView) findViewById(R.id.id_left_view);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView);
        leftView.setText(a.getString(R.styleable.SettingItemView_leftText));
        a.recycle();
    }
}
