/*
 * The same empty initView, initData and initEvent hooks for fragments; subclasses call them
 * themselves.
 */
package com.norrono.library.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    protected void initView() {
    }

    protected void initData() {
    }

    protected void initEvent() {
    }
}
