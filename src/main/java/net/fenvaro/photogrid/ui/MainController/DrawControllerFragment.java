/*
 * Builds the drawing bar and forwards each of its controls to the listener given to newInstance.
 * onCreateView fills the colour row, hooks the stroke seek bar and every button to this fragment,
 * starts in paint mode and hands the listener the undo and redo buttons. onClick tells colour
 * swatches from buttons by their Integer tag, then switches on the view id. Cancel and apply
 * report to the listener and then remove the fragment.
 */
package net.fenvaro.photogrid.ui.MainController;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import net.fenvaro.photogrid.R;

/**
 * The drawing bar: colour, stroke width, paint or eraser, undo, redo, clean, and finishing.
 */
public class DrawControllerFragment extends Fragment implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {

	/**
	 * The mode sent to the listener on each paint or eraser tap, and once as PAINT when the view
	 * is built.
	 */
	public enum DRAW_MODE {
		PAINT, ERASER
	}

	public interface OnDrawControllerChangedListener {
		void onDrawColorPicked(int color);

		void onDrawModeChanged(DRAW_MODE mode);

		void onDrawStrokePicked(float stroke);

		void setDrawRegrestButton(ImageButton undoButton, ImageButton redoButton);

		void onDrawClean();

		void onDrawUndo();

		void onDrawRedo();

		/**
		 * True for the apply button, false for cancel.
		 */
		void onDrawFinsh(boolean isApply);
	}

	/**
	 * Each id gets this fragment as its click listener, so each must exist in
	 * fragment_draw_controller.
	 */
	private static final int[] BUTTONS = { R.id.draw_cancel, R.id.draw_paint, R.id.draw_eraser,
			R.id.draw_undo, R.id.draw_redo, R.id.draw_clean, R.id.draw_apply };

	private OnDrawControllerChangedListener mListener;
	private View mPaint;
	private View mEraser;

	/**
	 * The listener lives only in this field; it is not put in the fragment's arguments.
	 */
	public static DrawControllerFragment newInstance(OnDrawControllerChangedListener listener) {
		DrawControllerFragment fragment = new DrawControllerFragment();
		fragment.mListener = listener;
		return fragment;
	}

	/**
	 * Fills a row with one swatch per colour of R.array.editer_colors; a swatch's tag is its colour.
	 */
	static void addColorSwatches(LinearLayout row, View.OnClickListener listener) {
		TypedArray colors = row.getResources().obtainTypedArray(R.array.editer_colors);
		// Swatches are 36dp squares: at density 2.0 that is 72px, with 72 / 6 = 12px of margin on
		// every side.
		int size = (int) (36 * row.getResources().getDisplayMetrics().density);
		for (int i = 0; i < colors.length(); i++) {
			View swatch = new View(row.getContext());
			swatch.setBackgroundColor(colors.getColor(i, 0));
			// The Integer tag is how the shared click listener tells a swatch from a button; an
			// entry that is not a colour gives 0.
			swatch.setTag(colors.getColor(i, 0));
			swatch.setOnClickListener(listener);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(size / 6, size / 6, size / 6, size / 6);
			row.addView(swatch, lp);
		}
		// Recycled only after every colour has been copied into the swatches.
		colors.recycle();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_draw_controller, container, false);
		addColorSwatches((LinearLayout) view.findViewById(R.id.draw_colors), this);
		((SeekBar) view.findViewById(R.id.draw_stroke)).setOnSeekBarChangeListener(this);
		for (int id : BUTTONS)
			view.findViewById(id).setOnClickListener(this);
		mPaint = view.findViewById(R.id.draw_paint);
		mEraser = view.findViewById(R.id.draw_eraser);
		// Starts in paint mode: the eraser is dimmed and the listener is told PAINT, matching the
		// alpha scheme onClick keeps.
		mEraser.setAlpha(0.4f);
		mListener.onDrawModeChanged(DRAW_MODE.PAINT);
		mListener.setDrawRegrestButton((ImageButton) view.findViewById(R.id.draw_undo),
				(ImageButton) view.findViewById(R.id.draw_redo));
		return view;
	}

	@Override
	public void onClick(View v) {
		// This check comes before the id switch, so any view with an Integer tag counts as a
		// colour pick.
		if (v.getTag() instanceof Integer) {
			mListener.onDrawColorPicked((Integer) v.getTag());
			return;
		}
		switch (v.getId()) {
		case R.id.draw_paint:
		case R.id.draw_eraser:
			// The tapped mode button goes to full alpha and the other to 0.4.
			mPaint.setAlpha(v == mPaint ? 1f : 0.4f);
			mEraser.setAlpha(v == mEraser ? 1f : 0.4f);
			mListener.onDrawModeChanged(v == mPaint ? DRAW_MODE.PAINT : DRAW_MODE.ERASER);
			break;
		case R.id.draw_undo:
			mListener.onDrawUndo();
			break;
		case R.id.draw_redo:
			mListener.onDrawRedo();
			break;
		case R.id.draw_clean:
			mListener.onDrawClean();
			break;
		case R.id.draw_cancel:
		case R.id.draw_apply:
			mListener.onDrawFinsh(v.getId() == R.id.draw_apply);
			// Removes itself after reporting; MainController then pops the back stack entry this
			// panel left behind.
			getFragmentManager().beginTransaction().remove(this).commit();
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// fromUser is ignored. Progress 0 is raised to 1 so the stroke never reaches zero;
		// progress 10 at density 2.0 gives 20px.
		mListener.onDrawStrokePicked(Math.max(1, progress) * getResources().getDisplayMetrics().density);
	}

	/**
	 * Empty: only progress changes matter.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
