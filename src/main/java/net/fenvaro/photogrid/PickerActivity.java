/*
 * Lets the user pick photos from the device's media store, up to nine or one in single mode, and
 * returns their file Uris as this activity's result. A drawer lists albums that a background task
 * builds by grouping image rows by bucket; the grid shows one bucket's cursor through
 * GridViewAdapter. MainHandler, bound to the main looper, runs the album scan and reloads the
 * recent-photos grid on every resume. mSelectedItem is the shared selection: grid taps, the camera
 * result, the detail pager and the horizontal strip all change it, then refresh the strip and
 * invalidate the grid so the count badges redraw. Tapping next shows a loaded interstitial and
 * returns the selection when the ad closes, or returns it at once.
 */
package net.fenvaro.photogrid;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Thumbnails;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fenvaro.android.xmlparser.PromotionSDK;
import net.fenvaro.photogrid.ui.ImageAdapter;
import net.fenvaro.photogrid.ui.ImageItem;
import net.fenvaro.photogrid.ui.ImagePager;
import net.fenvaro.photogrid.utils.ImageData;
import net.fenvaro.photogrid.utils.PhotoGridUtil;
import picture.image.photo.gallery.folder.CCGallery;

public class PickerActivity extends ActionBarActivity implements
		View.OnClickListener, ImagePager.OnImagePagerChangedListener {
	private static final String TAG = PickerActivity.class.getSimpleName();
	
	/**
	 * Keys of each drawer row's map, which SimpleAdapter binds in this order to the bucket name,
	 * count and thumbnail views.
	 */
	private static final String NAME = "name";
	private static final String COUNT = "count";
	private static final String FIRST_PATH = "path";
	
	/**
	 * Cap on the selection, checked before a grid add and in exceedTheLimit.
	 */
	private static final int MAX_SELECTED = 9;
	private static final int SINGLE_SELECTED = 1;
	private static final int DEFAULT_VALUE = 0;
	/**
	 * Message codes handled by MainHandler.
	 */
	private static final int HANDLER_WHAT_QUERY_IMAGE_ALBUMS = 1;
	private static final int HANDLER_WHAT_QUERY_THE_LATEST_IMAGE = 2;
	
	public static final String SELECTED_LIST = "selected_list";
	public static final String IMAGE_ID = "imageID";
	public static final String IMAGE_PATH = "path";
	
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private GridView mGridView;
	private RecyclerView mRecyclerView;
	private TextView mDeleteSelectedButton;
	private TextView mMaxTextView;
	private TextView mTitle;
	private TextView mNext;
	private ImageView mCamera;
	private ActionBar actionBar;
	private LinearLayoutManager mLayoutManager;
	private Context mContext;
	private ActionMode mActionMode;
	private ImagePager mImageDetailPager;
	private MenuItem mAddItem;
	private Handler mHandler;
	/**
	 * Cursor behind the grid; whenever the bucket changes it is replaced, and the old one is
	 * closed first.
	 */
	private Cursor mCursor;
	private SimpleAdapter mDrawerListAdapter;
	private GridViewAdapter mAdapter;
	private SelectedAdapter mSelectedAdapter;
	
	/**
	 * Passed to both the grid adapter and ImagePager, so the preview pages through the same bucket
	 * the grid shows.
	 */
	private String mCurrentBucketStr;
	/**
	 * File path that takePhoto chose; onActivityResult builds its Uri, and changeView matches it
	 * to find the new photo, then clears it.
	 */
	private String mCurrentPhotoPath;
	private String mRecentPhotosStr;
	private String mSelectedStr;
	/** 拍照完成将将第一张图片添加至已选择对列 */
	private boolean mAddTheFirstPictureToSelectedList = false;
	/** 已选择图片列表 */
	private ArrayList<ImageData> mSelectedItem;
	/** 图片编辑模式 */
	private PhotoGridUtil.EditMode toMode;
	private InterstitialAd interstitial;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picker);
		// Restores the camera's target path after recreation, so onActivityResult can still build
		// its file.
		if (savedInstanceState != null) {
			mCurrentPhotoPath = savedInstanceState.getString("current_photo_path");
		}

		mContext = getBaseContext();
		mRecentPhotosStr = mContext.getResources().getString(R.string.recent_photos);
		mSelectedStr = mContext.getResources().getString(R.string.picker_actionmode_selected);
		mHandler = new MainHandler();
		Bundle bundle = getIntent().getExtras();
		// SINGLE mode makes grid taps replace the selection and return it at once.
		toMode = (PhotoGridUtil.EditMode) bundle.get("mode");

		actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
		actionBar.setHomeAsUpIndicator(R.drawable.kx_back);
		actionBar.setCustomView(R.layout.picker_action_bar);
		actionBar.setBackgroundDrawable(new ColorDrawable(0xff3e3e3e));
		
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setOnClickListener(this);
		mNext = (TextView) findViewById(R.id.next);
		mNext.setOnClickListener(this);		
		mDeleteSelectedButton = (TextView)findViewById(R.id.clear_all);
		mDeleteSelectedButton.setOnClickListener(this);
		mCamera = (ImageView)findViewById(R.id.camera);
		mCamera.setOnClickListener(this);
		mMaxTextView = (TextView)findViewById(R.id.max_tv);
		if (PhotoGridUtil.EditMode.SINGLE == toMode) {
			// 设置单张图片选择
			mMaxTextView.setText(R.string.picker_statusbar_max_single);
		}
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mSelectedItem = new ArrayList<ImageData>();
		
		// Horizontal strip of the selected photos, backed directly by mSelectedItem.
		mLayoutManager = new LinearLayoutManager(this);
		mSelectedAdapter = new SelectedAdapter(mContext, mSelectedItem, R.layout.picker_gallery_item, R.id.selected);
		mRecyclerView = (RecyclerView) findViewById(R.id.gallery);
		mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setAdapter(mSelectedAdapter);
		// 设置缓存的itemview数
		mRecyclerView.setItemViewCacheSize(10);
		
		mGridView = (GridView) findViewById(R.id.album_detail);

		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		mGridView.setOnItemClickListener(new GridItemClickListener());
		
		// 查询图片相册
		mHandler.sendEmptyMessage(HANDLER_WHAT_QUERY_IMAGE_ALBUMS);
		
		boolean noAd = PromotionSDK.getIsNoAdVersion("2015-07-14 15:00:00");
		// Unless this is the no-ad variant, an interstitial is loaded up front so that tapping
		// next can show it.
		if (!noAd) {
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			final AdRequest adRequest = new AdRequest.Builder().build();
			interstitial.loadAd(adRequest);
			interstitial.setAdListener(new AdListener() {
				
				@Override
				public void onAdClosed() {
					// Reloads the ad for a later show before the selection is returned.
					interstitial.loadAd(adRequest);
					gotoEditer();
					super.onAdClosed();
				}
				
			});
		}		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes without calling setResult, so the caller receives a canceled result.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		// Always returns true, so every item counts as handled.
		super.onOptionsItemSelected(item);
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result with request code 100 is handled: the photo is registered with
		// the gallery, and the flag makes a later grid binding add it to the selection. onResume
		// runs after this and reloads the recent photos, which is how the new file reaches
		// changeView.
		if (resultCode == RESULT_OK && requestCode == 100) {
			File f = new File(mCurrentPhotoPath);
			Uri contentUri = Uri.fromFile(f);
			PhotoGridUtil.addCameraPicToGallery(mContext, contentUri);
			mAddTheFirstPictureToSelectedList = true;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer; only a second press leaves the screen.
		if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
			mDrawerLayout.closeDrawer(Gravity.LEFT);
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may return to a recreated screen, which still needs the photo's path.
		outState.putString("current_photo_path", mCurrentPhotoPath);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The grid cursor is closed only here or when it is replaced, because the grid adapter
		// reads it for its whole life.
		mCursor.close();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The grid adapter exists only once the first recent-photos message has run, hence the
		// null check.
		if (mAdapter != null) {
			mAdapter.cancelTask();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume reverts the grid to recent photos, even if another album was open, so a
		// photo just taken shows up.
		mHandler.sendEmptyMessage(HANDLER_WHAT_QUERY_THE_LATEST_IMAGE);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title:
				if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
					mDrawerLayout.closeDrawer(Gravity.LEFT);
				} else {
					mDrawerLayout.openDrawer(Gravity.LEFT);
				}
				
				break;
			case R.id.clear_all:
				// Clearing an empty selection changes nothing.
				if (null == mSelectedItem || mSelectedItem.isEmpty())
					return;
				mSelectedItem.clear();
				mSelectedAdapter.notifyDataSetChanged();	//更新已选择列表
				mAdapter.notifyDataSetInvalidated();		//更新图片列表
				// Resets the counter text and greys out next to match the emptied list.
				mDeleteSelectedButton.setText("(0)");
				mNext.setSelected(false);
				break;
			case R.id.next:
				// With an ad ready, the selection is returned from onAdClosed instead of here.
				if (interstitial != null && interstitial.isLoaded()) {
					interstitial.show();
				} else {
					gotoEditer();
				}
				
				break;
			case R.id.camera:
				// The path is kept before the camera returns, because onActivityResult receives no
				// path of its own.
				mCurrentPhotoPath = PhotoGridUtil.takePhoto(PickerActivity.this);
				break;
		}
	}

	/**
	 * Gives the inner grid listener this activity as an ActionBarActivity, so it can start the
	 * support action mode.
	 */
	private ActionBarActivity getActivity() { 
		return this;
	}
	
	/**
	 * Hands the selected photos' file Uris back to the caller (CCGallery), the single pick also as
	 * the result's data. An empty selection only shows a hint.
	 */
	private void gotoEditer() {
		if (null == mSelectedItem || mSelectedItem.isEmpty()) {
			Toast.makeText(PickerActivity.this,
					R.string.hint_to_select_photos, Toast.LENGTH_SHORT).show();
		} else {
			// Uris follow selection order and keep repeated picks of the same image.
			ArrayList<Uri> list = new ArrayList<Uri>();
			for (ImageData item : mSelectedItem) {
				list.add(Uri.fromFile(new File(item.getRealPath())));
			}
			Intent i = new Intent();
			i.putParcelableArrayListExtra(CCGallery.RESULT_MULTI_PICK, list);
			// The mode is echoed back so the caller knows which kind of pick this was.
			i.putExtra("mode", toMode);
			if (PhotoGridUtil.EditMode.SINGLE == toMode) {
				// In single mode the first Uri is also set as the result's data.
				i.setData(list.get(0));
			}
			setResult(RESULT_OK, i);
			finish();
		}
	}

	/**
	 * Swaps the grid to the tapped drawer row's bucket. Row 0 is the recent-photos row when that
	 * cursor had rows; its reload is only posted, so it runs after this method and replaces the
	 * bucket cursor built below.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (mAdapter != null) {
				// Stops the old adapter's work before it is replaced.
				mAdapter.cancelTask();
			}
			
			if (position == 0) {
				mHandler.sendEmptyMessage(HANDLER_WHAT_QUERY_THE_LATEST_IMAGE);
			}

			Object obj = mDrawerListAdapter.getItem(position);
			if (obj instanceof Map) {
				String bucket = (String) ((Map) obj).get(NAME);
				mCurrentBucketStr = bucket;
				// Closes the old cursor before the new bucket query takes its place.
				mCursor.close();
				mCursor = PhotoGridUtil.queryAlbumDetails(mContext, mCurrentBucketStr);
				mAdapter = new GridViewAdapter(mContext, mCursor, mCurrentBucketStr, R.layout.picker_grid_item, R.id.thumb);
				mGridView.setAdapter(mAdapter);
				mTitle.setText(mCurrentBucketStr);
			}

			if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
				mDrawerLayout.closeDrawer(Gravity.LEFT);
			}
		}
	}

	/**
	 * Adds the tapped photo to the selection, or in single mode returns the selection.
	 */
	private class GridItemClickListener implements GridView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// In single mode, a tap when one photo is already held returns that photo instead of
			// adding another.
			if (PhotoGridUtil.EditMode.SINGLE == toMode && mSelectedItem.size() == SINGLE_SELECTED) {
				gotoEditer();
			} else {
				if (view instanceof ImageItem) {
					// Room is checked before the add: with 8 selected, 8 < 9 allows a ninth; with
					// 9, the toast is shown instead.
					if (mSelectedItem.size() < MAX_SELECTED) {
						ImageData data = ((ImageItem)view).getData();
						if (PhotoGridUtil.EditMode.SINGLE == toMode) {
							mSelectedItem.clear();
						}
						mSelectedItem.add(data);
						mSelectedAdapter.notifyDataSetChanged();	//更新已选择列表
						mAdapter.notifyDataSetInvalidated();		//更新图片列表
						if (PhotoGridUtil.EditMode.SINGLE == toMode) {
							// 单张图片编辑，选择后直接进入编辑页面
							gotoEditer();
						}
					} else {
						Toast.makeText(mContext, R.string.picker_toast_out_of_selected, Toast.LENGTH_SHORT).show();
					}
				}
				mDeleteSelectedButton.setText("("+mSelectedItem.size()+")");
				mNext.setSelected(true);
			}
			
		}
	}

	/**
	 * Runs the media store scan off the main thread; the adapter is built in onPostExecute, back
	 * on the main thread.
	 */
	private class QueryAlbumsTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {
		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {
			return queryImageAlbums();
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> data) {
			String[] from = new String[] { NAME, COUNT, FIRST_PATH };
			// The from keys map by position to the three view ids.
			mDrawerListAdapter = new SimpleAdapter(mContext, data,
					R.layout.picker_drawerlayout_item, from,
					new int[] { R.id.bucket_name, R.id.count, R.id.image });
			mDrawerList.setAdapter(mDrawerListAdapter);
		}
	}

	/**
	 * Binds to the main looper, so both messages touch views and mCursor on the UI thread. Posting
	 * from onCreate defers the album scan until onCreate has returned.
	 */
	private class MainHandler extends Handler {
		private MainHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case HANDLER_WHAT_QUERY_IMAGE_ALBUMS:
					new QueryAlbumsTask().execute();
					break;

				case HANDLER_WHAT_QUERY_THE_LATEST_IMAGE:
					// On the first message there is no cursor yet to close.
					if (mCursor != null) {
						mCursor.close();
					}
					mCursor = PhotoGridUtil.queryRecentPhotos(mContext);
					mCurrentBucketStr = mRecentPhotosStr;
					mAdapter = new GridViewAdapter(mContext, mCursor, mCurrentBucketStr, R.layout.picker_grid_item, R.id.thumb);
					mGridView.setAdapter(mAdapter);
					mTitle.setText(mRecentPhotosStr);
					break;

				default:
					break;
			}
		}
	}
	
	/**
	 * Adds, on each grid cell binding, the selection badge, the pickup of a freshly taken photo
	 * and the preview button.
	 */
	private class GridViewAdapter extends ImageAdapter{
		
		/**
		 * Holds the last badge count computed; it is read only right after it is set.
		 */
		private int mSelectedCount = DEFAULT_VALUE;

		public GridViewAdapter(Context context, Cursor c, String bucket, int layout, int imageViewID) {
			super(context, c, bucket, layout, imageViewID);
		}

		@Override
		public void changeView(View view, Context context, final Cursor cursor) {
			// 拍照后将第一张照片添加至已选择列表
			if (mAddTheFirstPictureToSelectedList) {
				// The flag stays set until a bound cell's real path equals mCurrentPhotoPath; the
				// flag and the path are then cleared, so the photo is added once.
				ImageData data = ((ImageItem)view).getData();	
				if (mCurrentPhotoPath.equals(data.getRealPath())) {
					if (PhotoGridUtil.EditMode.SINGLE == toMode) {
						mSelectedItem.clear();
					}
					mSelectedItem.add(data);
					// Bound while the grid is measured, when the strip's relayout would be lost.
					mRecyclerView.post(mSelectedAdapter::notifyDataSetChanged);	//更新已选择列表
					mAddTheFirstPictureToSelectedList = false;
					mCurrentPhotoPath = null;
					// The counter is refreshed here because no tap handler runs for this add.
					mDeleteSelectedButton.setText("("+mSelectedItem.size()+")");
					if (PhotoGridUtil.EditMode.SINGLE == toMode) {
						// 单张图片编辑，选择后直接进入编辑页面
						gotoEditer();
					}
				}
			}				
			
			// The tag is read as the cell's Integer image id; an untagged cell shows no badge.
			Object obj = view.getTag();
			final TextView selectedNumber = (TextView)view.findViewById(R.id.selected_number);
			if (obj != null) {
				boolean state = isItemSelected(((Integer)obj).intValue());
				if (state) {
					// The badge counts how often this image id appears in the selection, e.g. an
					// image picked twice shows 2.
					mSelectedCount = getSelectedItemCount(((Integer)obj).intValue());
					selectedNumber.setText(""+mSelectedCount);
					selectedNumber.setVisibility(View.VISIBLE);
				} else {
					selectedNumber.setVisibility(View.INVISIBLE);
				}
			} else {
				selectedNumber.setVisibility(View.INVISIBLE);
			}
			// The cursor position is captured now because the cursor moves on for later cells; the
			// preview opens at this position.
			final int position = cursor.getPosition();
			ImageButton look = (ImageButton)view.findViewById(R.id.look);
			look.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The preview opens only when no action mode is running, so a second tap
					// cannot stack another pager.
					if (mActionMode == null) {
						mImageDetailPager = ImagePager.newInstance(position, mCurrentBucketStr);
						mActionMode = getActivity().startSupportActionMode(mActionModeCallback);
					}
				}
			});
		}
	}
	
	/**
	 * Builds the drawer rows. Every image row is scanned, counting images per bucket display name
	 * and keeping the first image id seen in each bucket. A recent-photos row comes first when
	 * that cursor has rows, then one row per bucket in HashMap iteration order. Each row's
	 * thumbnail path comes from the thumbnails table by image id and stays null when no thumbnail
	 * row exists.
	 */
	private List<Map<String, Object>> queryImageAlbums(){
		final String[] PROJECTION_BUCKET = { ImageColumns._ID, ImageColumns.BUCKET_DISPLAY_NAME };
		Cursor cursor = getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
			PROJECTION_BUCKET, null, null, null);
		
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		HashMap<String, Integer> bucketCounts = new HashMap<String, Integer>();
		HashMap<String, Integer> firstImageIds = new HashMap<String, Integer>();
		// E.g. rows (5,A), (6,B), (7,A) give A a count of 2 with first id 5, and B a count of 1
		// with first id 6.
		if (cursor != null && cursor.moveToFirst()) {
			while(cursor.isAfterLast() != true) {
				String bucket = cursor.getString(1);
				int imageId = cursor.getInt(0);
				if (bucketCounts.containsKey(bucket)) {
					int count = bucketCounts.get(bucket) + 1;

					// Removing and re-putting just replaces the bucket's count.
					bucketCounts.remove(bucket);
					bucketCounts.put(bucket, count);
				} else {
					bucketCounts.put(bucket, 1);
					firstImageIds.put(bucket, imageId);
				}
				cursor.moveToNext();
			}
		}
		
		if (cursor != null) {
			cursor.close();
		}
		
		Cursor recentPhotosCursor = PhotoGridUtil.queryRecentPhotos(mContext);
		// Column 0 of the recent cursor is used as the image id for the thumbnail lookup.
		if (recentPhotosCursor.moveToFirst()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(NAME, mRecentPhotosStr);
			// Counts are shown padded in brackets, e.g. "( 12 )".
			map.put(COUNT, "( " + recentPhotosCursor.getCount() + " )");
			String selection = Thumbnails.IMAGE_ID + "=?";
			String[] selectionArgs = new String[] { recentPhotosCursor.getInt(0) + "" };
			Cursor thumbnailsCursor = getContentResolver().query(Thumbnails.EXTERNAL_CONTENT_URI,
					null, selection, selectionArgs, null);
			if (thumbnailsCursor.moveToFirst()) {
				int thumbDataCol = thumbnailsCursor.getColumnIndex(Thumbnails.DATA);
				String thumbPath = thumbnailsCursor.getString(thumbDataCol);
				map.put(FIRST_PATH, thumbPath);
			}
			thumbnailsCursor.close();
			data.add(map);
		}
		recentPhotosCursor.close();
		
		Set<Map.Entry<String, Integer>> bucketEntries = bucketCounts.entrySet();
		for (Iterator<Map.Entry<String, Integer>> it = bucketEntries.iterator(); it
				.hasNext();) {
			Map.Entry<String, Integer> item = it.next();
			String name = item.getKey();
			int count = item.getValue();
			String thumbPath = null;
			String selection = Thumbnails.IMAGE_ID + "=?";
			String[] selectionArgs = new String[] { firstImageIds.get(name) + "" };
			Cursor thumbnailsCursor = getContentResolver().query(Thumbnails.EXTERNAL_CONTENT_URI,
					null, selection, selectionArgs, null);
			if (thumbnailsCursor.moveToFirst()) {
				int thumbDataCol = thumbnailsCursor.getColumnIndex(Thumbnails.DATA);
				thumbPath = thumbnailsCursor.getString(thumbDataCol);
			}
			thumbnailsCursor.close();
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(NAME, name);
			map.put(COUNT, "( " + count + " )");
			map.put(FIRST_PATH, thumbPath);
			data.add(map);
		}
		
		System.gc();
		return data;	
	}

	/**
	 * Tapping a strip cell removes that position from the selection and refreshes both views and
	 * the counter.
	 */
	private class SelectedHolder extends RecyclerView.ViewHolder {
		private View mContainView;
		private ImageView mImageView;
		
		public SelectedHolder(View itemView, int imageViewID) {
			super(itemView);

			mContainView = itemView;
			mImageView = (ImageView)mContainView.findViewById(imageViewID);
			mContainView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is read at click time, so it follows the list after earlier
					// removals.
					int position = getPosition();
					Log.d(TAG, "onClick Position = " + position);
					
					mSelectedItem.remove(position);
					mSelectedAdapter.notifyDataSetChanged();	//更新已选择列表
					mAdapter.notifyDataSetInvalidated();		//更新图片列表
					int size = mSelectedItem.size();
					mDeleteSelectedButton.setText("("+size+")");
					// next stays active only while something is still selected.
					if (size > 0) {
						mNext.setSelected(true);
					} else {
						mNext.setSelected(false);
					}
				}
			});
		}

	}
	
	/**
	 * Keeps the list it was given rather than a copy, so the strip reflects mSelectedItem after
	 * each notifyDataSetChanged.
	 */
	private class SelectedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private List<? extends ImageData> mData;
		private int mLayout;
		private int mImageViewID;
		private LayoutInflater mInflater;
		
		public SelectedAdapter(Context context, List<?extends ImageData> data, int layout, int imageViewID) {
			mData = data;
			mLayout = layout;
			mImageViewID = imageViewID;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getItemCount() {
			return mData.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// A null entry is skipped, leaving whatever image the recycled view held.
			ImageData data = mData.get(position);
			if (null == data)
				return;
			
			View view = ((SelectedHolder)holder).mImageView;
			if (view instanceof ImageView) {
				// Thumbnails go through the grid adapter's loader, so nothing is drawn before that
				// adapter exists.
				if (null != mAdapter) {
					mAdapter.loadBitmap(data.getThumbPath(), (ImageView)view, data.hasThumb());
				}
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = mInflater.inflate(mLayout, null, false);
			return new SelectedHolder(v, mImageViewID);
		}
		
	}
	
	/**
	 * Counts matching image ids, so the result is 0 when the image is not selected.
	 */
	private int getSelectedItemCount(int imageID) {
		int count = DEFAULT_VALUE;
		for (ImageData data : mSelectedItem) {
			if (imageID == data.getImageID()) {
				count = count + 1;
			}
		}
		return count;
	}
	
	/**
	 * Stops at the first match; only presence matters here.
	 */
	private boolean isItemSelected(int imageID) {
		boolean state = false;
		for (ImageData data : mSelectedItem) {
			if (imageID == data.getImageID()) {
				state = true;
				break;
			}
		}		
		return state;
	}
	
	/**
	 * The preview action mode hosts the ImagePager fragment in R.id.image_detail. Creating the
	 * mode adds the pager with a back stack entry; destroying it pops that entry and clears
	 * mActionMode so a preview can open again.
	 */
	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false means the menu needs no update once created.
			return false;
		}
		
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			boolean state = false;
			switch (item.getItemId()) {
				case R.id.action_add:
					// Asks the pager to select its current image; the pick comes back through the
					// listener methods below.
					mImageDetailPager.selectCurrent();
					state = true;
					break;
			}
			return state;
		}
		
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			
			// Title such as 3/9 followed by the selected label; it is set once, when the mode
			// starts.
			mode.setTitle(mSelectedItem.size() + "/" + MAX_SELECTED + " "
					+ mSelectedStr);
			mode.getMenuInflater().inflate(R.menu.picker_contextual_menu, menu);
			mAddItem = menu.findItem(R.id.action_add);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// A freshly begun transaction is empty, so the pager is added every time the mode
			// starts.
			if (ft.isEmpty()) {
				ft.add(R.id.image_detail, mImageDetailPager);
			}
			// The back stack entry is what popBackStack in onDestroyActionMode removes.
			ft.addToBackStack(null);
			ft.commit();
			return true;
		}
		
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			mActionMode = null;
			getSupportFragmentManager().popBackStack();
		}
	};

	@Override
	public void OnImagesSelectedDone(SparseArray<ImageData> selectedItem) {
		if (null != selectedItem) {
			for (int i = 0; i < selectedItem.size(); i++) {
				ImageData item = selectedItem.valueAt(i);
				mSelectedItem.add(item);
			}
			mActionMode.finish();
			mSelectedAdapter.notifyDataSetChanged();	//更新已选择列表
			mAdapter.notifyDataSetInvalidated();		//更新图片列表
			mDeleteSelectedButton.setText("("+mSelectedItem.size()+")");
			mNext.setSelected(true);
		}
	}


	@Override
	public boolean exceedTheLimit(int toSelect) {
		boolean state = false;
		// Exceeded only past MAX_SELECTED, as in the grid: 8 selected and 1 more is allowed.
		if (mSelectedItem.size()+toSelect > MAX_SELECTED) {
			// A true result tells the caller to refuse the pick; the toast has already been shown.
			Toast.makeText(mContext, R.string.picker_toast_out_of_selected, Toast.LENGTH_SHORT).show();
			state = true;
		}
		return state;
	}

	@Override
	public void currentItemIsSelected(boolean selected) {
		// mAddItem exists only after an action mode has created its menu; before that the call
		// does nothing.
		if (mAddItem != null) {
			if (selected) {
				mAddItem.setIcon(R.drawable.macrophotograph_select_icon_on);
			} else {
				mAddItem.setIcon(R.drawable.macrophotograph_select_icon);
			}
		}
	}
}
