/*
 * Builds the grid editing screen: init inflates the editor layout, adds a square GroupView and
 * posts two messages that, in order, build the tool list for the main controller and read the
 * layout asset for the current number of images. Once a layout loads, the grid gets an adapter
 * over the shared URI list and click listeners, and the action methods route toolbar requests to
 * the main controller or the grid. mData and mSelectionPos are shared state: cell clicks set the
 * selection, swaps reorder the list, and filter, filter-result and shake handling read or update
 * them, so they rely on the layout step having run.
 */
package net.fenvaro.photogrid;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.fenvaro.photogrid.cache.LruCacheLoadingImage;
import net.fenvaro.photogrid.filtershow.FilterShowActivity;
import net.fenvaro.photogrid.ui.EditerView;
import net.fenvaro.photogrid.ui.GroupView;
import net.fenvaro.photogrid.ui.ImageDrawable;
import net.fenvaro.photogrid.ui.MainController.IMainController;
import net.fenvaro.photogrid.ui.MainController.TextControllerFragment;
import net.fenvaro.photogrid.ui.StickerDrawable;
import net.fenvaro.photogrid.ui.TextDrawable;
import net.fenvaro.photogrid.utils.PhotoGridUtil;
import net.fenvaro.photogrid.xml.LayoutParams;
import net.fenvaro.photogrid.xml.LayoutXMLParser;
import net.fenvaro.photogrid.xml.PullLayoutXMLParser;

public class EditerGrid implements EditerBase {

	private static final String TAG = EditerGrid.class.getName();

	private EditerActivity mContext;
	private Resources mRes;
	private View mRootView;

	private IMainController mMainController;

	/**
	 * Chooses which of the two tool-set resource groups loadMainController reads.
	 */
	private boolean mIsSingle = false;

	/**
	 * The adapter keeps this same list object, so swaps and filter results written here reach the
	 * grid's data directly.
	 */
	private ArrayList<Uri> mData;
	private GroupViewAdapter mAdapter;

	private GroupView mGroupView;

	private LruCacheLoadingImage mImageLoader;

	/**
	 * Screen density, read in init and passed to the layout parser.
	 */
	private float mDensity = 0;

	/**
	 * Every layout parsed from the asset for the current image count; null until
	 * LOAD_LAYOUT_PARAMS runs or when the asset could not be read. Element 0 is the starting
	 * layout.
	 */
	private List<LayoutParams> mLayoutParams = null;
	/**
	 * -1 means no cell is selected; a cell click sets it, and swap, filter and filter-result
	 * handling read it as an index into mData.
	 */
	private int mSelectionPos = -1;

	public EditerGrid(boolean isSingle) {
		mIsSingle = isSingle;
	}

	@Override
	public void init(EditerActivity activity, View rootView, ArrayList<Uri> data,
			IMainController mainController) {
        // Logs each incoming URI under the tag "urilist".
        for(Uri uri : data) {
            Log.d("urilist", uri.toString());
        }
		mRootView = rootView;
		mContext = activity;
		mData = data;
		mMainController = mainController;

		mRes = mContext.getResources();
		LayoutInflater inflater = mContext.getLayoutInflater();
		inflater.inflate(R.layout.editer_grid_mode,
				(ViewGroup) mRootView, true);

		mDensity = mRes.getDisplayMetrics().density;

		// 左右留白由dimen资源设置
        int groupViewWidth = mRes.getDisplayMetrics().widthPixels
                - mRes.getDimensionPixelSize(R.dimen.editer_gridview_marginLR);

        // 照片墙初始高度与宽度相同
        int groupViewHeight = groupViewWidth;
		// Example: a 1080-pixel-wide screen with a 40-pixel margin gives a 1040 by 1040 grid; the
		// same size goes to the view and to its frame layout params.
		mGroupView = new GroupView(mContext, groupViewWidth,
				groupViewHeight);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                groupViewWidth, groupViewHeight,
				Gravity.CENTER_HORIZONTAL);
		lp.topMargin = mRes.getDimensionPixelSize(R.dimen.editer_gridview_marginTop);
		((ViewGroup) mRootView).addView(mGroupView, lp);

		// One shared loader, used by the adapter for both the memory-cache lookup and the fallback
		// load.
		mImageLoader = LruCacheLoadingImage.getInstance(mContext);

		// 加载MainController
		mMainHandler.sendEmptyMessage(OPEN_MAIN_CONTROLLER);

		// Both messages go through mMainHandler, so they run after init returns and in the order
		// sent: the controller is built before the layout is read.
		mMainHandler.sendEmptyMessage(LOAD_LAYOUT_PARAMS);
	}

	/**
	 * 把主控制器添加到页面
	 */
	private void loadMainController() {
		// Each tool becomes a map with "icon", "title" and "key"; the three arrays are parallel,
		// and the loop is bounded by the icon array, so the title and key arrays must be at least
		// that long.
		List<Map<String, Object>> data = new ArrayList<>();
		TypedArray iconArray;
		String[] titleArray;
		String[] keyArray;
		if (mIsSingle) {
			//单张编辑
			iconArray = mRes
					.obtainTypedArray(R.array.editer_single_tools_box_icon);
			titleArray = mRes
					.getStringArray(R.array.editer_single_tools_box_str);
			keyArray = mRes.getStringArray(R.array.editer_single_tools_box_key);
		} else {
		    //九宫格/拼接
			iconArray = mRes
					.obtainTypedArray(R.array.editer_grid_tools_box_icon);
			titleArray = mRes
					.getStringArray(R.array.editer_grid_tools_box_title);
			keyArray = mRes.getStringArray(R.array.editer_grid_tools_box_key);
		}

		for (int i = 0; i < iconArray.length(); i++) {
			Map<String, Object> item = new HashMap<>();
			item.put("icon", iconArray.getResourceId(i, 0));
			item.put("title", titleArray[i]);
			item.put("key", keyArray[i]);
			data.add(item);
		}
		// Resource ids are already copied into the maps, so the typed array can be released here.
		iconArray.recycle();

		// The image count goes along with the tool list.
		mContext.inflaterMainController(data, mData.size());
	}

	/**
	 * 加载排版模式Xml
	 *
	 * @param count
	 *            图片数量
	 */
	private List<LayoutParams> loadLayoutParamsFromXML(int count,
																		float density) {
		List<LayoutParams> layoutParamList = null;
		String layoutXmlHeader = "layouts/layout_";
		String layoutXmlFoot = ".xml";
		String layoutXmlFileName;

		// For four images this opens "layouts/layout_4.xml" from the assets.
		layoutXmlFileName = layoutXmlHeader + count + layoutXmlFoot;

		// The stream is closed by try-with-resources; any failure is printed and the method
		// returns null, which makes the handler skip grid setup.
		try (InputStream is = mContext.getAssets().open(layoutXmlFileName)) {
			LayoutXMLParser layoutXmlParser = new PullLayoutXMLParser();
			layoutParamList = layoutXmlParser.parse(is, density);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return layoutParamList;
	}

	/**
	 * 初始化编辑区域
	 */
	private void initEditerView(LayoutParams lp) {
		// 为照片墙设置初始XMLParams
		mGroupView
				.setChildrenLayoutParams(lp);

		// 为照片墙设置适配器
		mAdapter = new GroupViewAdapter(mContext, mData);
		// The adapter gets the same list as mData, so cell positions match indexes in mData.
		mGroupView.setAdapter(mAdapter);

		mGroupView.setOnChildClickListener(new EditerView.OnChildClickListener() {

			@Override
			public void onEXImageViewClick(GroupView parent, View view,
					int position, long id, boolean isSwap) {

				// A swap click exchanges the URIs at the previously selected cell and the clicked
				// cell, then tells the controller; e.g. with cell 0 selected, a swap onto cell 2
				// moves the first URI to index 2 and the third to index 0.
				if (isSwap) {
					Uri swapStart = mData.get(mSelectionPos);
					Uri swapTo = mData.get(position);
					mData.set(position, swapStart);
					mData.set(mSelectionPos, swapTo);
					mMainController.onSwapChanged();
				}
				// Every click, swap or not, makes the clicked cell the selection and opens the
				// single-cell controller.
				mSelectionPos = position;
				mMainController.showSingleController(mGroupView,
						PhotoGridUtil.EditMode.GRID);
			}

			@Override
			public void onImageDrawableClick(ImageDrawable drawable) {
			}

			@Override
			public void onStickerClick(StickerDrawable drawable) {
				// Tapping a sticker returns the main controller to its idle state.
				mMainController.statusToIdle();
			}

            @Override
            public void onTextClick(TextDrawable drawable) {
                mMainController.showTextControlPanel(drawable);
            }
		});

		mGroupView
				.setOnChildBeyondTheAbilityControlListener(new EditerView.OnChildBeyondTheAbilityControl() {

					@Override
					public void onChildFilter() {
						// A filter request from the grid goes through actionFilter, so it has the
						// same selected-cell check.
						actionFilter();
					}
				});
	}

	/**
	 * 使用BaseAdapter适配图片Uri列表
	 */
	private class GroupViewAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		private final ArrayList<Uri> data;

		public GroupViewAdapter(Context context, ArrayList<Uri> data) {
			this.data = data;

			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Uri getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A fresh item view is inflated for every call; the layout's root must be an ImageView
			// for the casts below.
			View itemView = mInflater.inflate(R.layout.editer_grid_item, null);
			GroupView.LayoutParams lp = new GroupView.LayoutParams();
			itemView.setLayoutParams(lp);

			Uri uri = getItem(position);
			String path = PhotoGridUtil.getRealFilePath(mContext, uri);
			// The memory cache is keyed by the real file path; on a miss the path and view are
			// handed to the loader instead.
			Bitmap result = mImageLoader.getBitmapFromMemCache(path);

			if (result != null) {
				((ImageView) itemView).setImageBitmap(result);
			} else {
				mImageLoader.loadBitmap(path, ((ImageView) itemView), false);
			}
			return itemView;
		}
	}

	@Override
	public void unRecoverableRemoveFromActivity() {
		mGroupView.onUnRecoverableRemoveFromActivity();
	}

	@Override
	public void afterSuperOnResume() {

	}

	@Override
	public void saveBitmap(String saveDir, String resolution,
			Bitmap.CompressFormat savedFormat, boolean needWatermark,
			String watermarkText, Typeface tf, float textSize, int color, ContentResolver resolver) {

		// 在主线程中执行保存操作
		mContext.runOnUiThread(new CreateBitmapCacheFromView(mGroupView,
				mContext, saveDir, resolution, true, savedFormat,
				needWatermark, watermarkText, tf, textSize, color, resolver, mContext));
	}

	@Override
	public void doAfterBitmapSaved() {
		// Called after a save started by saveBitmap has finished.
		mGroupView.setDrawingCacheEnabled(false);
	}

	@Override
	public boolean detectedTouchEvent(MotionEvent event) {
		boolean isGotEvent = mGroupView.isGotEvent();
		// Clears the selection and reports false only when the touch ends (up or cancel) or no
		// event is given and the grid did not take the gesture; every other case reports true.
		if ((event == null || event.getActionMasked() == MotionEvent.ACTION_UP
				|| event.getActionMasked() == MotionEvent.ACTION_CANCEL)
				&& !isGotEvent) {
			mGroupView.cancelSelection();
			return false;
		}
		return true;
	}

	@Override
	public void onFilterResult(Bitmap bitmap, String path) {
		mGroupView.onFilterResult(bitmap, path);
		// The selected cell now points at the filtered file, so a later filter run on that cell
		// starts from the filtered image; the file is also recorded in the activity's
		// filteredFiles.
		mData.set(mSelectionPos, Uri.parse(path));
		mContext.filteredFiles.add(new File(path));
	}

	@Override
	public void actionChangeLayout() {
		// The deck receives the image count and every parsed layout so it can offer all options
		// for this count.
		mMainController.showLayoutDeck(mData.size(), mGroupView,
				mLayoutParams);
	}

	@Override
	public void actionChangeRatio() {
		mMainController.showRatioDeck(mGroupView);
	}

	@Override
	public void actionChangeBackground() {
		mMainController.showBackgroundDeck(mGroupView);
	}

	@Override
	public void actionDraw() {
		// Draw mode is switched on in the grid before its control bar appears.
		mGroupView.setDrawMode(true);
		mMainController.showDrawControlBar(mGroupView);

	}

	@Override
	public void actionHorizon() {

	}

	@Override
	public void actionText(TextControllerFragment.TEXT_EDITING_MODE mode) {
		// The editing mode argument is not used; the text panel always opens on the grid itself.
		mMainController.showTextControlPanel(mGroupView);
	}

	@Override
	public void actionFilter() {
		// Filtering needs a selected cell; with none, nothing happens. The result comes back to
		// the activity under REQUEST_CODE_FILTER_PICTURE.
		if (mSelectionPos != -1) {
			// 启动图像特效编辑界面
			Intent intent = new Intent(mContext, FilterShowActivity.class);
			intent.setData(mData.get(mSelectionPos));
			intent.setAction(FilterShowActivity.ACTION_EDIT_FILTER);
			mContext.startActivityForResult(intent, EditerActivity.REQUEST_CODE_FILTER_PICTURE);
		}
	}

	@Override
	public void actionChangeBorder() {
		mMainController.showFrameDeck(mGroupView);
	}

	@Override
	public void actionSticker() {
		mMainController.showStickerBox(mGroupView);
	}

	@Override
	public void editStatusChanged(PhotoGridUtil.EditStatus status) {
		mGroupView.setEditeStatus(status);
	}

	@Override
	public void actionItemBorder(boolean showItemBorder) {

	}

	@Override
	public void onShake() {
		//摇动手机，重新布局
		Random r = new Random();
		// Needs mLayoutParams loaded; it stays null before the layout message runs and also if the
		// asset failed. Any of the layouts may be picked. With one layout nothing changes.
		int layoutCount = mLayoutParams.size();
		if (layoutCount > 1) {
			// The index ranges over all layouts, so the current layout can be chosen again; e.g.
			// with three layouts it is 0, 1 or 2.
			int layoutIndex = r.nextInt(layoutCount);
			mGroupView.setChildrenLayoutParams(mLayoutParams.get(layoutIndex));
		}
	}

	/**
	 * 使用Handler依次加载MainController和排版数据
	 */
	private Handler mMainHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// The default dispatch runs first; the switch then handles the two message codes
			// declared at the end of the class.
			super.dispatchMessage(msg);

			switch (msg.what) {
			case OPEN_MAIN_CONTROLLER:
				loadMainController();
				break;

			case LOAD_LAYOUT_PARAMS:
				// 加载排版Xml
				mLayoutParams = loadLayoutParamsFromXML(
						mData.size(), mDensity);

				// Without parsed layouts the grid gets no adapter or listeners; otherwise the
				// first layout is used.
				if (mLayoutParams != null) {
					LayoutParams lp = mLayoutParams.get(0);
					// 初始化编辑区域
					initEditerView(lp);
				}

				break;
			}
		}
	};

	// 消息标记 开启MainController
	public static final int OPEN_MAIN_CONTROLLER = 0;
	// 消息标记 读取XML的数据
	public static final int LOAD_LAYOUT_PARAMS = 1;
}
