/*
 * Shows one full-screen page per row of a media cursor, queried for the recent photos or for one
 * album according to the bucket argument, starting at the given position. Each page loads its
 * picture through the shared bitmap cache from the path in column 1. selectCurrent builds an
 * ImageData from the current row, records it by position and reports it to the host, which must
 * implement OnImagePagerChangedListener. A page change tells the host whether the new page was
 * already picked.
 */
package net.fenvaro.photogrid.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.fenvaro.photogrid.R;
import net.fenvaro.photogrid.cache.LruCacheLoadingImage;
import net.fenvaro.photogrid.utils.ImageData;
import net.fenvaro.photogrid.utils.PhotoGridUtil;

/**
 * Pages full screen through the photos of one bucket (the recent-photos title means the recent
 * photos), from a given position; the host activity is told what is picked.
 */
public class ImagePager extends Fragment {
	private static final String POSITION = "position";
	private static final String BUCKET = "bucket";

	public interface OnImagePagerChangedListener {
		void OnImagesSelectedDone(SparseArray<ImageData> selectedItem);

		boolean exceedTheLimit(int toSelect);

		void currentItemIsSelected(boolean selected);
	}

	private OnImagePagerChangedListener mListener;
	private ViewPager mPager;
	private Cursor mCursor;
	/** The photos picked here, by position. */
	private SparseArray<ImageData> mSelected = new SparseArray<ImageData>();

	public static ImagePager newInstance(int position, String bucket) {
		ImagePager pager = new ImagePager();
		Bundle args = new Bundle();
		args.putInt(POSITION, position);
		args.putString(BUCKET, bucket);
		pager.setArguments(args);
		return pager;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast throws ClassCastException if the host doesn't implement the listener.
		mListener = (OnImagePagerChangedListener) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String bucket = getArguments().getString(BUCKET);
		// The bucket is compared with the recent-photos title string, and a match runs the
		// recent-photos query instead of an album query.
		mCursor = getString(R.string.recent_photos).equals(bucket)
				? PhotoGridUtil.queryRecentPhotos(getActivity())
				: PhotoGridUtil.queryAlbumDetails(getActivity(), bucket);
		mPager = new ViewPager(getActivity());
		mPager.setBackgroundColor(Color.BLACK);
		mPager.setAdapter(new PhotoAdapter());
		// Set before the page listener is added, so the starting page doesn't report its picked
		// state.
		mPager.setCurrentItem(getArguments().getInt(POSITION));
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mListener.currentItemIsSelected(mSelected.get(position) != null);
			}
		});
		return mPager;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The cursor opened in onCreateView is closed here, so each view lifetime has its own
		// cursor.
		mCursor.close();
	}

	/** Picks the photo shown, unless the host's limit is reached, and hands it to the host. */
	public void selectCurrent() {
		// The host is asked whether one more pick fits; if not, nothing is recorded.
		if (mListener.exceedTheLimit(1)) {
			return;
		}
		int position = mPager.getCurrentItem();
		// Column 0 is read as the image id and column 1 as the file path, which also serves as the
		// thumbnail path.
		mCursor.moveToPosition(position);
		ImageData data = new ImageData();
		data.setImageID(mCursor.getInt(0));
		data.setRealPath(mCursor.getString(1));
		data.setThumbPath(mCursor.getString(1));
		data.setBucket(getArguments().getString(BUCKET));
		mSelected.put(position, data);
		mListener.currentItemIsSelected(true);
		// Only the new pick is passed, keyed by its position, not all of mSelected.
		SparseArray<ImageData> done = new SparseArray<ImageData>();
		done.put(position, data);
		mListener.OnImagesSelectedDone(done);
	}

	private class PhotoAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mCursor.getCount();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView view = new ImageView(container.getContext());
			// Pages share the one cursor, so it is moved to this page's row before reading;
			// neighbouring pages may be built in any order.
			mCursor.moveToPosition(position);
			LruCacheLoadingImage.getInstance(container.getContext())
					.loadBitmap(mCursor.getString(1), view, false);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
