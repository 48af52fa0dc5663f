/*
 * Lays the pictures out as a single full-width column inside a ScrollView. Each cell's height
 * comes from a bounds-only decode of its file, with the sides swapped for 90 or 270 degree EXIF
 * orientation. The cells are fed to the GroupView through an adapter over mData. Everything else,
 * including init, the actions and saving, is inherited from EditerFree; only the tool bar arrays
 * differ.
 */
package net.fenvaro.photogrid;

import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.fenvaro.photogrid.cache.LruCacheLoadingImage;
import net.fenvaro.photogrid.filtershow.cache.ImageLoader;
import net.fenvaro.photogrid.ui.GroupView;
import net.fenvaro.photogrid.utils.PhotoGridUtil;
import net.fenvaro.photogrid.xml.FixedItemParam;
import net.fenvaro.photogrid.xml.LayoutParams;

/**
 * Filmstrip mode: the pictures one under another, each a full-width cell as tall as its aspect
 * asks, in an area that scrolls. No layout or ratio: the strip's shape comes from the pictures.
 */
public class EditerFilmstrip extends EditerFree {

	@Override
	protected GroupView buildArea(ViewGroup root, int width, int topMargin) {
		// bottom is the running y offset, so each cell starts where the one before it ends.
		List<FixedItemParam> cells = new ArrayList<>();
		int bottom = 0;
		for (Uri uri : mData) {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			// Only outWidth and outHeight are filled in and no pixels are allocated.
			bounds.inJustDecodeBounds = true;
			try (InputStream in = new FileInputStream(PhotoGridUtil.getRealFilePath(mContext, uri))) {
				BitmapFactory.decodeStream(in, null, bounds);
			} catch (IOException e) {
				// a square cell then
			}
			// A 90 or 270 degree picture is shown upright, so its displayed width is the stored
			// height.
			if (ImageLoader.getMetadataOrientation(mContext, uri) % 180 != 0) {
				int side = bounds.outWidth;
				bounds.outWidth = bounds.outHeight;
				bounds.outHeight = side;
			}
			// Integer math that truncates, for example width 1000 and a 4000x3000 picture give
			// 750, or 1333 when rotated; a picture whose size could not be read (outWidth 0 or
			// less) gets a square cell.
			int height = bounds.outWidth > 0 ? width * bounds.outHeight / bounds.outWidth : width;
			cells.add(new FixedItemParam(new Rect(0, bottom, width, bottom + height)));
			bottom += height;
		}
		// The view is as tall as all the cells together, so the ScrollView around it can scroll
		// over the whole strip.
		GroupView view = new GroupView(mContext, width, bottom);
		ScrollView scroll = new ScrollView(mContext);
		scroll.addView(view, new FrameLayout.LayoutParams(width, bottom, Gravity.CENTER_HORIZONTAL));
		root.addView(scroll, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The i-th rect matches adapter position i, because both walk mData in the same order.
		view.setChildrenLayoutParams(new LayoutParams(cells));
		view.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return mData.size();
			}

			@Override
			public Uri getItem(int position) {
				return mData.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView cell = (ImageView) mContext.getLayoutInflater().inflate(
						R.layout.editer_grid_item, null);
				cell.setLayoutParams(new GroupView.LayoutParams());
				// false asks for the full-size decode (longer side about 1024 px) rather than a
				// thumbnail; the cell stays empty until the decode ends unless the path is already
				// cached.
				LruCacheLoadingImage.getInstance(mContext).loadBitmap(
						PhotoGridUtil.getRealFilePath(mContext, getItem(position)), cell, false);
				return cell;
			}
		});
		return view;
	}

	@Override
	protected int[] toolArrays() {
		// loadTools reads these in the order icon, title, key.
		return new int[] { R.array.editer_filmstrip_tools_box_icon,
				R.array.editer_filmstrip_tools_box_title, R.array.editer_filmstrip_tools_box_key };
	}
}
