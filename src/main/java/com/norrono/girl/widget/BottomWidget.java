/*
 * Bottom action bar for report, collect, like, share and download, built by inflating a layout
 * into this LinearLayout. The constructor loads the icon font from assets, finds every child view
 * in initView, and then sets the font on the text glyphs in initData, which depends on initView
 * having run first. The widget attaches no behavior; callers fetch the row containers and image
 * views through the getters to add listeners and update state.
 */
package com.norrono.girl.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvetec.girl.R;

/**
 * @describe 底部栏组件
 */
public class BottomWidget extends LinearLayout{

    private Typeface iconfont;
    private TextView reportFont;
    private ImageView collectFont;
    private TextView collectText;
    private ImageView heartImage;
    private TextView shareFont;
    private TextView downloadFont;
    private LinearLayout report;
    private LinearLayout collect;
    private LinearLayout heart;
    private LinearLayout share;
    private LinearLayout download;

    public BottomWidget(Context context) {
        this(context,null);
    }

    public BottomWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflated with attachToRoot true so the children sit under this view and the lookups in
        // initView find them.
        LayoutInflater.from(context).inflate(R.layout.bottom_operate, this,true);

        // A new Typeface is created from the asset path given by the typeInfo string resource each
        // time a widget is constructed.
        iconfont = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.typeInfo));
        initView();
        initData();
    }

    private void initView() {
        // The casts must match the view types declared in the layout, or construction throws
        // ClassCastException.
        reportFont = (TextView) findViewById(R.id.tv_jubao);
        collectFont = (ImageView) findViewById(R.id.tv_collect);
        collectText = (TextView) findViewById(R.id.text_collect);
        heartImage = (ImageView) findViewById(R.id.iv_heart);
        shareFont = (TextView) findViewById(R.id.tv_share);
        downloadFont = (TextView) findViewById(R.id.tv_download);

        report = (LinearLayout) findViewById(R.id.ll_jubao);
        collect = (LinearLayout) findViewById(R.id.ll_collect);
        heart = (LinearLayout) findViewById(R.id.ll_heart);
        share = (LinearLayout) findViewById(R.id.ll_share);
        download = (LinearLayout) findViewById(R.id.ll_download);
    }

    /**
     * Applies the icon font only to the report, share and download text glyphs; collect and heart
     * are ImageViews.
     */
    private void initData() {
        reportFont.setTypeface(iconfont);
        shareFont.setTypeface(iconfont);
        downloadFont.setTypeface(iconfont);
    }

    public ImageView getCollectFont() {
        return collectFont;
    }

    public ImageView getHeartImage() {
        return heartImage;
    }

    public LinearLayout getReport() {
        return report;
    }

    /**
     * Row containers are exposed so listeners can be set on the whole clickable row.
     */
    public LinearLayout getCollect() {
        return collect;
    }

    public LinearLayout getHeart() {
        return heart;
    }

    public LinearLayout getShare() {
        return share;
    }

    public LinearLayout getDownload() {
        return download;
    }

    public Typeface getIconfont() {
        return iconfont;
    }

    public TextView getCollectText() {
        return collectText;
    }
}
