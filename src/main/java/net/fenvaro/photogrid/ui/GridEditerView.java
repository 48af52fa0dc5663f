/*
 * Draws a photo grid as one custom View. onDraw paints a background Drawable, or plain white,
 * across the laid-out size. dispatchDraw, which View.draw runs after onDraw, then paints the items
 * of the list that MoveMode selects on top. setAdapter installs a list for the chosen mode,
 * registers this view as each item's click listener and asks for layout, after which onLayout fits
 * every fixed item to the view's size. setRatio sizes the view from its parent, and many of the
 * EditerView and controller callbacks have empty bodies or return false.
 */
package net.fenvaro.photogrid.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fenvaro.photogrid.ui.MainController.DrawControllerFragment;
import net.fenvaro.photogrid.utils.PhotoGridUtil;
import net.fenvaro.photogrid.xml.LayoutParams;

/**
 * Only the list matching mMoveMode is laid out and drawn; the other keeps whatever setAdapter last
 * gave it.
 */
@Deprecated
public class GridEditerView extends View implements EditerView,
        DrawableObject.OnClickListener {
    private static final String TAG = GridEditerView.class.getSimpleName();

    private static final String PATH = "path";
    private static final String PAINT = "paint";


    public enum MoveMode {
        FIXED, FREE;
    }

    private MoveMode mMoveMode = MoveMode.FIXED;

    /**
     * The lists start empty, so layout and drawing before setAdapter iterate over nothing.
     */
    private List<DrawableObject> mFixedImageList;
    private List<DrawableObject> mFreeImageList;
    private List<DrawableObject> mStickerList;
    private List<Map<String, Object>> mDrawPaths;

    private Context mContext;
    private Resources mResources;
    private int maxWidth = 0;
    private int maxHeight = 0;


    private int mLayoutWidth = 0;
    private int mLayoutHeight = 0;

    private boolean inDrawMode = false;
    private Paint mPathPaint;
    private Path mPath = null;
    private Paint mMainPaint;
    private Drawable mBackgroundDrawable;

    private int indicatorWidth = 0;
    private int indicatorHeight = 0;

    private IndicatorDrawable mControlIndicator;
    private IndicatorDrawable mDeleteIndicator;

    public GridEditerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Clearing the will-not-draw flag makes the framework call onDraw, and the software layer
        // renders this view without hardware acceleration.
        setWillNotDraw(false);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mContext = context;
        mResources = mContext.getResources();

        mFixedImageList = new ArrayList<DrawableObject>();
        mFreeImageList = new ArrayList<DrawableObject>();
        mStickerList = new ArrayList<DrawableObject>();
        mDrawPaths = new ArrayList<Map<String, Object>>();
    }

    public void setAdapter(List<DrawableObject> items, MoveMode mode) {

        // The mode is stored before the list, so the next layout and draw read the list just set.
        mMoveMode = mode;
        if (mMoveMode == MoveMode.FIXED) {
            mFixedImageList = items;
        } else if (mMoveMode == MoveMode.FREE) {
            mFreeImageList = items;
        }
        if (items != null) {
            // Each item then reports clicks back through onClicked, which here does nothing.
            for (DrawableObject image : items)
                image.setListener(this);
        }
        // requestLayout reruns onLayout to fit the new items, and invalidate redraws them.
        requestLayout();

        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Cached for onDraw, which sizes the background to these values; both stay 0 until the
        // first layout.
        mLayoutWidth = getWidth();
        mLayoutHeight = getHeight();

        if (mMoveMode == MoveMode.FIXED) {
            for (DrawableObject item : mFixedImageList) {
                ((FixedImageDrawable) item).measureChildWithMargins(
                        mLayoutWidth, mLayoutHeight);
                Log.d(TAG, "GridEditerView onLayout");
            }
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);

    }

    /**
     * View.draw calls this after onDraw, so the items are painted over the background.
     */
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Log.d(TAG, "GridEditerView dispatchDraw 1");
        if (mMoveMode == MoveMode.FIXED) {
            Log.d(TAG, "GridEditerView dispatchDraw 2");
            for (DrawableObject item : mFixedImageList) {
                item.draw(canvas);
                Log.d(TAG, "GridEditerView dispatchDraw");
            }
        } else if (mMoveMode == MoveMode.FREE) {
            for (DrawableObject item : mFreeImageList) {

            }
        }
    }

    /**
     * Runs the full View.draw pass, including onDraw and dispatchDraw, onto the caller's canvas.
     */
    public void drawToCanvas(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBackgroundDrawable != null) {
            mBackgroundDrawable.setBounds(0, 0, mLayoutWidth, mLayoutHeight);
            mBackgroundDrawable.draw(canvas);
        } else {
            // Without a background, a new white Paint is built on each draw and fills the layout
            // area.
            mMainPaint = new Paint();
            mMainPaint.setColor(Color.WHITE);
            canvas.drawRect(new Rect(0, 0, mLayoutWidth, mLayoutHeight),
                    mMainPaint);
        }
    }

    /**
     * The longer side gets the maximum and the other is scaled with integer math, multiplying
     * before dividing. With maxWidth 1000, 4:3 gives 1000x750. With maxHeight 1000, 3:4 gives
     * 750x1000. A square uses maxWidth for both sides. The view must already have layout params.
     * The maximum is the parent's size, so the view must also have a parent.
     */
    @Override
    public void setRatio(int ratioWidth, int ratioHeight) {
        maxWidth = ((View) getParent()).getWidth();
        maxHeight = ((View) getParent()).getHeight();

        int layoutWidth = 0;
        int layoutHeight = 0;

        if (ratioWidth == ratioHeight) {
            layoutWidth = maxWidth;
            layoutHeight = maxWidth;

        } else if (ratioWidth > ratioHeight) {

            layoutWidth = maxWidth;
            // Each divisor is the larger ratio, so with non-negative ratios it is positive. A zero
            // ratio such as 16:0 gives a height of 0.
            layoutHeight = maxWidth * ratioHeight / ratioWidth;

        } else if (ratioHeight > ratioWidth) {

            layoutWidth = maxHeight * ratioWidth / ratioHeight;
            layoutHeight = maxHeight;
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = layoutWidth;
        lp.height = layoutHeight;

        // setLayoutParams triggers a new layout, after which onLayout caches the new size and
        // refits the fixed items.
        setLayoutParams(lp);
    }

    /**
     * The draw-controller callbacks below have empty bodies, so color, stroke, mode, undo and redo
     * sent to this view change nothing.
     */
    @Override
    public void onDrawColorPicked(int color) {
    }

    @Override
    public void onDrawModeChanged(DrawControllerFragment.DRAW_MODE mode) {
    }

    @Override
    public void onDrawStrokePicked(float stroke) {
    }

    @Override
    public void setDrawRegrestButton(ImageButton undoButton,
            ImageButton redoButton) {

    }

    @Override
    public void onDrawClean() {

    }

    @Override
    public void onDrawUndo() {

    }

    @Override
    public void onDrawRedo() {

    }

    @Override
    public void onDrawFinsh(boolean isApply) {
    }

    @Override
    public void onUnRecoverableRemoveFromActivity() {
    }

    @Override
    public void onStickerAdd(StickerDrawable stickerDrawable) {
    }

    @Override
    public void onStickerApply(boolean isApply) {

    }

    @Override
    public void onSingleControllerReturn(boolean apply) {

    }

    @Override
    public void onSingleFilter() {
    }

    @Override
    public void onSingleRotateNinetyDegrees() {

    }

    @Override
    public void onSingleHorizontal() {

    }

    @Override
    public void onSingleSwap() {

    }

    @Override
    public void onSingleZoomIn() {

    }

    @Override
    public void onSingleZoomOut() {

    }

    @Override
    public void onSingleLeft() {
    }

    @Override
    public void onSingleRight() {
    }

    @Override
    public void onSingleUp() {
    }

    @Override
    public void onSingleDown() {
    }

    @Override
    public void onSingleRotateTenDegrees() {

    }

    @Override
    public void onSingleRotateNTenDegrees() {

    }

    @Override
    public void setOnChildBeyondTheAbilityControlListener(
            OnChildBeyondTheAbilityControl listener) {

    }

    @Override
    public void setOnChildClickListener(OnChildClickListener operateListener) {

    }

    @Override
    public void setChildrenLayoutParams(LayoutParams params) {

    }

    @Override
    public void setThemeBackground(Drawable background) {
        // A null background makes onDraw fall back to white.
        mBackgroundDrawable = background;
        invalidate();
    }

    @Override
    public void setFrameLace(boolean haveFrame, int resId, int resTop,
            int resBottom) {

    }

    @Override
    public void addDrawable(DrawableObject drawable) {

    }
    public void removeSticker(int position) {

    }

    @Override
    public void removeSticker(DrawableObject object) {

    }

    @Override
    public boolean isGotEvent() {
        // These state queries always return false, so this view reports no event, no selection and
        // no draw mode.
        return false;
    }

    @Override
    public void cancelSelection() {

    }

    @Override
    public boolean isItemSelected() {
        return false;
    }

    @Override
    public void setDrawMode(boolean mode) {

    }
    @Override
    public boolean isDrawMode() {
        return false;
    }

    @Override
    public void onTextDrawableAdd(DrawableObject textDrawable) {

    }

    /**
     * Item clicks delivered through the listener set in setAdapter end here and are dropped.
     */
    @Override
    public void onClicked(ItemController itemController) {

    }

    @Override
    public void setEditeStatus(PhotoGridUtil.EditStatus status) {

    }
    /**
     * The filtered bitmap and filter name are not kept.
     */
    @Override
    public void onFilterResult(Bitmap filterBitmap, String filter) {
    }

}
