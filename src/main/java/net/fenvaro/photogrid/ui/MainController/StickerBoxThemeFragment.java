/*
 * Shows the stickers of R.array.editer_stickers in a row and adds one to the area per tap through
 * the listener. Sticker views carry their resource id as an Integer tag, which onClick uses to
 * tell them from the cancel and apply buttons. Cancel and apply report the choice and remove the
 * fragment.
 */
package net.fenvaro.photogrid.ui.MainController;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.fenvaro.photogrid.R;
import net.fenvaro.photogrid.ui.StickerDrawable;

/**
 * The sticker box: a tap on a sticker adds it; cancel drops what was added, OK keeps it.
 */
public class StickerBoxThemeFragment extends Fragment implements View.OnClickListener {

	public interface OnStickerAddListener {
		void onStickerAdd(StickerDrawable stickerDrawable);

		void onStickerApply(boolean isApply);
	}

	private OnStickerAddListener mListener;

	public static StickerBoxThemeFragment newInstance(OnStickerAddListener listener) {
		StickerBoxThemeFragment fragment = new StickerBoxThemeFragment();
		fragment.mListener = listener;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sticker_box, container, false);
		LinearLayout list = (LinearLayout) view.findViewById(R.id.sticker_list);
		TypedArray stickers = getResources().obtainTypedArray(R.array.editer_stickers);
		// Each sticker is a 56dp square with an eighth of that as padding: at density 3.0, 168px
		// with 21px padding.
		int size = (int) (56 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < stickers.length(); i++) {
			ImageView sticker = new ImageView(getActivity());
			sticker.setImageResource(stickers.getResourceId(i, 0));
			// The tag is the resource id onClick decodes into a new sticker.
			sticker.setTag(stickers.getResourceId(i, 0));
			sticker.setPadding(size / 8, size / 8, size / 8, size / 8);
			sticker.setOnClickListener(this);
			list.addView(sticker, size, size);
		}
		stickers.recycle();
		view.findViewById(R.id.sticker_cancel).setOnClickListener(this);
		view.findViewById(R.id.sticker_apply).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Only sticker views carry an Integer tag; cancel and apply go to the else branch.
		if (v.getTag() instanceof Integer) {
			// Each tap decodes a new drawable, so tapping one sticker twice adds two stickers.
			mListener.onStickerAdd(new StickerDrawable(getActivity(), (Integer) v.getTag()));
		} else {
			// True only for the apply button.
			mListener.onStickerApply(v.getId() == R.id.sticker_apply);
			getFragmentManager().beginTransaction().remove(this).commit();
		}
	}
}
