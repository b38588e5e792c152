/*
 * Checks that the test runtime starts the application class the manifest names and that resource
 * numbers stay pinned. The number kept in ResourceIds for the intro activity must still resolve,
 * through getString, to that activity's class name under the expected package name.
 */
package app.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.valdarex.hlc.base.application.HlcApplication;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcePinningTest {
    @Test
    public void stringReadByItsPinnedNumberGivesItsText() {
        // the application the manifest names starts
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof HlcApplication);
        assertEquals(2131820573, ResourceIds._svc_main_HlcIntroActivity);
        assertEquals("com.valdarex.hlc.svc.main.HlcIntroActivity",
                context.getString(2131820573));
        assertEquals("com.valdarex.hlcfree", context.getPackageName());
    }
}
