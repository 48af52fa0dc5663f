/*
 * Forwards each tap on the single-cell bar to the listener given to newInstance. onCreateView
 * hooks every button in BUTTONS to this fragment, and onClick maps the view id to one listener
 * call. Cancel and apply are the only buttons that also close the bar: they report whether to keep
 * the changes, then remove the fragment.
 */
package net.fenvaro.photogrid.ui.MainController;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.fenvaro.photogrid.R;

/**
 * The buttons that move, turn, zoom, mirror, swap or filter the selected cell's image.
 */
public class SingleControllerFragment extends Fragment implements View.OnClickListener {

	public interface OnSingleControlListener {
		void onSingleControllerReturn(boolean apply);

		void onSingleFilter();

		void onSingleRotateNinetyDegrees();

		void onSingleHorizontal();

		void onSingleSwap();

		void onSingleZoomIn();

		void onSingleZoomOut();

		void onSingleLeft();

		void onSingleRight();

		void onSingleUp();

		void onSingleDown();

		void onSingleRotateTenDegrees();

		void onSingleRotateNTenDegrees();
	}

	/**
	 * Each id must exist in fragment_single_controller, since each is given this fragment as its
	 * click listener.
	 */
	private static final int[] BUTTONS = { R.id.single_cancel, R.id.single_filter, R.id.single_rotate,
			R.id.single_mirror, R.id.single_swap, R.id.single_zoom_in, R.id.single_zoom_out,
			R.id.single_left, R.id.single_right, R.id.single_up, R.id.single_down,
			R.id.single_rotate_cw, R.id.single_rotate_ccw, R.id.single_apply };

	private OnSingleControlListener mListener;

	/**
	 * The listener is kept only in this field, not in the fragment's arguments.
	 */
	public static SingleControllerFragment newInstance(OnSingleControlListener listener) {
		SingleControllerFragment fragment = new SingleControllerFragment();
		fragment.mListener = listener;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_single_controller, container, false);
		for (int id : BUTTONS)
			view.findViewById(id).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.single_cancel:
		case R.id.single_apply:
			// True only for the apply button.
			mListener.onSingleControllerReturn(v.getId() == R.id.single_apply);
			// MainController's lifecycle callback pops the back stack entry this removal leaves.
			getFragmentManager().beginTransaction().remove(this).commit();
			break;
		case R.id.single_filter:
			mListener.onSingleFilter();
			break;
		case R.id.single_rotate:
			mListener.onSingleRotateNinetyDegrees();
			break;
		case R.id.single_mirror:
			mListener.onSingleHorizontal();
			break;
		case R.id.single_swap:
			mListener.onSingleSwap();
			break;
		case R.id.single_zoom_in:
			mListener.onSingleZoomIn();
			break;
		case R.id.single_zoom_out:
			mListener.onSingleZoomOut();
			break;
		case R.id.single_left:
			mListener.onSingleLeft();
			break;
		case R.id.single_right:
			mListener.onSingleRight();
			break;
		case R.id.single_up:
			mListener.onSingleUp();
			break;
		case R.id.single_down:
			mListener.onSingleDown();
			break;
		case R.id.single_rotate_cw:
			// The clockwise button calls onSingleRotateTenDegrees and the counter-clockwise one
			// onSingleRotateNTenDegrees.
			mListener.onSingleRotateTenDegrees();
			break;
		case R.id.single_rotate_ccw:
			mListener.onSingleRotateNTenDegrees();
			break;
		}
	}
}
