/*
 * Pages full-screen through a list of media items taken from the launching Intent. The list and
 * start position come from Intent extras. A ViewPager adapter builds one ImageView per page and
 * loads that item's file into it through Glide. The edit button posts the item on the current page
 * to the default EventBus. A missing list becomes empty, so the pager shows no pages and edit
 * posts nothing.
 */
package picture.image.photo.gallery.folder;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import net.fenvaro.photogrid.R;

import org.greenrobot.eventbus.EventBus;

import picture.image.photo.gallery.folder.models.MediaItem;

/**
 * Pages full-screen through the "dataSet" extra from "position". Edit posts the current item on
 * the EventBus; whoever listens opens the editor.
 */
public class CCGalleryDetailActivity extends Activity {
    private ArrayList<MediaItem> mDataSet;
    private ViewPager mPager;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.cc_gallery_detail);
        // The cast is unchecked, which the annotation above silences; an element of another type
        // would fail only when an item is read.
        mDataSet = (ArrayList<MediaItem>) getIntent().getSerializableExtra("dataSet");
        if (mDataSet == null) {
            mDataSet = new ArrayList<>();
        }
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mDataSet.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so an identity test
                // matches a page to its key.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(CCGalleryDetailActivity.this);
                // fitCenter scales the whole image to fit the page while keeping its aspect ratio.
                Glide.with(CCGalleryDetailActivity.this).load(mDataSet.get(position).getFilePath())
                        .fitCenter().into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes each page the pager drops, so off-screen pages do not pile up in the
                // container.
                container.removeView((View) object);
            }
        });
        // The default of 0 opens the first page when no position is given, and false jumps there
        // without a scroll animation.
        mPager.setCurrentItem(getIntent().getIntExtra("position", 0), false);
        findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty list there is no item at the current page, so nothing is posted.
                if (!mDataSet.isEmpty()) {
                    EventBus.getDefault().post(mDataSet.get(mPager.getCurrentItem()));
                }
            }
        });
    }
}
