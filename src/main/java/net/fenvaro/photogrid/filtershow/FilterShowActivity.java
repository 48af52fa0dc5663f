/*
 * onCreate decodes the image with its longer side bounded by the screen, builds five colour
 * matrices and adds one button per filter name. A button only sets a colour filter on the preview;
 * save draws the bitmap again through the chosen matrix into a new bitmap and writes it as JPEG at
 * quality 95. The action of the starting Intent decides whether the file becomes a result or a
 * saved picture.
 */
package net.fenvaro.photogrid.filtershow;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.fenvaro.photogrid.R;
import net.fenvaro.photogrid.filtershow.cache.ImageLoader;
import net.fenvaro.photogrid.utils.PhotoGridUtil;

/**
 * Shows the image of the Intent's data with a row of colour filters and saves the filtered image.
 * Started for result with EDIT_FILTER it returns the new file's uri; otherwise it saves into the
 * save folder and adds the file to the media store and the folder to the save history.
 */
public class FilterShowActivity extends AppCompatActivity {
	/**
	 * save compares the starting Intent's action with this to choose between returning a result
	 * and saving.
	 */
	public static final String ACTION_EDIT_FILTER = "fenvaro.intent.action.PhotoGrid.EDIT_FILTER";

	private Bitmap mBitmap;
	private ImageView mImage;
	/** In the order of R.array.filter_names: original, grey, sepia, warm, cool. */
	private final ColorMatrix[] mFilters = new ColorMatrix[5];
	/**
	 * Index into mFilters of the chosen filter; it starts at 0, the identity matrix.
	 */
	private int mFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filtershow_activity);
		Uri uri = getIntent().getData();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The longer screen side bounds the decode; the Rect receives the source size but is not
		// kept.
		mBitmap = ImageLoader.loadOrientedConstrainedBitmap(uri, this,
				Math.max(dm.widthPixels, dm.heightPixels), ImageLoader.getMetadataOrientation(this, uri),
				new Rect());
		// Without a bitmap there is nothing to filter, so the activity ends before touching the
		// views.
		if (mBitmap == null) {
			Toast.makeText(this, R.string.filter_load_failed, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		mImage = (ImageView) findViewById(R.id.filter_image);
		mImage.setImageBitmap(mBitmap);

		mFilters[0] = new ColorMatrix();
		mFilters[1] = new ColorMatrix();
		mFilters[1].setSaturation(0);
		// Greyscale first, then the channels are scaled, so a grey of 200 becomes red 200, green
		// 180, blue 144.
		mFilters[2] = new ColorMatrix(mFilters[1]);
		mFilters[2].postConcat(scale(1f, 0.9f, 0.72f));
		// Warm lifts red 10% and cuts blue 15%; cool does the reverse; results clamp at 255.
		mFilters[3] = scale(1.1f, 1f, 0.85f);
		mFilters[4] = scale(0.85f, 1f, 1.1f);
		String[] names = getResources().getStringArray(R.array.filter_names);
		LinearLayout row = (LinearLayout) findViewById(R.id.filter_row);
		// Button i applies mFilters[i], so the name array must not outnumber the five matrices.
		for (int i = 0; i < names.length; i++) {
			// A final copy is needed for the click listener to capture.
			final int index = i;
			Button button = new Button(this);
			button.setText(names[i]);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mFilter = index;
					mImage.setColorFilter(new ColorMatrixColorFilter(mFilters[index]));
				}
			});
			row.addView(button);
		}
		findViewById(R.id.filter_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private static ColorMatrix scale(float r, float g, float b) {
		ColorMatrix m = new ColorMatrix();
		m.setScale(r, g, b, 1f);
		return m;
	}

	private void save() {
		boolean forResult = ACTION_EDIT_FILTER.equals(getIntent().getAction());
		// A result file is temporary (the editor deletes it when it closes), so it goes to the cache.
		File dir = forResult ? getCacheDir() : new File(PreferenceManager.getDefaultSharedPreferences(this)
				.getString("pref_key_save_path", PhotoGridUtil.DEFAULT_SAVE_PATH));
		dir.mkdirs();
		File file = new File(dir, "filter_" + System.currentTimeMillis() + ".jpg");
		// The preview filter only changes what the ImageView shows, so the saved pixels are drawn
		// again through the same matrix.
		Bitmap out = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setColorFilter(new ColorMatrixColorFilter(mFilters[mFilter]));
		new Canvas(out).drawBitmap(mBitmap, 0, 0, paint);
		boolean written;
		// The stream closes either way; compress returning false counts as a failure just like an
		// IOException.
		try (FileOutputStream stream = new FileOutputStream(file)) {
			written = out.compress(Bitmap.CompressFormat.JPEG, 95, stream);
		} catch (IOException e) {
			written = false;
		}
		// On failure the activity stays open so the user can try again.
		if (!written) {
			Toast.makeText(this, R.string.filter_save_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		Uri saved = Uri.fromFile(file);
		if (forResult) {
			// The caller gets the file uri in the result; only a normal save adds it to the media
			// store and the folder to the save history.
			setResult(RESULT_OK, new Intent().setData(saved));
		} else {
			PhotoGridUtil.addCameraPicToGallery(this, saved);
			PhotoGridUtil.addToSaveHistory(this, dir);
		}
		finish();
	}
}
