/*
 * Edits a text's words, colour and font, then hands the text to the listener on OK. newInstance
 * picks ADD or EDIT from whether a drawable was given, and in EDIT onCreateView fills the input
 * from it. Colour swatches and fonts change the input's look as the user picks; only apply writes
 * the words, colour and font into a drawable. A nested fragment lists the asset fonts and reports
 * a pick through the activity, which comes back through onTextFontChanged.
 */
package net.fenvaro.photogrid.ui.MainController;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.IOException;

import net.fenvaro.photogrid.R;
import net.fenvaro.photogrid.ui.DrawableObject;
import net.fenvaro.photogrid.ui.TextDrawable;

/**
 * Writes a new text or edits one: its words, colour and font. OK hands the text to the listener.
 */
public class TextControllerFragment extends Fragment implements View.OnClickListener {

	public enum TEXT_EDITING_MODE {
		ADD, EDIT
	}

	public interface OnTextDrawableAddListener {
		void onTextDrawableAdd(DrawableObject textDrawable);
	}

	/**
	 * Kept only in fields, like the other panels' listeners.
	 */
	private OnTextDrawableAddListener mListener;
	private TextDrawable mEditing;
	private TEXT_EDITING_MODE mMode;
	private EditText mInput;
	/**
	 * Black, matching a new TextDrawable's default colour.
	 */
	private int mColor = Color.BLACK;
	/**
	 * Null means the paint's default typeface.
	 */
	private Typeface mTypeface;

	/**
	 * @param editing the text to edit, or null to write a new one
	 */
	public static TextControllerFragment newInstance(OnTextDrawableAddListener listener, TextDrawable editing) {
		TextControllerFragment fragment = new TextControllerFragment();
		fragment.mListener = listener;
		fragment.mEditing = editing;
		// EDIT exactly when a drawable to edit was given.
		fragment.mMode = editing == null ? TEXT_EDITING_MODE.ADD : TEXT_EDITING_MODE.EDIT;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_text_controller, container, false);
		mInput = (EditText) view.findViewById(R.id.text_input);
		// In EDIT the input starts from the drawable's words, colour and typeface.
		if (mMode == TEXT_EDITING_MODE.EDIT) {
			mInput.setText(mEditing.getText());
			mColor = mEditing.getColor();
			mTypeface = mEditing.getTypeface();
		}
		mInput.setTextColor(mColor);
		mInput.setTypeface(mTypeface);
		// Reuses the draw bar's swatch builder; its Integer tags send taps to the colour branch of
		// onClick.
		DrawControllerFragment.addColorSwatches((LinearLayout) view.findViewById(R.id.text_colors), this);
		view.findViewById(R.id.text_cancel).setOnClickListener(this);
		view.findViewById(R.id.text_font).setOnClickListener(this);
		view.findViewById(R.id.text_apply).setOnClickListener(this);
		return view;
	}

	/** The font picked in LocalFontsFragment, by way of the activity, for the text in hand. */
	public void onTextFontChanged(Typeface typeface, String fontPath) {
		mTypeface = typeface;
		// mInput exists only after onCreateView has run.
		mInput.setTypeface(typeface);
	}

	@Override
	public void onClick(View v) {
		// A colour pick only recolours the input; the panel stays open.
		if (v.getTag() instanceof Integer) {
			mColor = (Integer) v.getTag();
			mInput.setTextColor(mColor);
			return;
		}
		switch (v.getId()) {
		case R.id.text_font:
			// The font list goes in this panel's child manager; return keeps the panel open.
			getChildFragmentManager().beginTransaction()
					.replace(R.id.text_fonts, LocalFontsFragment.newInstance()).commit();
			return;
		case R.id.text_apply:
			String text = mInput.getText().toString();
			// Blank or whitespace-only text adds nothing, but the panel still closes.
			if (text.trim().length() > 0) {
				// EDIT changes the existing drawable in place; ADD makes a new one.
				TextDrawable drawable = mMode == TEXT_EDITING_MODE.EDIT ? mEditing
						: new TextDrawable(getActivity(), text);
				drawable.setText(text);
				drawable.setColor(mColor);
				drawable.setTypeface(mTypeface);
				mListener.onTextDrawableAdd(drawable);
			}
			break;
		}
		// Reached by cancel and by apply, so both close the panel.
		getFragmentManager().beginTransaction().remove(this).commit();
	}

	/**
	 * The fonts under assets fonts/; a pick goes to the activity's OnTextFontsChanged.
	 */
	public static class LocalFontsFragment extends Fragment implements AdapterView.OnItemClickListener {

		public interface OnTextFontsChanged {
			void onTextFontsChanged(Typeface tf, String pathOfFont);
		}

		public static LocalFontsFragment newInstance() {
			return new LocalFontsFragment();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			String[] fonts;
			try {
				// Names of the files under the assets folder fonts; an IOException leaves an empty
				// list.
				fonts = getActivity().getAssets().list("fonts");
			} catch (IOException e) {
				fonts = new String[0];
			}
			ListView list = new ListView(getActivity());
			list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, fonts));
			list.setOnItemClickListener(this);
			return list;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String font = (String) parent.getItemAtPosition(position);
			Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + font);
			((OnTextFontsChanged) getActivity()).onTextFontsChanged(tf, font);
			// getFragmentManager here is the text panel's child manager, the one this list was
			// added to.
			getFragmentManager().beginTransaction().remove(this).commit();
		}
	}
}
