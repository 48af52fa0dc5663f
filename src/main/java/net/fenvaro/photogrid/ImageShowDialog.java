/*
 * Shows one image in a fixed-size dialog with a cancel button and a share button. The URI travels
 * in the fragment arguments from getInstance to onCreate, onCreateDialog builds the window and
 * loads the image with Glide, and onClick either sends the URI to a share intent or dismisses the
 * dialog.
 */
package net.fenvaro.photogrid;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class ImageShowDialog extends DialogFragment implements View.OnClickListener {
	private static final String KEY_IMAGE_PATH = "imagePath";
	private ImageButton cancelButton;
	private TextView shareButton;
	private ImageView image;
	private Uri imageUri;
	private View container;

	/**
	 * 获取ImageShowDialog的实例
	 */
	public static ImageShowDialog getInstance(Uri imageUri) {
		ImageShowDialog imageShow = new ImageShowDialog();
		Bundle bundle = new Bundle();
		// Keeping the URI in the arguments lets it survive the fragment being recreated, since
		// onCreate reads it from there.
		bundle.putParcelable(KEY_IMAGE_PATH, imageUri);
		imageShow.setArguments(bundle);
		return imageShow;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, R.style.HomeImageDialog);
		imageUri = getArguments()
				.getParcelable(KEY_IMAGE_PATH);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Only the cancel button closes the dialog; touches outside are ignored.
		dialog.setCanceledOnTouchOutside(false);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		Resources res = getActivity().getResources();

		// 设置窗口属性
		Window win = dialog.getWindow();
		WindowManager.LayoutParams windowLP = new WindowManager.LayoutParams();
		// The x and y offsets and the width and height from the dimension resources all take
		// effect together through setAttributes.
		windowLP.x = 20;
		windowLP.y = 80;
		windowLP.width = res
				.getDimensionPixelSize(R.dimen.image_show_dialog_width);
		windowLP.height = res
				.getDimensionPixelSize(R.dimen.image_show_dialog_height);

		win.setAttributes(windowLP);

		container = inflater.inflate(
				R.layout.home_image_show_dialog, null);

		// The content view is sized from the same two dimension resources as the window.
		int w = (int) getResources().getDimension(
				R.dimen.image_show_dialog_width);
		int h = (int) getResources().getDimension(
				R.dimen.image_show_dialog_height);

		android.view.ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(w, h);
		dialog.addContentView(container, param);

		cancelButton = (ImageButton) container
				.findViewById(R.id.image_show_cancel);

		shareButton = (TextView) container
				.findViewById(R.id.image_show_share);

		image = (ImageView) container
				.findViewById(R.id.image_show_image);
		Glide.with(getActivity()).load(imageUri).into(image);

		cancelButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		return dialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_show_share:
			Intent intent = new Intent(Intent.ACTION_SEND);
			String filetype = getActivity().getContentResolver().getType(imageUri);
			intent.setType(filetype);
			intent.setDataAndType(imageUri, filetype != null ? filetype : "image/*");
			intent.putExtra(Intent.EXTRA_STREAM, imageUri);
			startActivity(intent);
			break;
		case R.id.image_show_cancel:
			dismiss();
			break;
		}
	}

}
