/*
 * Checks that MyKey takes its key from the DB_PASSWORD string resource and that getInstance
 * returns one shared instance.
 */
package tw.org.renmevik.phonereg.dataclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.org.renmevik.phonereg.R;

@RunWith(RobolectricTestRunner.class)
public class MyKeyTest {

    @Test
    public void keyIsTheDatabasePasswordFromResourcesReadOnce() {
        Context context = ApplicationProvider.getApplicationContext();
        MyKey key = MyKey.getInstance(context);
        assertEquals(context.getString(R.string.DB_PASSWORD), key.key);
        // A second call with the same context returns the very same object.
        assertSame(key, MyKey.getInstance(context));
    }
}
