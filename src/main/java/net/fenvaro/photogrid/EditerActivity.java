/*
 * Hosts the photo collage editor: it reads the picked image URIs from the launching intent, builds
 * one editing module (single, grid, free or filmstrip) inside the container, and forwards touches,
 * filter results and save requests to it. A save reads the output preferences, shows a progress
 * dialog and calls the module's saveBitmap. The bound SaveService has this activity registered as
 * its listener, and its onBitmapSaved callback finishes the activity with the saved URI as the
 * result. The service is bound in onStart and unbound in onStop, and shake detection is stopped in
 * onPause and restarted in onResume. A nested dialog fragment lets the user change the output
 * options before saving after an out-of-memory failure.
 */
package net.fenvaro.photogrid;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fenvaro.android.xmlparser.PromotionSDK;
import net.fenvaro.photogrid.filtershow.cache.ImageLoader;
import net.fenvaro.photogrid.settings.StorageDialog;
import net.fenvaro.photogrid.ui.IconPopupMenu;
import net.fenvaro.photogrid.ui.MainController.MainController;
import net.fenvaro.photogrid.ui.MainController.TextControllerFragment;
import net.fenvaro.photogrid.ui.ProgressDialog;
import net.fenvaro.photogrid.utils.PhotoGridUtil;

import picture.image.photo.gallery.folder.CCGallery;

public class EditerActivity extends ActionBarActivity implements View.OnClickListener,
            IconPopupMenu.OnMenuItemClickListener, SaveService.SaveServiceListener,
            TextControllerFragment.LocalFontsFragment.OnTextFontsChanged,
            CreateBitmapCacheFromView.OnCreateBitmapOutOfMemoryListener{

	/**
	 * Request code for the filter screen; onActivityResult acts only on a result that carries this
	 * code together with RESULT_OK.
	 */
	public static final int REQUEST_CODE_FILTER_PICTURE = 1;

	private static final String TAG = EditerActivity.class.getSimpleName();

	/**
	 * The active editing module, replaced by switchMode. It receives touches, filter results, save
	 * requests and shake events, and stays null when the intent carried no picked images, which is
	 * why several callers check it first.
	 */
	private EditerBase mCurrentModule;
	/**
	 * Reference to this activity, used both as the Context and as the listener handed to the save
	 * service and the modules.
	 */
	private EditerActivity mContext;
	private ArrayList<Uri> mSelectedItems;
	private FrameLayout mEditContainer;
	private TextView mTitle;
	private View mContainer;
	private TextView mSaveButton;
	private SharedPreferences mSharedPref;
	private ActionBar mActionBar;
	private SaveService mSaveService;
	private ContentResolver mContentResolver;
	private FragmentManager mFragmentManager;
	private DialogFragment mSaveDialog;
	/**
	 * Mode index set by getModuleFromIndex: 1 single, 2 grid, 3 free, 4 filmstrip. Any other value
	 * builds a grid module but keeps the raw number, so the shake check in onResume, which needs
	 * exactly 2, stays off.
	 */
	private int mEditMode;
	private Bitmap.CompressFormat format;
	private ShakeDetector mShakeDetector;
	private MainController mMainController;
	private ProgressDialog mSaveProgressDialog;
	private Resources mResource;
	/**
	 * Shake preference, read once in onCreate, so a change made while the editor is open takes
	 * effect only on the next launch.
	 */
	private boolean mIsShake;
	
	/**
	 * Loaded in onCreate and shown after a successful save, but only if it has finished loading by
	 * then.
	 */
	private InterstitialAd saveInterstitial;
	
	/**
	 * Output options, read again from preferences on every Save click and passed as one group to
	 * the module's saveBitmap.
	 */
	private boolean isShowWatermark;
	private String watermarkText;
	private String watermarkFontPath;
	private Typeface watermarkFont;
	private float watermarkSize;
	private int watermarkColor;
	private String saveDir;
	private String resolution;
	private String formatValue;

	/**
	 * On connect, the activity registers itself as the service listener, so save results arrive
	 * through onBitmapSaved.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			if (mSaveService != null) {
				// Cleared on disconnect, so getSaveService returns null until the service connects
				// again.
				mSaveService = null;
			}
		}

		@Override
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			mSaveService = ((SaveService.LocalBinder) service).getSaveService();
			mSaveService.setListener(mContext);
		}

	};

	/**
	 * These files are emptied and deleted in onDestroy.
	 */
	public List<File> filteredFiles = new ArrayList<File>();  // the files of the filtered images.

	@Override
	public void onBackPressed() {
		// Open fragments are popped first. Only when the back stack is empty is the user asked to
		// confirm before the activity finishes.
		if (mFragmentManager.getBackStackEntryCount() > 0) {
			super.onBackPressed();
		} else {
			hintWhenBack();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContainer = getLayoutInflater().inflate(R.layout.activity_edit, null);
		setContentView(mContainer);
		
		mContext = this;
		mSharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
		// The requested mode comes from the "option" extra. The default of 0 falls to the grid
		// case in getModuleFromIndex.
		mEditMode = getIntent().getIntExtra("option", 0);
		mShakeDetector = new ShakeDetector(mContext);
		mIsShake = mSharedPref.getBoolean("pref_key_shake_to_switch_layout", false);
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setHomeAsUpIndicator(R.drawable.kx_back);
		mActionBar.setCustomView(R.layout.editer_action_bar);
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));
		mResource = getResources();
		mContentResolver = getContentResolver();
		mTitle = (TextView) findViewById(R.id.action_title);
		mTitle.setOnClickListener(this);
		mSaveButton = (TextView) findViewById(R.id.action_save);
		mSaveButton.setOnClickListener(this);
		mEditContainer = (FrameLayout) findViewById(R.id.container);
		mMainController = (MainController) findViewById(R.id.tools_box);
		// When this is null, no module is built and mCurrentModule stays null.
		mSelectedItems = CCGallery.getMultiPickedResult(getIntent());
		if(mSelectedItems != null){
			// A single picked image forces single mode, whatever the extra said.
			if(mSelectedItems.size() == 1){
				mEditMode = 1;
			}
			mCurrentModule = getModuleFromIndex(mEditMode);
			// The module is registered for shake events before init, so it is a listener from the
			// time it exists.
			mShakeDetector.registerOnShakeListener(mCurrentModule);
			mCurrentModule.init(mContext,mEditContainer,mSelectedItems,mMainController);

			for(Uri item: mSelectedItems)
			{
				Log.d(TAG, "onCreate mSelectedItem id = " + item.toString()+" path = " + item.getPath());
			}
		}

		mFragmentManager = getSupportFragmentManager();
		// The controller is initialised after the module's init has already received it, and it
		// uses the fragment manager fetched on the line before.
		mMainController.init(mContext,mFragmentManager,R.id.frament_container,mSharedPref);
		mSaveProgressDialog = new ProgressDialog(mContext);
		
		// On KitKat up to Lollipop, the status bar is made translucent here and tinted by
		// setStatusBarColor. From Lollipop on, only the colour is set directly.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
				setTranslucentStatus(true);
			}
			setStatusBarColor(Color.parseColor("#263238"));
		}
        //初始化
        PromotionSDK.init(null,this,"http://promo.example/promotion/photogift/");

		//顶部广告开启
		AdView top_banner = new AdView(this);
		// The banner is added as an overlay on top of the existing content with addContentView,
		// pinned to the top and centred.
		top_banner.setAdSize(AdSize.SMART_BANNER);
		top_banner.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
		addContentView(top_banner, params);
		AdRequest adRequest = new AdRequest.Builder().build();
		top_banner.loadAd(adRequest);


		//载入文气结果插屏
		saveInterstitial = new InterstitialAd(this);
		saveInterstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		AdRequest popup_request = new AdRequest.Builder().build();
		saveInterstitial.loadAd(popup_request);
		// The close callback does nothing beyond the superclass, so no new ad is requested after
		// one is shown.
		saveInterstitial.setAdListener(new AdListener(){
			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}
		});
	}

	@SuppressLint("NewApi")
	private void setStatusBarColor(int color){

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			// On Lollipop and later, this flag is needed for setStatusBarColor to take effect.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(color);
		}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			// On KitKat, the tint manager paints a view behind the translucent status bar. The
			// padding then pushes the content below the status bar and above the bottom inset.
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(color);
			SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
			mContainer.setPadding(0, config.getPixelInsetTop(true), 0, config.getPixelInsetBottom());
		}
	}


	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// The flag is cleared on the window first, then set or cleared in the copied params and
		// applied again. For example, on=true leaves FLAG_TRANSLUCENT_STATUS set after
		// setAttributes.
		win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_FILTER_PICTURE) {
			// URI of the filtered image returned by the filter screen.
			final Uri filterResultUri = data.getData();
			// onActivityResult already runs on the UI thread, so runOnUiThread executes this
			// Runnable immediately.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The orientation is read from metadata so the bitmap loads upright.
					int orientation = ImageLoader.getMetadataOrientation(mContext, filterResultUri);
					Rect original = new Rect();
					// The bitmap is loaded with a size bound of 900 and rotated by the metadata
					// orientation before it is handed to the module together with its file path.
					Bitmap filtered = ImageLoader.loadOrientedConstrainedBitmap(filterResultUri,
							mContext, 900, orientation, original);
					mCurrentModule.onFilterResult(filtered, PhotoGridUtil.getRealFilePath(mContext, filterResultUri));
				}
			});
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the action bar shows only the custom view
		// and the home-as-up button.
		return true;
	}

	private void hintWhenBack() {
		// Confirmation dialog: OK finishes the activity, and Cancel only dismisses because its
		// listener is null.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(R.string.hint_for_back);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Home/up always asks for confirmation, even when fragments are on the back stack. The
		// method then reports the item as handled, whatever it was.
		if (item.getItemId() == android.R.id.home) {
			hintWhenBack();
		}

		super.onOptionsItemSelected(item);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// remove all the sub views and references.
		if(mCurrentModule != null){
			mCurrentModule.unRecoverableRemoveFromActivity();
		}
		// delete the file or list of files to clear the residual files.
		if(filteredFiles.size() != 0){
			for(File file: filteredFiles){
				if(file.exists()){
					file.delete();
					// After a file is deleted, a media scan broadcast for its path lets the media
					// store drop the entry.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(file)));
				}
			}
		}
		filteredFiles.clear();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Unbinding here and binding in onStart keep the service connection tied to the visible
		// period of the activity.
		unbindSaveService();
	}

	@Override
	protected void onStart() {
		super.onStart();
		bindSaveService();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Shake switching runs only while the preference is on and mEditMode is exactly 2. It is
		// stopped here, whatever the mode is now, and restarted in onResume.
		if(mIsShake){
			mShakeDetector.stop();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(mCurrentModule != null){
			// The module gets its resume hook after the superclass has finished resuming.
			mCurrentModule.afterSuperOnResume();
		}
		if(mIsShake && (mEditMode == 2)){
			mShakeDetector.start();
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);

	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.action_save:
			if(mCurrentModule != null){
				// Defaults when unset: 720P, DEFAULT_SAVE_PATH, no watermark, the given text, size
				// 36, black. An empty font path gives Typeface.DEFAULT; otherwise the font is
				// loaded from assets/fonts/.
				resolution = mSharedPref.getString("pref_key_output_resolution", "720P");
				saveDir = mSharedPref.getString("pref_key_save_path",
						PhotoGridUtil.DEFAULT_SAVE_PATH);
				isShowWatermark = mSharedPref.getBoolean("pref_key_show_watermark", false);
				watermarkText = mSharedPref.getString("pref_key_watermark_text","examplebrand");
				watermarkFontPath = mSharedPref.getString("pref_key_watermark_font", "");
				watermarkSize = mSharedPref.getFloat("pref_watermark_text_size", 36);
				watermarkColor = mSharedPref.getInt("pref_watemark_text_color", Color.BLACK);
				watermarkFont = "".equals(watermarkFontPath)? Typeface.DEFAULT: Typeface.createFromAsset(getAssets(), "fonts/" + watermarkFontPath);
				formatValue = mSharedPref.getString("pref_key_output_format", ".PNG");
				// Only the exact string ".PNG" selects PNG. Any other stored value, such as
				// ".JPG", falls to JPEG.
				if(formatValue.equals(".PNG")){
					format = Bitmap.CompressFormat.PNG;
				}else{
					format =  Bitmap.CompressFormat.JPEG;
				}
				// The progress dialog is shown before the save starts. It is dismissed in
				// onBitmapSaved or onOutOfMemory.
				mSaveProgressDialog.show();
				mCurrentModule.saveBitmap(saveDir,resolution,format,isShowWatermark,watermarkText,watermarkFont,watermarkSize,watermarkColor,mContentResolver);
			}
			break;

		case R.id.action_title:
			// The title opens the mode menu. In single mode the title is disabled, so the menu
			// cannot be reached there.
			showPopupMenu(v);
			break;
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Views get the event first through super. Only touches that none handled go to the
		// module, and the controller is then returned to idle.
		boolean handled = super.dispatchTouchEvent(ev);
		// touches no view handled go to the current module
		if(!handled && mCurrentModule != null){
			mCurrentModule.detectedTouchEvent(ev);
			mMainController.statusToIdle();
		}
		return handled;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		// The menu items map to modes 2, 3 and 4. Single mode (1) is never offered and is reached
		// only from onCreate.
		case R.id.action_mode_grid:
			switchMode(2);
			break;
		case R.id.action_mode_free:
			switchMode(3);
			break;
		case R.id.action_mode_filmstrip:
			switchMode(4);
			break;

		}

		return true;
	}

	private void switchMode(int mode) {
		// Reselecting the current mode does nothing, so the module and its state are kept. With no
		// picked images there is no module to build.
		if (mEditMode != mode && mSelectedItems != null) {
			closeModule();
			mCurrentModule = getModuleFromIndex(mode);
			mShakeDetector.registerOnShakeListener(mCurrentModule);
			mCurrentModule.init(mContext,mEditContainer,mSelectedItems,mMainController);
		}
	}
	
	private EditerBase getModuleFromIndex(int mode) {
		EditerBase module = null;
		// Setting mEditMode here is a side effect every caller relies on, including the shake
		// check and the save dialog's filmstrip branch.
		mEditMode = mode;
		switch (mEditMode) {
		case 1:// single also use gridEditer. It is a special gridEditer.
			// Single mode disables the title and removes its drawables, so it no longer looks or
			// acts like a menu.
			mTitle.setText(mResource.getString(R.string.mode_single));
			mTitle.setEnabled(false);
			mTitle.setCompoundDrawables(null, null, null, null);
			module = new EditerGrid(true);
			break;
		case 2:
			mTitle.setText(mResource.getString(R.string.mode_grid));
			mTitle.setEnabled(true);
			module = new EditerGrid(false);
			break;
		case 3:
			mTitle.setText(mResource.getString(R.string.mode_free));
			mTitle.setEnabled(true);
			module = new EditerFree();
			break;
		case 4:
			mTitle.setText(mResource.getString(R.string.mode_filmstrip));
			mTitle.setEnabled(true);
			module = new EditerFilmstrip();
			break;
		default:
			module = new EditerGrid(false);
			break;
		}
		return module;
	}

	private void closeModule() {
		// Removes the old module's views, including children still running a disappearing
		// animation, and unregisters it from the shake detector before it is replaced.
		mEditContainer.removeAllViews();
		mEditContainer.clearDisappearingChildren();
		mShakeDetector.unregisterOnShakeListener(mCurrentModule);
	}

	private void showPopupMenu(View v) {
		IconPopupMenu popup = new IconPopupMenu(this,v);
		popup.setOnMenuItemClickListener(this);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.edit_menu_modes, popup.getMenu());
		popup.show();
	}

	private void bindSaveService() {
		Intent intent = new Intent(this, SaveService.class);
		bindService(intent, mConnection, BIND_AUTO_CREATE);
	}

	private void unbindSaveService() {
		// mConnection is assigned at construction and never reassigned in this class, so the
		// unbind runs on every onStop.
		if (mConnection != null)
			unbindService(mConnection);
	}

	public SaveService getSaveService() {
		return mSaveService;
	}

	public void inflaterMainController(List<? extends Map<String, Object>> data,
			int photoCount) {
		// Hands the data and the current module to the controller, which builds its tool entries
		// from them.
		mMainController.setAdapter(data,mCurrentModule);
	}

	@Override
	public void onQueueStatus(boolean full) {

	}

	@Override
	public void onBitmapSaved(Uri bitmapUri,String path) {
		// Order on success: module cleanup, new-picture broadcast, progress dismissed,
		// interstitial shown if loaded, then RESULT_OK with the saved URI before finishing.
		mCurrentModule.doAfterBitmapSaved();
		PhotoGridUtil.broadcastNewPicture(mContext,bitmapUri);
		mSaveProgressDialog.dismiss();
		if(saveInterstitial!=null)
		{
			if(saveInterstitial.isLoaded()){
				saveInterstitial.show();
			}
		}
		Intent i = new Intent();
		i.setData(bitmapUri);
		setResult(RESULT_OK, i);
		finish();
	}

	/**
	 * Dialog for choosing resolution, format, watermark and save path before saving. It is reached
	 * through showSaveOptionsDialog, which is called from the out-of-memory dialog.
	 */
	public static class SaveOptionsDialogFragment extends DialogFragment implements View.OnClickListener,
		AdapterView.OnItemSelectedListener,StorageDialog.OnStoragePathChangedListener,CompoundButton.OnCheckedChangeListener{
		
		private CheckBox watermarkCheckBox;
		private LayoutInflater inflater;
		private ImageButton cancelButton;
		private TextView saveButton;
		private Spinner resolutionSpinner;
		private ArrayAdapter<CharSequence> resolutionAdapter;
		private Spinner formatSpinner;
		private boolean isShowWatermark;
		private String watermarkText;
		private String watermarkFontPath;
		private Typeface watermarkFont;
		private float watermarkSize;
		private int watermarkColor;
		private String saveDir;
		private String resolution;
		private String formatValue;
		private Bitmap.CompressFormat format;
		private RelativeLayout savePathButton;
		private TextView saveDirSummery;
		private View dialogContainer;
		// The FragmentManager takes only a public static class; the activity's state it reads is
		// copied in onCreate.
		private EditerActivity mContext;
		private SharedPreferences mSharedPref;
		private int mEditMode;
		private EditerBase mCurrentModule;
		private ProgressDialog mSaveProgressDialog;
		private ContentResolver mContentResolver;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mContext = (EditerActivity) getActivity();
			mSharedPref = mContext.mSharedPref;
			mEditMode = mContext.mEditMode;
			mCurrentModule = mContext.mCurrentModule;
			mSaveProgressDialog = mContext.mSaveProgressDialog;
			mContentResolver = mContext.mContentResolver;
			// Style and inflater are set up here because onCreateDialog, which runs later, uses
			// the inflater.
			setStyle(DialogFragment.STYLE_NORMAL, R.style.HomeImageDialog);
			inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
			// Same preference keys and defaults as the activity's Save click. The values then live
			// in this fragment's fields and change through the widget listeners until Save is
			// pressed.
			resolution = mSharedPref.getString("pref_key_output_resolution", "720P");
			saveDir = mSharedPref.getString("pref_key_save_path",
					PhotoGridUtil.DEFAULT_SAVE_PATH);
			isShowWatermark = mSharedPref.getBoolean("pref_key_show_watermark", false);
			watermarkText = mSharedPref.getString("pref_key_watermark_text","examplebrand");
			watermarkFontPath = mSharedPref.getString("pref_key_watermark_font", "");
			watermarkSize = mSharedPref.getFloat("pref_watermark_text_size", 36);
			watermarkColor = mSharedPref.getInt("pref_watemark_text_color", Color.BLACK);
			watermarkFont = "".equals(watermarkFontPath)? Typeface.DEFAULT: Typeface.createFromAsset(mContext.getAssets(), "fonts/" + watermarkFontPath);
			formatValue = mSharedPref.getString("pref_key_output_format", ".PNG");
			if(formatValue.equals(".PNG")){
				format = Bitmap.CompressFormat.PNG;
			}else{
				format =  Bitmap.CompressFormat.JPEG;
			}
			
		}
		
		@Override
		public void onResume() {
			super.onResume();
			// The views are wired on every resume, after onCreateDialog has inflated
			// dialogContainer. Selections are restored from the fields, so earlier choices
			// survive.
			initSaveDialogView(dialogContainer);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dialog = super.onCreateDialog(savedInstanceState);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCanceledOnTouchOutside(false);
			// The content is inflated here, not in onCreateView, and the fixed width and height
			// from dimens replace the window attributes.
			dialogContainer = inflater.inflate(R.layout.editer_save_options_dialog, null);
			int width = (int) getResources().getDimension(R.dimen.save_dialog_width);
			int height = (int) getResources().getDimension(R.dimen.save_dialog_height);
			dialog.setContentView(dialogContainer);
			Window win = dialog.getWindow();
			WindowManager.LayoutParams windowLP = new WindowManager.LayoutParams();
			windowLP.width = width;
			windowLP.height = height;
			win.setAttributes(windowLP);
			return dialog;
		}

		private void initSaveDialogView(View container) {
			resolutionSpinner = (Spinner) container.findViewById(R.id.dialog_quality);
			formatSpinner = (Spinner) container.findViewById(R.id.dialog_format);
			// Filmstrip mode uses the low-quality list and does not restore the stored resolution,
			// so the spinner keeps its first entry.
			if(mEditMode == 4){
				resolutionAdapter = ArrayAdapter.createFromResource(
						getActivity(), R.array.quality_array_low,R.layout.preference_spinner_item);
			}else{
				resolutionAdapter = ArrayAdapter.createFromResource(
						getActivity(), R.array.quality_array,R.layout.preference_spinner_item);
			}
			resolutionAdapter.setDropDownViewResource(R.layout.preference_spinner_dropdown_item);
			resolutionSpinner.setAdapter(resolutionAdapter);
			if(mEditMode != 4){
				resolutionSpinner.setSelection(resolutionAdapter.getPosition(resolution));
			}
			ArrayAdapter<CharSequence> formatAdapter = ArrayAdapter.createFromResource(
					getActivity(), R.array.format_array,R.layout.preference_spinner_item);
			formatAdapter.setDropDownViewResource(R.layout.preference_spinner_dropdown_item);
			formatSpinner.setAdapter(formatAdapter);
			// The stored format text is matched to its position. onItemSelected maps position 0 to
			// JPEG and 1 to PNG, and any other position leaves the format as it was.
			formatSpinner.setSelection(formatAdapter.getPosition(formatValue));
			watermarkCheckBox = (CheckBox) container.findViewById(R.id.dialog_watermark);
			savePathButton = (RelativeLayout) container.findViewById(R.id.dialog_save_path);
			saveDirSummery = (TextView) container.findViewById(R.id.dialog_save_option_summary);
			watermarkCheckBox.setChecked(isShowWatermark);
			saveDirSummery.setText(saveDir);
			cancelButton = (ImageButton) container.findViewById(R.id.dialog_cancel);
			saveButton = (TextView) container.findViewById(R.id.dialog_save);
			watermarkCheckBox.setOnCheckedChangeListener(this);
			formatSpinner.setOnItemSelectedListener(this);
			resolutionSpinner.setOnItemSelectedListener(this);
			cancelButton.setOnClickListener(this);
			saveButton.setOnClickListener(this);
			savePathButton.setOnClickListener(this);
		}
		
		protected void showDialog(Bundle savedState) {
			// Opens the storage browser with this fragment as the path listener. State is restored
			// only when a bundle is given, and onClick always passes null.
			Dialog fileBrowserDialog = new StorageDialog(mContext, this);
			fileBrowserDialog.show();
			if(savedState != null){
				fileBrowserDialog.onRestoreInstanceState(savedState);
			}
		}

		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.dialog_cancel:
				dismiss();
				break;
			case R.id.dialog_save_path:
				showDialog(null);
				break;
			case R.id.dialog_save:
				// Saves with this fragment's fields, not the activity's, and the dialog is
				// dismissed whether a module exists or not.
				if(mCurrentModule != null){
					mSaveProgressDialog.show();
					mCurrentModule.saveBitmap(saveDir,resolution,format,isShowWatermark,watermarkText,watermarkFont,watermarkSize,watermarkColor,mContentResolver);
				}
				dismiss();
				break;
			}
			
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			if(parent == resolutionSpinner){
				// The resolution becomes the label text at the chosen position, in the same form
				// as the stored preference, such as "720P".
				resolution = resolutionAdapter.getItem(pos).toString();
			}else if(parent == formatSpinner){
				if(pos == 0){
					format = Bitmap.CompressFormat.JPEG;
				}else if(pos == 1){
					format = Bitmap.CompressFormat.PNG;
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

		@Override
		public void OnStoragePathChanged(String path) {
			// The summary is updated only when the path actually changed.
			if(!saveDir.equals(path)){
				saveDir = path;
				saveDirSummery.setText(saveDir);
			}
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if(buttonView == watermarkCheckBox){
				isShowWatermark = isChecked;
			}
		}
		
	}
	
	public void showSaveOptionsDialog() {
		// Created lazily once and reused on later calls under the same tag.
		if(mSaveDialog == null){
			mSaveDialog = new SaveOptionsDialogFragment();
		}
		mSaveDialog.show(getSupportFragmentManager(),"SaveDialogFragment");
	}

	@Override
	public void onTextFontsChanged(Typeface tf, String pathOfFont) {
		// The font picked in the text controller's font list is passed back to the controller.
		mMainController.onTextFontChanged(tf, pathOfFont);
		
	}

	@Override
	public void onOutOfMemory() {
		// The progress dialog is closed first. OK reopens the save options so the user can pick
		// other settings and retry, while Discard only closes the alert.
		mSaveProgressDialog.dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.hint_for_out_of_memory_title);
		builder.setMessage(R.string.hint_for_out_of_memory_message);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showSaveOptionsDialog();
			}
		});
		builder.setNegativeButton(R.string.discard,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		builder.show();
	}
	
}
