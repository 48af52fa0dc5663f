/*
 * Tests BucketHistoryDB on the Robolectric application, opened in setUp. getAllHistoryBuckets
 * lists names in insertion order and gives null when the table is empty or the database is closed,
 * while update and remove address rows by id.
 */
package net.fenvaro.photogrid.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BucketHistoryDBTest {
    private BucketHistoryDB db;

    @Before
    public void setUp() {
        db = new BucketHistoryDB(RuntimeEnvironment.getApplication());
        db.open();
    }

    @Test
    public void historyBucketsAsHomeReadsThem() {
        assertNull("an empty table gives null", db.getAllHistoryBuckets());
        assertTrue(db.insertBucket("Camera"));
        assertTrue(db.insertBucket("fenvaro_pictures"));
        assertEquals(Arrays.asList("Camera", "fenvaro_pictures"), db.getAllHistoryBuckets());
        db.close();
        assertNull("a closed database gives null", db.getAllHistoryBuckets());
    }

    @Test
    public void updateAndRemoveById() {
        db.insertBucket("a");
        db.insertBucket("b");
        // Ids follow insertion starting at 1, so id 1 is a; updating it keeps its place ahead of
        // b.
        db.updateBucket(1, "c");
        assertEquals(Arrays.asList("c", "b"), db.getAllHistoryBuckets());
        // removeBucket reports whether a row with that id was deleted.
        assertTrue(db.removeBucket(2));
        assertFalse("no row has that id any more", db.removeBucket(2));
        assertEquals(Arrays.asList("c"), db.getAllHistoryBuckets());
    }
}
