/*
 * Lets the user pick a folder by browsing directories. The constructor finds a starting folder
 * from the saved preference. browse() fills the list with the visible subfolders of a folder. List
 * taps move one level down or up, and OK reports the folder being shown to the listener. mCurrent
 * is the shared state, and each browse call replaces it together with the path text and the list
 * contents.
 */
package net.fenvaro.photogrid.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fenvaro.photogrid.R;
import net.fenvaro.photogrid.utils.PhotoGridUtil;

/**
 * Browses folders from the current save folder (or its nearest existing parent); OK hands the
 * shown folder to the listener.
 */
public class StorageDialog extends Dialog implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	public interface OnStoragePathChangedListener {
		void OnStoragePathChanged(String path);
	}

	/**
	 * List entry that stands for the parent folder; browse adds it only when the current folder
	 * has a parent, and onItemClick maps it back to getParentFile.
	 */
	private static final String PARENT = "..";

	private final OnStoragePathChangedListener mListener;
	private final ArrayAdapter<String> mAdapter;
	private final TextView mPathView;
	/**
	 * Folder being shown; set only by browse, read by list taps and by OK.
	 */
	private File mCurrent;

	public StorageDialog(Context context, OnStoragePathChangedListener listener) {
		super(context);
		mListener = listener;
		setTitle(R.string.storage_dialog_title);
		setContentView(R.layout.storage_dialog);
		mPathView = (TextView) findViewById(R.id.storage_path);
		mAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
		ListView list = (ListView) findViewById(R.id.storage_list);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		findViewById(R.id.storage_ok).setOnClickListener(this);
		findViewById(R.id.storage_cancel).setOnClickListener(this);
		File start = new File(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("pref_key_save_path", PhotoGridUtil.DEFAULT_SAVE_PATH));
		// Walks up from the saved path until an existing directory is found, so a save folder that
		// no longer exists opens at its nearest existing ancestor; if none exists the loop ends
		// with null and external storage is used.
		while (start != null && !start.isDirectory()) {
			start = start.getParentFile();
		}
		browse(start != null ? start : Environment.getExternalStorageDirectory());
	}

	private void browse(File folder) {
		mCurrent = folder;
		mPathView.setText(folder.getPath());
		List<String> names = new ArrayList<String>();
		// listFiles returns null when the folder can't be read, which leaves the list with only
		// the parent entry, if any.
		File[] children = folder.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory() && !child.isHidden()) {
					names.add(child.getName());
				}
			}
		}
		String[] sorted = names.toArray(new String[names.size()]);
		// Case is ignored, so "Camera" and "albums" come out as albums, Camera.
		Arrays.sort(sorted, String.CASE_INSENSITIVE_ORDER);
		mAdapter.clear();
		// At a root getParentFile is null, so no parent entry is offered and onItemClick never
		// browses to a null folder through it.
		if (folder.getParentFile() != null) {
			mAdapter.add(PARENT);
		}
		mAdapter.addAll(sorted);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String name = mAdapter.getItem(position);
		browse(PARENT.equals(name) ? mCurrent.getParentFile() : new File(mCurrent, name));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.storage_ok) {
			mListener.OnStoragePathChanged(mCurrent.getPath());
		}
		dismiss();
	}
}
