package net.fenvaro.photogrid.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import net.fenvaro.photogrid.R;

/**
 * The "saving" dialog shown while a collage is written.
 */
public class ProgressDialog extends Dialog {

	public ProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.progress_dialog);
	}
}
