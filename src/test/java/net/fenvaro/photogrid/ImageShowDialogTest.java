package net.fenvaro.photogrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageShowDialogTest {
    /** Shows the image, shares it with a send intent, and closes on cancel. */
    @Test
    public void showsSharesAndCloses() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Uri image = Uri.parse("file:///sdcard/fenvaro_pictures/a.jpg");
        ImageShowDialog dialog = ImageShowDialog.getInstance(image);
        dialog.show(host.getFragmentManager(), "ImageShowDialogFragment");
        // DialogFragment.show commits its transaction asynchronously; idling runs the commit so
        // getDialog returns the shown dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog shown = dialog.getDialog();
        assertTrue(shown.isShowing());
        assertNotNull(shown.findViewById(R.id.image_show_image));

        shown.findViewById(R.id.image_show_share).performClick();
        Intent send = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(image, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/*", send.getType());

        shown.findViewById(R.id.image_show_cancel).performClick();
        // Idles so any posted dismissal work runs before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown.isShowing());
    }
}
