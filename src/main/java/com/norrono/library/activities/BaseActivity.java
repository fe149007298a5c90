/*
 * Empty hooks and an empty click handler for subclasses. Nothing here calls initView, initData or
 * initEvent, so each subclass invokes them itself.
 */
package com.norrono.library.activities;

import android.support.v4.app.FragmentActivity;
import android.view.View;

public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    protected void initView() {
    }

    protected void initData() {
    }

    protected void initEvent() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
