/*
 * Loads the preference screen, fills in the default save folder when none is stored, and lists the
 * files under assets/fonts as watermark font choices. Its view gets a white background and takes
 * touches, so it fully covers whatever lies beneath.
 */
package net.fenvaro.photogrid.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.View;

import java.io.IOException;

import net.fenvaro.photogrid.R;
import net.fenvaro.photogrid.utils.PhotoGridUtil;

/**
 * The settings the editor reads from the default shared preferences. It lies over the home
 * screen, so its view is opaque.
 */
public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        EditTextPreference savePath = (EditTextPreference) findPreference("pref_key_save_path");
        // getText is null when nothing has been stored yet, so the default path is stored then.
        if (savePath.getText() == null) {
            savePath.setText(PhotoGridUtil.DEFAULT_SAVE_PATH);
        }
        ListPreference font = (ListPreference) findPreference("pref_key_watermark_font");
        try {
            // The file names serve as both labels and values, so the stored font is a file name
            // under fonts.
            String[] fonts = getActivity().getAssets().list("fonts");
            font.setEntries(fonts);
            font.setEntryValues(fonts);
        } catch (IOException e) {
            // If the asset folder cannot be listed, the font choice is disabled rather than left
            // empty.
            font.setEnabled(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(Color.WHITE);
        // Being clickable stops touches from reaching the screen underneath.
        view.setClickable(true);
    }
}
