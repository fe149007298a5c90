/*
 * Search bar that inflates its layout, gives the tv_select glyph the icon font, and can replace
 * the action label's text from the search_clickText XML attribute. Tapping the label closes the
 * hosting screen. The edit field and the label are exposed through getters, so the host can read
 * the query or replace the click handling.
 */
package com.norrono.girl.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvetec.girl.R;

/**
 * @describe 关键词搜索View
 */
public class SearchMenuView extends LinearLayout{

    private EditText mSelectEdit;
    private TextView mClickText;

    public SearchMenuView(Context context) {
        this(context,null);
    }

    public SearchMenuView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.search_menu_view,this,true);
        Typeface confont = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.typeInfo));
        TextView mSelect = (TextView)findViewById(R.id.tv_select);
        mSelect.setTypeface(confont);
        // The styled attributes must be read before the recycle call below, because a TypedArray
        // must not be used after it is recycled.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SearchMenuView);
        mSelectEdit = (EditText) findViewById(R.id.et_search);
        mClickText = (TextView) findViewById(R.id.tv_search);
        // A null or empty value keeps the layout's own text.
        CharSequence clickText = array.getText(R.styleable.SearchMenuView_search_clickText);
        if(!TextUtils.isEmpty(clickText)){
            mClickText.setText(clickText);
        }
        array.recycle();
        // The click casts the construction Context to Activity, so the view must be inflated with
        // an Activity context; otherwise tapping throws ClassCastException.
        mClickText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)context).finish();
            }
        });//end setOnClickListener
    }

    public EditText getmSelectEdit() {
        return mSelectEdit;
    }

    public TextView getmClickText() {
        return mClickText;
    }
}
