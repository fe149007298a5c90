/*
 * Inflates the collect dialog and forwards clicks on its cancel and confirm views to one listener,
 * which tells them apart by the view's id.
 */
package com.norrono.girl.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.elvetec.girl.R;

/**
 * Confirmation dialog of the collection screen; its cancel and confirm clicks go to the listener.
 */
public class CollectDialog extends Dialog implements View.OnClickListener {
	private LeaveMyDialogListener listener;

	public interface LeaveMyDialogListener {
		void onClick(View v);
	}

	public CollectDialog(Context context, int theme, LeaveMyDialogListener listener) {
		super(context, theme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect_dialog);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
		findViewById(R.id.tv_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The dialog does not dismiss itself here; closing it is left to the listener.
		listener.onClick(v);
	}
}
