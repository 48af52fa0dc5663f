/*
 * Runs the home screen: a horizontal strip of gallery images with a camera entry first, four
 * layout buttons that open an image picker, and the routing of picker, camera and editor results.
 * onResume posts HANDLE_UPDATE_IMAGE_LIST to mMainHandler, which reads bucket names from
 * BucketHistoryDB, fills imageDataList from an album cursor and rebuilds MyAdapter, which reads
 * that list directly. Picker results 104–107 are forwarded to EditerActivity with an "option"
 * extra, its result (102) opens SharePage over the whole content, and a camera result (100) goes
 * to FilterShowActivity. The settings fragment lives alongside an action mode whose destruction
 * removes it, and mBackStackId and isFragmentShow carry that state into onBackPressed.
 */
package net.fenvaro.photogrid;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.fenvaro.android.xmlparser.GiftEntity;
import net.fenvaro.android.xmlparser.LoadAppInfoListener;
import net.fenvaro.android.xmlparser.PromotionSDK;
import net.fenvaro.photogrid.SharePage.OnSharePageGoHomeListener;
import net.fenvaro.photogrid.data.BucketHistoryDB;
import net.fenvaro.photogrid.filtershow.FilterShowActivity;
import net.fenvaro.photogrid.settings.SettingsFragment;
import net.fenvaro.photogrid.ui.ImageItem;
import net.fenvaro.photogrid.utils.ImageData;
import net.fenvaro.photogrid.utils.PhotoGridUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import picture.image.photo.gallery.folder.CCGallery;
import picture.image.photo.gallery.folder.CCGalleryDetailActivity;
import picture.image.photo.gallery.folder.models.MediaItem;
import picture.image.photo.gallery.folder.models.PhotoItem;
import picture.image.photo.gallery.folder.utils.Utils;

/**
 * Listens to clicks on the four layout buttons, receives the promotion app list through
 * onAppInfoLoaded, and takes SharePage callbacks through onSharePageReturn.
 */
public class HomeActivity extends AppCompatActivity implements OnClickListener, LoadAppInfoListener, OnSharePageGoHomeListener {
    private static final String TAG = HomeActivity.class.getSimpleName();
    public static final String EXTRA_OUT_BITMAP_CHANGED = "bitmap-changed";
    /**
     * 横向分级Recyclerview 控件
     */
    private RecyclerView mRecyclerView;
    /**
     * Recyclerview LayoutManager
     */
    private LinearLayoutManager mLayoutManager;

    private View mContainer;

    /**
     * 画廊布局的四个按钮
     */
    private RelativeLayout mGridButton, mSingleButton, mFreeButton, mFilmstripButton;

    /**
     * Holds the settings action mode from the moment onOptionsItemSelected starts it until
     * onDestroyActionMode clears it.
     */
    private ActionMode mActionMode;

    /**
     * 设置页面的Fragment
     */
    private Fragment mFragment;

    private FragmentManager mFragmentManager;

    /**
     * Opened in every onResume and closed by the handler once the image list has been rebuilt, so
     * any read must happen between those two points.
     */
    private BucketHistoryDB mBucketHistoryDB;
    /**
     * Self reference assigned in onCreate; the handler and the camera click use it as the Context.
     */
    private HomeActivity mContext;

    private static final String TAG_SETTINGS = "Settings";
    /**
     * Drives the settings overlay: it is started right after the settings fragment is committed,
     * and dismissing the mode is what removes that fragment.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean result;
            // Only the home-as-up item is reported as handled; any other item returns false.
            switch (item.getItemId()) {
                case R.id.homeAsUp:
                    result = true;
                    break;

                default:
                    result = false;
                    break;
            }
            return result;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.setTitle(R.string.action_settings);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            HomeActivity.this.mActionMode = null;
            // An id of 0 or more means settings was committed with addToBackStack (the first
            // entry's id is 0). Popping inclusive to that id removes the settings fragment and any
            // entries above it. Otherwise it is removed by tag, with commitAllowingStateLoss so
            // this does not throw after state is saved.
            if (mBackStackId >= 0) {
                mFragmentManager.popBackStack(mBackStackId,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);

                // Reset to -1 so a later destroy or back press does not pop an entry that is
                // already gone.
                mBackStackId = -1;
            } else {
                FragmentTransaction ft = mFragmentManager.beginTransaction();
                ft.remove(mFragmentManager.findFragmentByTag(TAG_SETTINGS));

                ft.commitAllowingStateLoss();
            }
            // Cleared so onBackPressed treats settings as closed.
            isFragmentShow = false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }
    };

    private static final int HANDLE_UPDATE_IMAGE_LIST = 1;
    /**
     * Created during activity construction on the main thread, so messages are handled there and
     * may touch views and the adapter.
     */
    private Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case HANDLE_UPDATE_IMAGE_LIST:
                    //更新image list
                    List<String> bucketsList = mBucketHistoryDB.getAllHistoryBuckets();
                    // When the history table yields null, a single default bucket name is queried
                    // instead.
                    if (bucketsList != null) {
                        buckets = new String[bucketsList.size()];
                        bucketsList.toArray(buckets);
                    } else {
                        buckets = new String[]{"fenvaro_pictures"};
                    }

                    // The loop below reads columns by index, so the cursor must return id, path,
                    // title, date, size, bucket id and bucket name in exactly that order.
                    mCursor = PhotoGridUtil.queryAlbumDetails(mContext, buckets);

                    if (mCursor != null) {
                        // The list is cleared only when a cursor came back, so a failed query
                        // leaves the previous items in place.
                        imageDataList.clear();
                        while (mCursor.moveToNext()) {
                            int id = mCursor.getInt(0);
                            String filePath = mCursor.getString(1);
                            String title = mCursor.getString(2);
                            long dateToken = mCursor.getLong(3);
                            long size = mCursor.getLong(4);
                            long bucketId = mCursor.getLong(5);
                            String bucketName = mCursor.getString(6);

                            PhotoItem imageData = new PhotoItem(id, title, filePath, bucketId, bucketName, size);
                            imageData.setDateToken(dateToken);

                            imageDataList.add(imageData);
                        }
                        mCursor.close();
                    }

                    // Placeholder items shown when no images are found
                    if (imageDataList.size() == 0) {
                        // Both placeholders use the path "no_path", which onBindViewHolder draws
                        // as a default background and the item click handler ignores; their ids
                        // are negative, so they can be told apart from real images.
                        PhotoItem imageData1 = new PhotoItem(-1L, "", "no_path", 0L, "", 0L);
                        PhotoItem imageData2 = new PhotoItem(-2L, "", "no_path", 0L, "", 0L);
                        imageDataList.add(imageData1);
                        imageDataList.add(imageData2);
                    }

                    // A fresh adapter is built on each update; it holds no copy of the list and
                    // reads imageDataList on every bind.
                    mResultAdpater = new MyAdapter(mContext, R.layout.home_gallery_item, R.id.thumb);
                    mRecyclerView.setAdapter(mResultAdpater);
                    // lastPos is a data index from ImageData.viewPos, while adapter positions are
                    // offset by one because of the camera entry at 0.
                    mRecyclerView.scrollToPosition(lastPos);
                    // Pairs with the open in onResume; a later query needs another onResume first.
                    mBucketHistoryDB.close();
            }
        }
    };

    private Cursor mCursor = null;
    private String[] buckets = null;
    /**
     * Filled by PhotoGridUtil.takePhoto when the camera entry is tapped, read when request 100
     * returns, then set back to null.
     */
    private String mCurrentPhotoPath;
    private ImageView gridImg, singleImg, freeImg, filmstripImg;

    /**
     * Back-stack id of the settings transaction; -1 means no such entry is pending.
     */
    private int mBackStackId = -1;
    /**
     * True while the settings fragment is on screen; set in onOptionsItemSelected and cleared when
     * the action mode ends.
     */
    private boolean isFragmentShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar is made translucent before super.onCreate and before any content view is
        // set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            initStatusBar();
        }
        super.onCreate(savedInstanceState);
        mContainer = getLayoutInflater().inflate(R.layout.activity_home, null);
        setContentView(mContainer);

        // EventBus throws when the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // mkdir creates only the last path element, so the parent of DEFAULT_SAVE_PATH must
        // already exist.
        File saveFile = new File(PhotoGridUtil.DEFAULT_SAVE_PATH);
        if (!saveFile.exists()) {
            saveFile.mkdir();
        }

        mContext = this;
        // Kept in a field because removeShare and showSharePage hide, show and recolour it later.
        actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setLogo(R.drawable.home_icon_text);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        mBucketHistoryDB = new BucketHistoryDB(mContext);

        mGridButton = (RelativeLayout) findViewById(R.id.grid);
        mSingleButton = (RelativeLayout) findViewById(R.id.single);
        mFreeButton = (RelativeLayout) findViewById(R.id.free);
        mFilmstripButton = (RelativeLayout) findViewById(R.id.filmstrip);

        gridImg = (ImageView) findViewById(R.id.img_grid);
        singleImg = (ImageView) findViewById(R.id.img_single);
        freeImg = (ImageView) findViewById(R.id.img_free);
        filmstripImg = (ImageView) findViewById(R.id.img_filmstrip);

        // All four icons share one LayoutParams object sized to a sixth of the screen width, so on
        // a 1080 px wide screen each becomes a 180 px square.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) gridImg.getLayoutParams();
        lp.width = Utils.getScreenWidth(this) / 6;
        lp.height = Utils.getScreenWidth(this) / 6;
        gridImg.setLayoutParams(lp);
        singleImg.setLayoutParams(lp);
        freeImg.setLayoutParams(lp);
        filmstripImg.setLayoutParams(lp);
        //创建并设置 layout manager,动作监听;
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.gallery);

        // Horizontal orientation turns the RecyclerView into the single-row image strip.
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Ten off-screen item views are kept ready for rebinding without going through the
        // recycled pool.
        mRecyclerView.setItemViewCacheSize(10);
        mGridButton.setOnClickListener(this);
        mSingleButton.setOnClickListener(this);
        mFreeButton.setOnClickListener(this);
        mFilmstripButton.setOnClickListener(this);

        mFragmentManager = getFragmentManager();
        // One settings fragment instance is created here and added again each time settings is
        // opened.
        mFragment = new SettingsFragment();
        // Passing this as the listener makes PromotionSDK deliver its list to onAppInfoLoaded.
        PromotionSDK.init(this, this, "http://promotion.example/photogift/");//获取促销此服务
        // The result decides whether the gift menu item is kept and whether onAppInfoLoaded
        // applies the list.
        isNoAdVersion = PromotionSDK.getIsNoAdVersion("2015-07-14 15:00:00");

        // The interstitial starts loading at once and is reloaded after each close, so a later
        // click can find it ready.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // Create ad request.
        final AdRequest adRequest = new AdRequest.Builder().build();
        // Begin loading your interstitial.
        interstitial.loadAd(adRequest);

        // Create ad listener.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // interstitialClickPos holds the button (1 to 4) that showed the ad; closing it
                // opens the same picker with the same request code that button would have used.
                // The value is not reset here.
                if (interstitialClickPos != 0) {
                    if (interstitialClickPos == 1) {
                        CCGallery.pickImageMultiFromGallery(HomeActivity.this, 104, 9);
                    } else if (interstitialClickPos == 2) {
                        CCGallery.pickImageFromGallery(HomeActivity.this, 105);
                    } else if (interstitialClickPos == 3) {
                        CCGallery.pickImageMultiFromGallery(HomeActivity.this, 106, 9);
                    } else if (interstitialClickPos == 4) {
                        CCGallery.pickImageMultiFromGallery(HomeActivity.this, 107, 9);
                    }
                }
                // Begin loading your interstitial.
                interstitial.loadAd(adRequest);
                // The framework's own close handling runs after the picker has been started and a
                // new ad requested.
                super.onAdClosed();
            }
        });


        // ad_layout receives the native ad view; adImg is shown as a promotion image until that ad
        // loads.
        adlayout = (LinearLayout) findViewById(R.id.ad_layout);
        adImg = (ImageView) findViewById(R.id.ad_img);
        adImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the fallback image asks PromotionSDK to open the named app package.
                PromotionSDK.goToApp("fenvaro.app.photo.editor.effect");
            }
        });
        NativeExpressAdView adView = new NativeExpressAdView(this);
        // Full screen width by 150 dp in height.
        adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 150));
        adView.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Once the native ad arrives, the layout is shown and the fallback image is
                // hidden.
                adlayout.setVisibility(View.VISIBLE);
                adImg.setVisibility(View.GONE);
            }
        });
        adlayout.addView(adView);
        AdRequest adrequest = new AdRequest.Builder().build();
        adView.loadAd(adrequest);
    }


    private SharePage mSharePage;

    /**
     * Undoes showSharePage: removes the share fragment, restores the white action bar, leaves
     * share mode and posts a list reload so a newly saved image can appear in the strip.
     */
    public void removeShare() {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.remove(mSharePage);
        ft.commit();
        actionBar.show();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        isShareMode = false;
        mMainHandler.sendEmptyMessage(HANDLE_UPDATE_IMAGE_LIST);
    }

    /**
     * Called only from onCreate on KitKat and later; it sets the translucent flag and then tints
     * the status bar transparent.
     */
    private void initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tint = new SystemBarTintManager(this);
        tint.setStatusBarTintEnabled(true);
        tint.setStatusBarTintResource(android.R.color.transparent);
    }

    /**
     * Sets or clears only FLAG_TRANSLUCENT_STATUS in the window flags, leaving all other bits
     * unchanged.
     */
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem item = menu.findItem(R.id.ml_menu_gift);
        if (!isNoAdVersion) {
            item.setIcon(PromotionSDK.getGiftIconForActionBar());
        } else {
            menu.removeItem(R.id.ml_menu_gift);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        // A newly begun transaction holds no operations, so the settings fragment is added into
        // R.id.settings each time this item is picked.
        if (id == R.id.action_settings) {
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            if (ft.isEmpty()) {
                ft.add(R.id.settings, mFragment, TAG_SETTINGS);
            }
            ft.addToBackStack(TAG_SETTINGS);
            // Because the transaction was added to the back stack, commit returns its back-stack
            // id, which onDestroyActionMode and onBackPressed later check.
            mBackStackId = ft.commit();
            mActionMode = startActionMode(mActionModeCallback);
            isFragmentShow = true;
            result = true;
        } else {
            if (id == R.id.ml_menu_gift) {
                // The gift item shows the promotion interstitial and then still goes through the
                // default menu handling.
                PromotionSDK.showInterstitialAd(4);
            }
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * True while SharePage covers the content; onBackPressed checks it first.
     */
    boolean isShareMode = false;

    /**
     * Replaces android.R.id.content, so the share page covers the whole screen, and hides the
     * action bar until removeShare brings it back.
     */
    private void showSharePage(String uriStr) {
        mSharePage = SharePage.getInstance(uriStr);
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.replace(android.R.id.content, mSharePage, "Share");
        ft.commit();

        actionBar.hide();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        isShareMode = true;
    }


    /**
     * onResume reloads the image list only when one of these two flags is set; the first resume
     * and any return from a picker or the detail screen count.
     */
    boolean isFirstonResume = true;
    boolean isBackFromDetial = false;

    int lastPos = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                // Relies on mCurrentPhotoPath set when the camera entry was tapped.
                Uri photoUri = Uri.fromFile(new File(mCurrentPhotoPath));

                // Registers the new file with the gallery before editing starts.
                PhotoGridUtil.addCameraPicToGallery(mContext, photoUri);

                jumpToFilter(photoUri);

                mCurrentPhotoPath = null;
            } else if (requestCode == 102) {
                if (data != null) {
                    Uri editerResult = data.getData();

                    // The edited file is scanned so it shows up in media queries and in the next
                    // list reload.
                    PhotoGridUtil.scanPhotos(editerResult.toString(), this);
                    showSharePage(editerResult.toString());
                }
            } else {
                ArrayList<Uri> imageList;
                switch (requestCode) {
                    // The single picker returns one Uri through getData, so it is wrapped in a
                    // list under RESULT_MULTI_PICK so the editor reads the same extra as for the
                    // multi pickers.
                    case 105:
                        if (data != null) {
                            Uri imageUri = data.getData();
                            imageList = new ArrayList<Uri>();
                            imageList.add(imageUri);
                            Intent intent = new Intent(this, EditerActivity.class);
                            intent.putParcelableArrayListExtra(CCGallery.RESULT_MULTI_PICK, imageList);
                            intent.putExtra("option", 1);
                            startActivityForResult(intent, 102);
                        }
                        break;
                    case 104:
                        if (data != null) {
                            // The multi picker's own result intent is retargeted to
                            // EditerActivity, so its extras pass through unchanged.
                            data.setClass(this, EditerActivity.class);
                            data.putExtra("option", 2);
                            startActivityForResult(data, 102);
                        }
                        break;
                    case 106:
                        if (data != null) {
                            data.setClass(this, EditerActivity.class);
                            data.putExtra("option", 3);
                            startActivityForResult(data, 102);
                        }
                        break;
                    case 107:
                        if (data != null) {
                            data.setClass(this, EditerActivity.class);
                            data.putExtra("option", 4);
                            startActivityForResult(data, 102);
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onSharePageReturn(boolean isShared) {
    }

    /**
     * 画廊Adapters
     */
    private MyAdapter mResultAdpater;

    @Override
    public void onBackPressed() {
        if (isShareMode) {
            removeShare();
        } else {
            if (mBackStackId >= 0) {
                super.onBackPressed();
            }
            if (!isFragmentShow || mBackStackId < 0) {
                // The SDK is initialized again just before the exit flow starts.
                PromotionSDK.init(this, this, "http://promotion.example/photogift/");//获取促销此服务
                PromotionSDK.exitWithRate();
            }
        }
    }

    @Subscribe
    public void onEventMainThread(String filePath) {
    }

    /**
     * Counts clicks only while the interstitial is loaded; it decides when the ad is shown.
     */
    int time = 0;

    @Subscribe
    public void onEventMainThread(MediaItem photoItem) {
        ImageData imageData = new ImageData();
        imageData.setImageID((int) photoItem.getId());
        imageData.setRealPath(photoItem.getFilePath());
        jumpToFilter(imageData.getImageID(), imageData.getRealPath());
    }

    @Override
    protected void onDestroy() {
        // Unregistering pairs with the guarded register in onCreate; PromotionSDK.onDes is called
        // last.
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(HomeActivity.this))
            EventBus.getDefault().unregister(HomeActivity.this);
        PromotionSDK.onDes();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with MobclickAgent.onResume so analytics can track the visible session.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opened on every resume; the handler closes it again once a reload has run.
        mBucketHistoryDB.open();
        if (isFirstonResume || isBackFromDetial) {
            isFirstonResume = false;
            isBackFromDetial = false;
            mMainHandler.sendEmptyMessage(HANDLE_UPDATE_IMAGE_LIST);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            invalidateOptionsMenu();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        PhotoGridUtil.EditMode editMode = PhotoGridUtil.EditMode.GRID;
        // Every third click shows the interstitial first; the picker opens when it closes
        switch (v.getId()) {
            case R.id.grid:
                isBackFromDetial = true;
                editMode = PhotoGridUtil.EditMode.GRID;
                // time++ is post-increment and runs only when the ad is loaded: clicks seeing time
                // 0, 3, 6 show the ad, while 1, 2, 4, 5 open the picker directly.
                if (interstitial != null && interstitial.isLoaded() && (time++) % 3 == 0) {
                    interstitialClickPos = 1;
                    interstitial.show();
                } else {
                    // Request code 104 matches the grid case in onActivityResult, which forwards
                    // the picks with option 2.
                    CCGallery.pickImageMultiFromGallery(HomeActivity.this, 104, 9);
                }
                break;

            case R.id.single:
                isBackFromDetial = true;
                editMode = PhotoGridUtil.EditMode.SINGLE;
                if (interstitial != null && interstitial.isLoaded() && (time++) % 3 == 0) {
                    interstitialClickPos = 2;
                    interstitial.show();
                } else {
                    CCGallery.pickImageFromGallery(HomeActivity.this, 105);
                }
                break;

            case R.id.free:
                isBackFromDetial = true;
                editMode = PhotoGridUtil.EditMode.FREE;
                if (interstitial != null && interstitial.isLoaded() && (time++) % 3 == 0) {
                    interstitialClickPos = 3;
                    interstitial.show();
                } else {
                    CCGallery.pickImageMultiFromGallery(HomeActivity.this, 106, 9);
                }
                break;

            case R.id.filmstrip:
                isBackFromDetial = true;
                editMode = PhotoGridUtil.EditMode.FILMSTRIP;
                if (interstitial != null && interstitial.isLoaded() && (time++) % 3 == 0) {
                    interstitialClickPos = 4;
                    interstitial.show();
                } else {
                    CCGallery.pickImageMultiFromGallery(HomeActivity.this, 107, 9);
                }
                break;

        }
    }

    /**
     * The image id is ignored; only the file path is turned into a file Uri.
     */
    private void jumpToFilter(int imageId, String realPath) {
        jumpToFilter(Uri.fromFile(new File(realPath)));
    }

    /**
     * Starts the filter screen with the app-internal edit action; it is not started for a result,
     * so nothing returns through onActivityResult.
     */
    private void jumpToFilter(Uri uri) {

        Intent intent = new Intent(mContext, FilterShowActivity.class);
        intent.setData(uri);
        intent.setAction("net.fenvaro.photogrid.APP_INTERNAL_EDIT");
        startActivity(intent);
    }

    /**
     * Shows ImageShowDialog for the given Uri through the platform FragmentManager.
     */
    private void showImageDialog(Uri path) {
        DialogFragment dfrag = ImageShowDialog.getInstance(path);

        dfrag.show(getFragmentManager(), "ImageShowDialogFragment");
    }

    LinearLayout adlayout;
    ImageView adImg;

    @Override
    public void onAppInfoLoaded(ArrayList<GiftEntity> list) {
        if (!isNoAdVersion) {
            PromotionSDK.InitAppInfoList(list);
            PromotionSDK.UpdateNewcount();
            invalidateOptionsMenu();
        }
    }

    /**
     * All rows use one layout and one view type; row 0 is the camera entry and row n shows
     * imageDataList item n−1.
     */
    private class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int mLayout;
        private Context mContext;
        private int mImageViewID;
        private LayoutInflater mInflater;

        public MyAdapter(Context context, int layout, int itemID) {
            mContext = context;
            mLayout = layout;
            mImageViewID = itemID;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        // Position 0 is the camera entry
        @Override
        public int getItemCount() {
            // One extra slot for the camera; two placeholder items give a count of 3.
            return imageDataList.size() + 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Position 0 always shows the camera icon, and the holder's click handler treats
            // position 0 as "take a photo".
            if (position == 0) {
                ImageView cameraView = ((ResultHolder)holder).mImageView;
                cameraView.setImageResource(R.drawable.home_icon7_camera);
            } else {
                // Shifts past the camera slot, so adapter position 3 binds data index 2.
                int positionReal = position - 1;
                int imageId = (int) imageDataList.get(positionReal).getId();
                String imagePath = imageDataList.get(positionReal).getFilePath();

                ImageItem imageItem = (ImageItem) ((ResultHolder) holder).getContainView();
                imageItem.setTag(Integer.valueOf(imageId));
                // A recycled view keeps its ImageData, which is overwritten rather than replaced;
                // viewPos is the data index the click handler uses.
                ImageData oldImageData = imageItem.getData();
                if (oldImageData == null) {
                    oldImageData = new ImageData();
                }
                oldImageData.setImageID(imageId);
                oldImageData.setRealPath(imagePath);
                oldImageData.viewPos = positionReal;
                imageItem.setData(oldImageData);
                View imageChildView = ((ResultHolder) holder).mImageView;
                if (imageChildView != null && imageChildView instanceof ImageView) {
                    ImageView imageView = (ImageView) imageChildView;
                    // Placeholder items get the default drawable; real paths are loaded by Glide.
                    if (!imagePath.equals("no_path")) {
                        Glide.with(HomeActivity.this).load(imagePath).into(imageView);
                    } else {
                        imageView.setImageResource(R.drawable.home_bg1_photo);
                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the item root's layout params are not resolved against
            // the RecyclerView.
            View v = mInflater.inflate(mLayout, null, false);
            return new ResultHolder(v, mImageViewID);
        }

    }


    /**
     * Holds the item root, which must be an ImageItem for taps to open the detail screen, plus the
     * thumbnail ImageView, and routes taps to the camera or the detail screen.
     */
    private class ResultHolder extends RecyclerView.ViewHolder {

        private View mContainView;

        private ImageView mImageView;

        public ResultHolder(View v, int imageViewResID) {
            super(v);
            mContainView = v;
            mImageView = (ImageView) mContainView.findViewById(imageViewResID);
            mContainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position 0 starts the camera; the returned file path is kept for the
                    // request-100 result.
                    int position = getPosition();
                    if (position == 0) {
                        mCurrentPhotoPath = PhotoGridUtil.takePhoto(mContext);
                    } else {
                        if (v instanceof ImageItem) {
                            ImageItem imageItem = (ImageItem) v;
                            ImageData data = imageItem.getData();
                            // Placeholder items carry "no_path" and do nothing when tapped.
                            if (data.getRealPath().equals("no_path")) return;

                            // The detail screen receives the tapped index, that item, the full
                            // list and two fixed type values.
                            Intent detailIntent = new Intent(HomeActivity.this, CCGalleryDetailActivity.class);
                            detailIntent.putExtra("position", data.viewPos);
                            detailIntent.putExtra("shareElement",imageDataList.get(data.viewPos));
                            detailIntent.putExtra("dataSet", imageDataList);
                            detailIntent.putExtra("foldType", 1);
                            detailIntent.putExtra("filterType", 2);
                            startActivity(detailIntent);
                            // Returning from the detail screen then triggers a reload in onResume,
                            // and lastPos sets the scroll target after it.
                            isBackFromDetial = true;
                            lastPos = data.viewPos;
                        }
                    }
                }
            });
        }

        public View getContainView() {
            return mContainView;
        }

        @Override
        public String toString() {
            return super.toString() + " " + "\"mImageView\"";
        }
    }

    private ActionBar actionBar;
    private InterstitialAd interstitial;
    /**
     * 0 until the first interstitial is shown; afterwards it keeps the last button (1 to 4) that
     * showed it.
     */
    int interstitialClickPos = 0;
    private boolean isNoAdVersion;

    /**
     * Filled by the handler, read by MyAdapter on every bind, and passed whole to the detail
     * screen; after any reload it holds at least the two placeholders.
     */
    public ArrayList<MediaItem> imageDataList = new ArrayList<>();

}
