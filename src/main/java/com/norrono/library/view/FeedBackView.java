/*
 * Compound view that inflates the feedback layout into itself as a vertical column and keeps the
 * two input fields from it. Callers read or fill the feedback text and the contact details through
 * the two getters.
 */
package com.norrono.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norrono.library.R;

/**
 * 意见反馈：反馈内容与联系方式两个输入框
 */
public class FeedBackView extends LinearLayout {
    private EditText mFeedBackEdit;
    private EditText mContactEdit;

    /**
     * Only this attribute constructor exists, so the view is created by layout inflation.
     */
    public FeedBackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.feedback_view, this);
        mFeedBackEdit = (EditText) findViewById(R.id.id_feedbackEdit);
        mContactEdit = (EditText) findViewById(R.id.id_contactEdit);
    }

    public EditText getmFeedBackEdit() {
        return mFeedBackEdit;
    }

    public EditText getmContactEdit() {
        return mContactEdit;
    }
}
