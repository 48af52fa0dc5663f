/*
 * Hosts the collage editor: adapter items become ExImageView cells, measured and laid out to the
 * current arrangement's rects scaled to this view. Free images, stickers and texts are
 * DrawableObjects drawn over the cells, then doodle strokes on their own layer, then selection
 * marks. Every touch is taken from the children and handled here: in draw mode it builds strokes,
 * otherwise a drag, pinch or twist goes to the drawable or cell hit first. A tap selects, swaps or
 * reports a click. At most one of mSelected and mSelectedDrawable is set, and the single-item
 * commands act on it.
 */
package net.fenvaro.photogrid.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.fenvaro.photogrid.R;
import net.fenvaro.photogrid.ui.MainController.DrawControllerFragment;
import net.fenvaro.photogrid.utils.PhotoGridUtil;
import net.fenvaro.photogrid.xml.FixedItemParam;

/**
 * The editing area: one ExImageView cell per adapter item, placed by an arrangement scaled to this
 * view; drawables (free images, stickers, texts) over the cells; a doodle layer on top. Touches
 * go to the drawable or cell under the finger, or draw while in draw mode.
 */
public class GroupView extends ViewGroup implements EditerView, DrawableObject.OnClickListener {

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams() {
			super(MATCH_PARENT, MATCH_PARENT);
		}
	}

	/**
	 * Zoom-out divides by this, so one zoom in followed by one zoom out asks for a net factor of
	 * 1.
	 */
	private static final float ZOOM_STEP = 1.1f;

	/**
	 * A finished line keeps the Paint it was drawn with, so later colour, width or eraser changes
	 * don't alter it.
	 */
	private static class Stroke {
		final Path path;
		final Paint paint;

		Stroke(Path path, Paint paint) {
			this.path = path;
			this.paint = paint;
		}
	}

	/**
	 * Size given at construction; the measure request and the base for setRatio.
	 */
	private final int mMaxWidth;
	private final int mMaxHeight;
	private final float mDensity;
	private final int mTouchSlop;
	private net.fenvaro.photogrid.xml.LayoutParams mCellParams;
	private BaseAdapter mAdapter;
	private OnChildClickListener mClickListener;
	private OnChildBeyondTheAbilityControl mBeyondListener;

	/**
	 * Drawn in list order, so later items lie on top; hit tests walk it backwards to find the
	 * topmost first.
	 */
	final List<DrawableObject> mDrawables = new ArrayList<>();
	/** Stickers added since the sticker box last applied; dropped if it cancels. */
	private final List<DrawableObject> mNewStickers = new ArrayList<>();
	ExImageView mSelected;
	/**
	 * Copy of the selected cell's image matrix taken at selection, put back when a single-item
	 * edit is cancelled.
	 */
	private Matrix mSelectedMatrix;
	DrawableObject mSelectedDrawable;
	/**
	 * Cell chosen by onSingleSwap; the next tap on another cell swaps their images.
	 */
	private ExImageView mSwapFrom;

	private Drawable mThemeBackground;
	private Drawable mFrame;
	private Drawable mFrameTop;
	private Drawable mFrameBottom;
	private boolean mShowMarks = true;
	private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Drawable mDeleteIcon;

	private ItemController mTarget;
	private boolean mGotEvent;
	private boolean mMoved;
	private float mDownX;
	private float mDownY;
	/**
	 * INVALID_POS marks that the next single-finger move must restart tracking instead of
	 * translating.
	 */
	private float mLastX = INVALID_POS;
	private float mLastY;
	/**
	 * Finger distance and angle at the last two-finger event, so each move applies only the change
	 * since then.
	 */
	private float mLastDistance;
	private float mLastAngle;

	private boolean mDrawMode;
	private boolean mEraser;
	private int mDrawColor = Color.RED;
	private float mDrawStroke;
	private Path mPath;
	final List<Stroke> mStrokes = new ArrayList<>();
	private final List<Stroke> mRedo = new ArrayList<>();
	/**
	 * Strokes as they were on entering draw mode; onDrawFinsh(false) restores them.
	 */
	private List<Stroke> mStrokesBeforeDraw;
	private ImageButton mUndoButton;
	private ImageButton mRedoButton;

	public GroupView(Context context, int width, int height) {
		super(context);
		setWillNotDraw(false);
		mMaxWidth = width;
		mMaxHeight = height;
		mDensity = getResources().getDisplayMetrics().density;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Default line width of 8 dp in pixels.
		mDrawStroke = 8 * mDensity;
		mMarkPaint.setStyle(Paint.Style.STROKE);
		mMarkPaint.setStrokeWidth(3 * mDensity);
		mMarkPaint.setColor(0xFF33B5E5);
		mDeleteIcon = getResources().getDrawable(R.drawable.ic_sticker_delete);
	}

	public void setAdapter(BaseAdapter adapter) {
		cancelSelection();
		removeAllViews();
		mAdapter = adapter;
		// One view per item, with no recycled view passed; the arrangement is reapplied so each
		// new cell gets its item by child index.
		for (int i = 0; i < adapter.getCount(); i++)
			addView(adapter.getView(i, null, this));
		setChildrenLayoutParams(mCellParams);
	}

	private ExImageView cell(int i) {
		return (ExImageView) getChildAt(i);
	}

	private FixedItemParam param(int i) {
		// Null when no arrangement is set or it has fewer items than there are cells; such cells
		// get an empty frame and are never hit.
		return mCellParams != null && i < mCellParams.getItems().size() ? mCellParams.getItems().get(i) : null;
	}

	/** Cell i's frame: its rect in the arrangement scaled to w x h; empty without a cell. */
	private Rect cellRect(int i, int w, int h) {
		FixedItemParam p = param(i);
		if (p == null)
			return new Rect();
		Rect r = p.getRect();
		// Example: an arrangement 100 wide with a cell from 50 to 100, in a view 600 wide, gives
		// sx = 6 and a frame from 300 to 600.
		float sx = (float) w / mCellParams.getWidth();
		float sy = (float) h / mCellParams.getHeight();
		return new Rect(Math.round(r.left * sx), Math.round(r.top * sy), Math.round(r.right * sx),
				Math.round(r.bottom * sy));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize takes an EXACTLY size from the parent, as setRatio's layout params give, or
		// caps the construction size at an AT_MOST limit.
		int w = resolveSize(mMaxWidth, widthMeasureSpec);
		int h = resolveSize(mMaxHeight, heightMeasureSpec);
		setMeasuredDimension(w, h);
		for (int i = 0; i < getChildCount(); i++) {
			Rect r = cellRect(i, w, h);
			// Each cell is measured exactly to its frame, so a cell without an arrangement item is
			// 0 x 0.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(r.width(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(r.height(), MeasureSpec.EXACTLY));
		}
	}

	/**
	 * An ImageView refits its image on every layout; a cell whose frame stays keeps the moves made
	 * to its image.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			ExImageView c = cell(i);
			Rect f = cellRect(i, r - l, b - t);
			// The matrix is copied before layout, which may overwrite it, and is put back
			// afterwards only when the cell's hint rect already equals its new frame.
			Matrix keep = f.equals(c.getExHintRect()) ? new Matrix(c.getImageMatrix()) : null;
			c.layout(f.left, f.top, f.right, f.bottom);
			if (keep != null)
				c.getImageMatrix().set(keep);
		}
	}

	@Override
	public void setChildrenLayoutParams(net.fenvaro.photogrid.xml.LayoutParams params) {
		mCellParams = params;
		for (int i = 0; i < getChildCount(); i++)
			cell(i).setParam(param(i));
		requestLayout();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mThemeBackground != null) {
			mThemeBackground.setBounds(0, 0, getWidth(), getHeight());
			mThemeBackground.draw(canvas);
		} else {
			// Without a theme background the area is filled white before the cells are drawn.
			canvas.drawColor(Color.WHITE);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Order over the cells: full frame, then top and bottom lace strips at their own heights,
		// drawables, strokes, and marks last.
		super.dispatchDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		if (mFrame != null) {
			mFrame.setBounds(0, 0, w, h);
			mFrame.draw(canvas);
		}
		if (mFrameTop != null) {
			mFrameTop.setBounds(0, 0, w, mFrameTop.getIntrinsicHeight());
			mFrameTop.draw(canvas);
		}
		if (mFrameBottom != null) {
			mFrameBottom.setBounds(0, h - mFrameBottom.getIntrinsicHeight(), w, h);
			mFrameBottom.draw(canvas);
		}
		for (DrawableObject d : mDrawables)
			d.draw(canvas);
		if (!mStrokes.isEmpty() || mPath != null) {
			// a layer of its own, so the eraser clears strokes only
			int layer = canvas.saveLayer(0, 0, w, h, null);
			for (Stroke s : mStrokes)
				canvas.drawPath(s.path, s.paint);
			// The line in progress uses the current paint and is redrawn each frame until
			// ACTION_UP stores it as a Stroke.
			if (mPath != null)
				canvas.drawPath(mPath, strokePaint());
			canvas.restoreToCount(layer);
		}
		// drawToCanvas clears mShowMarks, so outlines and the delete icon stay out of the rendered
		// image.
		if (mShowMarks)
			drawMarks(canvas);
	}

	private void drawMarks(Canvas canvas) {
		if (mSelected != null) {
			FixedItemParam p = param(indexOfChild(mSelected));
			// An outer-mode polygon cell is outlined by its clip path, offset into this view's
			// coordinates; other cells get their hint rect.
			if (p != null && "polygon".equals(p.getShader()) && !p.isModeInner()) {
				Path path = p.getClipPath(mSelected.getWidth(), mSelected.getHeight());
				path.offset(mSelected.getLeft(), mSelected.getTop());
				canvas.drawPath(path, mMarkPaint);
			} else {
				canvas.drawRect(mSelected.getExHintRect(), mMarkPaint);
			}
		}
		if (mSelectedDrawable != null) {
			canvas.drawPath(mSelectedDrawable.getOutline(), mMarkPaint);
			float[] c = mSelectedDrawable.getCorner();
			int r = (int) (12 * mDensity);
			// The icon is 24 dp square and centred on the drawable's mapped top-left corner;
			// onDeleteIcon accepts presses within 16 dp of that point, a little past the icon's 12
			// dp half-width.
			mDeleteIcon.setBounds((int) c[0] - r, (int) c[1] - r, (int) c[0] + r, (int) c[1] + r);
			mDeleteIcon.draw(canvas);
		}
	}

	@Override
	public void drawToCanvas(Canvas canvas) {
		// Marks are off only for this one draw and come back on afterwards.
		mShowMarks = false;
		draw(canvas);
		mShowMarks = true;
	}

	@Override
	public void invalidateDrawable(Drawable drawable) {
		// Drawables have this view as callback, so any invalidateSelf repaints the whole view.
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Taking every event means this view alone decides which cell or drawable a gesture goes
		// to.
		return true;
	}

	private ExImageView cellAt(float x, float y) {
		// Last child first, so overlapping cells resolve to the one drawn on top.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			ExImageView c = cell(i);
			FixedItemParam p = param(i);
			if (p == null || !c.getExHintRect().contains((int) x, (int) y))
				continue;
			if ("polygon".equals(p.getShader())) {
				Region shape = new Region();
				shape.setPath(p.getClipPath(c.getWidth(), c.getHeight()),
						new Region(0, 0, c.getWidth(), c.getHeight()));
				// In inner mode a point inside the polygon is a miss, in outer mode a point
				// outside it; misses fall through to the cells below.
				if (shape.contains((int) x - c.getLeft(), (int) y - c.getTop()) == p.isModeInner())
					continue;
			}
			return c;
		}
		return null;
	}

	private DrawableObject drawableAt(float x, float y) {
		for (int i = mDrawables.size() - 1; i >= 0; i--)
			if (mDrawables.get(i).contains(x, y))
				return mDrawables.get(i);
		return null;
	}

	private boolean onDeleteIcon(float x, float y) {
		if (mSelectedDrawable == null)
			return false;
		float[] c = mSelectedDrawable.getCorner();
		return Math.hypot(x - c[0], y - c[1]) <= 16 * mDensity;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		// Draw mode takes every event, so nothing can be moved while drawing.
		if (mDrawMode)
			return onDrawTouch(event, x, y);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mMoved = false;
			mTarget = null;
			mDownX = mLastX = x;
			mDownY = mLastY = y;
			// Checked before the hit tests because the icon sits on the corner and may overlap
			// other items. mMoved is set so ACTION_UP doesn't treat the press as a tap, and
			// mTarget stays null so the moves are ignored.
			if (onDeleteIcon(x, y)) {
				removeSticker(mSelectedDrawable);
				mMoved = true;
			} else if ((mTarget = drawableAt(x, y)) != null) {
				mSelected = null;
				mSelectedDrawable = (DrawableObject) mTarget;
			} else if ((mTarget = cellAt(x, y)) != null) {
				// While a swap is pending the source stays selected; the swap itself happens on
				// ACTION_UP in onCellTap.
				if (mSwapFrom == null)
					select((ExImageView) mTarget);
			} else {
				// A press on empty space clears the selection and returns false, so the rest of
				// that gesture isn't delivered here.
				mGotEvent = false;
				cancelSelection();
				return false;
			}
			mGotEvent = true;
			invalidate();
			return true;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger makes the gesture a pinch, never a tap.
			mMoved = true;
			if (event.getPointerCount() == 2) {
				mLastDistance = distance(event);
				mLastAngle = angle(event);
			}
			return true;
		case MotionEvent.ACTION_POINTER_UP:
			// After a finger lifts, the next move resets the drag anchor instead of jumping by the
			// gap between the fingers.
			mLastX = INVALID_POS;
			return true;
		case MotionEvent.ACTION_MOVE:
			// Moves are ignored with no target, or for a cell that isn't the selected one, as when
			// a pending swap's press lands on another cell.
			if (mTarget == null || mTarget instanceof ExImageView && mTarget != mSelected)
				return true;
			if (event.getPointerCount() >= 2) {
				float d = distance(event);
				float a = angle(event);
				float turn = a - mLastAngle;
				// Wraps the turn into -180..180 so crossing the atan2 seam doesn't spin the item:
				// going from 170 to -170 degrees gives -340, corrected to 20.
				turn += turn > 180 ? -360 : turn < -180 ? 360 : 0;
				// Skips scaling when the fingers started at the same point, where the division
				// would be by zero.
				if (mLastDistance > 0)
					mTarget.scale(this, d / mLastDistance, d / mLastDistance);
				mTarget.rotate(this, turn);
				mLastDistance = d;
				mLastAngle = a;
			} else if (mLastX == INVALID_POS) {
				// the finger left after a two-finger gesture: go on from here
				mLastX = x;
				mLastY = y;
			} else if (mMoved || Math.abs(x - mDownX) + Math.abs(y - mDownY) > mTouchSlop) {
				mMoved = true;
				mTarget.translate(this, x - mLastX, y - mLastY);
				mLastX = x;
				mLastY = y;
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			// A press that never moved counts as a tap: drawables report a click, and cells go to
			// onCellTap.
			if (!mMoved && mTarget instanceof DrawableObject)
				((DrawableObject) mTarget).performClick();
			else if (!mMoved && mTarget != null)
				onCellTap((ExImageView) mTarget);
			// fall through
		default:
			mTarget = null;
			mGotEvent = false;
			return true;
		}
	}

	private static float distance(MotionEvent e) {
		// Only the first two pointers count; a third finger is ignored.
		return (float) Math.hypot(e.getX(1) - e.getX(0), e.getY(1) - e.getY(0));
	}

	private static float angle(MotionEvent e) {
		return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
	}

	private void select(ExImageView cell) {
		mSelected = cell;
		mSelectedDrawable = null;
		// Taken so onSingleControllerReturn(false) can undo edits made after selecting.
		mSelectedMatrix = new Matrix(cell.getImageMatrix());
		invalidate();
	}

	private void onCellTap(ExImageView cell) {
		int position = indexOfChild(cell);
		// Tapping the swap source itself only clears the pending swap.
		boolean isSwap = mSwapFrom != null && mSwapFrom != cell;
		if (isSwap) {
			Drawable from = mSwapFrom.getDrawable();
			Drawable to = cell.getDrawable();
			// The source is emptied before the target takes its drawable, so neither drawable is
			// set on two views at once.
			mSwapFrom.setImageDrawable(null);
			cell.setImageDrawable(from);
			mSwapFrom.setImageDrawable(to);
		}
		mSwapFrom = null;
		select(cell);
		if (mClickListener != null)
			mClickListener.onEXImageViewClick(this, cell, position,
					mAdapter != null ? mAdapter.getItemId(position) : position, isSwap);
	}

	@Override
	public void onClicked(ItemController itemController) {
		if (mClickListener == null)
			return;
		// Types other than these three are not reported.
		switch (itemController.getType()) {
		case ItemController.TYPE_IMAGE:
			mClickListener.onImageDrawableClick((ImageDrawable) itemController);
			break;
		case ItemController.TYPE_STICKER:
			mClickListener.onStickerClick((StickerDrawable) itemController);
			break;
		case ItemController.TYPE_TEXT:
			mClickListener.onTextClick((TextDrawable) itemController);
			break;
		}
	}

	@Override
	public boolean isGotEvent() {
		return mGotEvent;
	}

	@Override
	public void cancelSelection() {
		mSelected = null;
		mSelectedDrawable = null;
		mSwapFrom = null;
		invalidate();
	}

	@Override
	public boolean isItemSelected() {
		return mSelected != null || mSelectedDrawable != null;
	}

	@Override
	public void setOnChildClickListener(OnChildClickListener operateListener) {
		mClickListener = operateListener;
	}

	@Override
	public void setOnChildBeyondTheAbilityControlListener(OnChildBeyondTheAbilityControl listener) {
		mBeyondListener = listener;
	}

	/**
	 * As GridEditerView: the longer side of the ratio gets the full size given at construction.
	 */
	@Override
	public void setRatio(int ratioWidth, int ratioHeight) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		// Example: ratio 3:4 with a 1080 x 1080 construction size gives 810 x 1080; integer
		// division rounds down.
		if (ratioWidth >= ratioHeight) {
			lp.width = mMaxWidth;
			lp.height = mMaxWidth * ratioHeight / ratioWidth;
		} else {
			lp.width = mMaxHeight * ratioWidth / ratioHeight;
			lp.height = mMaxHeight;
		}
		setLayoutParams(lp);
	}

	@Override
	public void setThemeBackground(Drawable background) {
		mThemeBackground = background;
		invalidate();
	}

	@Override
	public void setFrameLace(boolean haveFrame, int resId, int resTop, int resBottom) {
		// All lace pieces are cleared when haveFrame is false, and a resource id of 0 leaves that
		// piece out.
		mFrame = haveFrame ? lace(resId) : null;
		mFrameTop = haveFrame ? lace(resTop) : null;
		mFrameBottom = haveFrame ? lace(resBottom) : null;
		invalidate();
	}

	private Drawable lace(int resId) {
		return resId == 0 ? null : getResources().getDrawable(resId);
	}

	@Override
	public void addDrawable(DrawableObject drawable) {
		// Only stickers are limited; images and texts are always added.
		if (drawable.getType() == ItemController.TYPE_STICKER && stickerCount() >= MAX_STICKER_COUNT) {
			Toast.makeText(getContext(), getResources().getString(R.string.editer_sticker_limit,
					MAX_STICKER_COUNT), Toast.LENGTH_SHORT).show();
			return;
		}
		// Before the first layout the view has no size, so the construction size is used for
		// placement.
		drawable.place(getWidth() > 0 ? getWidth() : mMaxWidth, getHeight() > 0 ? getHeight() : mMaxHeight,
				mDrawables.size());
		drawable.setCallback(this);
		drawable.setListener(this);
		mDrawables.add(drawable);
		mSelected = null;
		// The new drawable becomes the selection, replacing any selected cell.
		mSelectedDrawable = drawable;
		invalidate();
	}

	private int stickerCount() {
		int n = 0;
		for (DrawableObject d : mDrawables)
			if (d.getType() == ItemController.TYPE_STICKER)
				n++;
		return n;
	}

	@Override
	public void removeSticker(int position) {
		removeSticker(mDrawables.get(position));
	}

	@Override
	public void removeSticker(DrawableObject object) {
		mDrawables.remove(object);
		// Also dropped from the pending list, so a cancel in the sticker box no longer refers to
		// it.
		mNewStickers.remove(object);
		// Detaching the callback stops the removed drawable from invalidating this view.
		object.setCallback(null);
		if (mSelectedDrawable == object)
			mSelectedDrawable = null;
		invalidate();
	}

	@Override
	public void onStickerAdd(StickerDrawable stickerDrawable) {
		addDrawable(stickerDrawable);
		// addDrawable refuses stickers at the limit; only stickers actually added are tracked for
		// a cancel.
		if (mDrawables.contains(stickerDrawable))
			mNewStickers.add(stickerDrawable);
	}

	/**
	 * @param isApply true keeps the stickers added since the box opened, false drops them
	 */
	@Override
	public void onStickerApply(boolean isApply) {
		if (!isApply)
			for (DrawableObject d : new ArrayList<>(mNewStickers))
				removeSticker(d);
		mNewStickers.clear();
		cancelSelection();
	}

	/** A new text is added; an edited one, already here, is redrawn. */
	@Override
	public void onTextDrawableAdd(DrawableObject textDrawable) {
		if (mDrawables.contains(textDrawable))
			invalidate();
		else
			addDrawable(textDrawable);
	}

	private ItemController selectedItem() {
		return mSelected != null ? mSelected : mSelectedDrawable;
	}

	@Override
	public void onSingleControllerReturn(boolean apply) {
		if (!apply && mSelected != null) {
			// The cell's image goes back to how it was at selection; drawables have no such copy
			// and keep their changes.
			mSelected.getImageMatrix().set(mSelectedMatrix);
			mSelected.invalidate();
		}
		cancelSelection();
	}

	@Override
	public void onSingleFilter() {
		if (mBeyondListener != null)
			mBeyondListener.onChildFilter();
	}

	@Override
	public void onSingleRotateNinetyDegrees() {
		rotateSelected(90);
	}

	@Override
	public void onSingleHorizontal() {
		if (mSelected != null)
			mSelected.mirror();
		else if (mSelectedDrawable != null)
			mSelectedDrawable.mirror();
	}

	@Override
	public void onSingleSwap() {
		// Null when no cell is selected, which leaves no swap pending.
		mSwapFrom = mSelected;
	}

	@Override
	public void onSingleZoomIn() {
		if (selectedItem() != null)
			selectedItem().scale(this, ZOOM_STEP, ZOOM_STEP);
	}

	@Override
	public void onSingleZoomOut() {
		if (selectedItem() != null)
			selectedItem().scale(this, 1 / ZOOM_STEP, 1 / ZOOM_STEP);
	}

	private void moveSelected(float dx, float dy) {
		// Each arrow press moves 10 dp.
		if (selectedItem() != null)
			selectedItem().translate(this, dx * 10 * mDensity, dy * 10 * mDensity);
	}

	private void rotateSelected(float degrees) {
		if (selectedItem() != null)
			selectedItem().rotate(this, degrees);
	}

	@Override
	public void onSingleLeft() {
		moveSelected(-1, 0);
	}

	@Override
	public void onSingleRight() {
		moveSelected(1, 0);
	}

	@Override
	public void onSingleUp() {
		moveSelected(0, -1);
	}

	@Override
	public void onSingleDown() {
		moveSelected(0, 1);
	}

	@Override
	public void onSingleRotateTenDegrees() {
		rotateSelected(10);
	}

	@Override
	public void onSingleRotateNTenDegrees() {
		rotateSelected(-10);
	}

	@Override
	public void onFilterResult(Bitmap bitmap, String filter) {
		if (mSelected != null) {
			mSelected.setImageBitmap(bitmap);
			// Selecting again retakes the matrix copy, so a later cancel keeps the filtered image
			// with its current placement.
			select(mSelected);
		} else if (mSelectedDrawable != null && mSelectedDrawable.getType() == ItemController.TYPE_IMAGE)
			((ImageDrawable) mSelectedDrawable).setBitmap(bitmap);
	}

	/**
	 * DRAW starts drawing; any other status ends it, keeping the strokes. Leaving the sticker box
	 * keeps the stickers added in it.
	 */
	@Override
	public void setEditeStatus(PhotoGridUtil.EditStatus status) {
		setDrawMode(status == PhotoGridUtil.EditStatus.DRAW);
		// Leaving the sticker status empties the pending list, so a later onStickerApply(false)
		// can't drop those stickers.
		if (status != PhotoGridUtil.EditStatus.STICKER)
			mNewStickers.clear();
	}

	@Override
	public void onUnRecoverableRemoveFromActivity() {
		cancelSelection();
		for (DrawableObject d : mDrawables)
			d.setCallback(null);
		mDrawables.clear();
		mNewStickers.clear();
		mStrokes.clear();
		mRedo.clear();
		removeAllViews();
		mAdapter = null;
		mClickListener = null;
		mBeyondListener = null;
	}

	// Drawing

	@Override
	public boolean isDrawMode() {
		return mDrawMode;
	}

	/** Entering draw mode remembers the strokes, for a finish that drops the new ones. */
	@Override
	public void setDrawMode(boolean mode) {
		// Only the switch into draw mode takes the copy; a repeated true keeps the first one.
		if (mode && !mDrawMode) {
			cancelSelection();
			mStrokesBeforeDraw = new ArrayList<>(mStrokes);
		}
		mDrawMode = mode;
		updateRegrestButtons();
	}

	private Paint strokePaint() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeWidth(mDrawStroke);
		paint.setColor(mDrawColor);
		if (mEraser)
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		return paint;
	}

	private boolean onDrawTouch(MotionEvent event, float x, float y) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mGotEvent = true;
			mPath = new Path();
			mPath.moveTo(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			// A move with no line in progress is ignored.
			if (mPath != null)
				mPath.lineTo(x, y);
			break;
		case MotionEvent.ACTION_UP:
			if (mPath != null) {
				mStrokes.add(new Stroke(mPath, strokePaint()));
				// A new stroke discards the redo history.
				mRedo.clear();
				updateRegrestButtons();
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			mPath = null;
			mGotEvent = false;
			break;
		}
		invalidate();
		return true;
	}

	private void updateRegrestButtons() {
		if (mUndoButton != null)
			mUndoButton.setEnabled(!mStrokes.isEmpty());
		if (mRedoButton != null)
			mRedoButton.setEnabled(!mRedo.isEmpty());
	}

	@Override
	public void onDrawColorPicked(int color) {
		mDrawColor = color;
	}

	@Override
	public void onDrawModeChanged(DrawControllerFragment.DRAW_MODE mode) {
		mEraser = mode == DrawControllerFragment.DRAW_MODE.ERASER;
	}

	@Override
	public void onDrawStrokePicked(float stroke) {
		mDrawStroke = stroke;
	}

	@Override
	public void setDrawRegrestButton(ImageButton undoButton, ImageButton redoButton) {
		mUndoButton = undoButton;
		mRedoButton = redoButton;
		updateRegrestButtons();
	}

	@Override
	public void onDrawClean() {
		mStrokes.clear();
		mRedo.clear();
		updateRegrestButtons();
		invalidate();
	}

	@Override
	public void onDrawUndo() {
		if (!mStrokes.isEmpty())
			mRedo.add(mStrokes.remove(mStrokes.size() - 1));
		updateRegrestButtons();
		invalidate();
	}

	@Override
	public void onDrawRedo() {
		if (!mRedo.isEmpty())
			mStrokes.add(mRedo.remove(mRedo.size() - 1));
		updateRegrestButtons();
		invalidate();
	}

	@Override
	public void onDrawFinsh(boolean isApply) {
		// Cancel restores the strokes from before draw mode, which also reverts any clean, undo or
		// redo made since; the copy holds the same Stroke objects.
		if (!isApply && mStrokesBeforeDraw != null) {
			mStrokes.clear();
			mStrokes.addAll(mStrokesBeforeDraw);
		}
		mRedo.clear();
		// setDrawMode(false) takes no copy, so the old one stays until draw mode is entered again.
		setDrawMode(false);
		invalidate();
	}
}
