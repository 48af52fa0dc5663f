package picture.image.photo.gallery.folder;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

import net.fenvaro.photogrid.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import picture.image.photo.gallery.folder.models.MediaItem;
import picture.image.photo.gallery.folder.models.PhotoItem;

@RunWith(RobolectricTestRunner.class)
public class CCGalleryDetailActivityTest {
    public static class Catcher {
        final List<MediaItem> posted = new ArrayList<>();

        @Subscribe
        public void onEvent(MediaItem item) {
            posted.add(item);
        }
    }

    /** Opens on "position", and edit posts the item of the page shown, after paging too. */
    @Test
    public void editPostsTheItemShown() {
        ArrayList<MediaItem> dataSet = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            dataSet.add(new PhotoItem(i, "p" + i, "/sdcard/p" + i + ".jpg", 7, "b", 10));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CCGalleryDetailActivity.class)
                .putExtra("position", 1).putExtra("dataSet", dataSet)
                .putExtra("shareElement", dataSet.get(1)).putExtra("foldType", 1).putExtra("filterType", 2);
        CCGalleryDetailActivity activity = Robolectric.buildActivity(CCGalleryDetailActivity.class, intent)
                .setup().get();
        Catcher catcher = new Catcher();
        EventBus.getDefault().register(catcher);
        try {
            activity.findViewById(R.id.edit).performClick();
            ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2, false);
            activity.findViewById(R.id.edit).performClick();
        } finally {
            EventBus.getDefault().unregister(catcher);
        }
        assertEquals(2, catcher.posted.size());
        assertEquals("/sdcard/p1.jpg", catcher.posted.get(0).getFilePath());
        assertEquals("/sdcard/p2.jpg", catcher.posted.get(1).getFilePath());
    }
}
