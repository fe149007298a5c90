/*
 * Title bar whose back glyph, drawn in the icon font, finishes the hosting Activity. The title and
 * commit texts come from the titleText and commitText XML attributes, and the commit button is
 * shown when commitVisible is true. getmCommit lets the host attach its own action to that button.
 */
package com.norrono.girl.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvetec.girl.R;

/**
 * @describe 标题栏组件
 */
public class TitleMenuView extends LinearLayout {
    private TextView mCommit;
    public TitleMenuView(Context context) {
        this(context,null);
    }

    public TitleMenuView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.title_menu_view,this,true);
        TextView back = (TextView)findViewById(R.id.id_back);
        TextView title = (TextView)findViewById(R.id.id_title);
        mCommit = (TextView)findViewById(R.id.id_commit);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context must be an Activity; any other Context makes the cast throw
                // ClassCastException.
                if (context != null) {
                    ((Activity)context).finish();
                }
            }
        });
        Typeface conFont = Typeface.createFromAsset(context.getAssets(),context.getString(R.string.typeInfo));
        back.setTypeface(conFont);
        // All attributes are read before recycle at the end of this block, since the TypedArray
        // cannot be used after that.
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.TitleMenuView);
        // A null text keeps the layout's text.
        CharSequence titleText = a.getText(R.styleable.TitleMenuView_titleText);
        if(titleText!=null){
            title.setText(titleText);
        }
        CharSequence commitText = a.getText(R.styleable.TitleMenuView_commitText);
        if(commitText!= null){
            mCommit.setText(commitText);
        }
        // Defaults to false; a false value leaves the layout's own visibility unchanged rather
        // than hiding the button.
        boolean commitVisible = a.getBoolean(R.styleable.TitleMenuView_commitVisible,false);
        a.recycle();
        if(commitVisible)
            mCommit.setVisibility(VISIBLE);
    }

    public TextView getmCommit() {
        return mCommit;
    }

}
