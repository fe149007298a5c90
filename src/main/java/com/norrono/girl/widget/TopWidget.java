/*
 * Top bar of the main screen, inflated into a RelativeLayout, that exposes the settings text, the
 * search field and the select text through getters. It attaches no listeners, so the host wires
 * all behavior.
 */
package com.norrono.girl.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvetec.girl.R;

/**
 * @describe 主界面 顶部栏组合控件  公用
 */
public class TopWidget extends RelativeLayout{
    private Context mContext;
    private TextView setting;//设置
    private EditText search;//搜索
    private TextView select;


    public TopWidget(Context context) {
        this(context, null);
    }

    public TopWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with attachToRoot true so the children hang directly under this view and the
        // lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.top_menu, this,true);
        setting = (TextView)findViewById(R.id.tv_setting);
        search = (EditText) findViewById(R.id.et_search);
        select = (TextView) findViewById(R.id.tv_select);
        mContext = context;
    }

    public TextView getSetting() {
        return setting;
    }

    public EditText getSearch() {
        return search;
    }

    public TextView getSelect() {
        return select;
    }
}
