package app.calendar;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcePinningTest {
    @Test
    public void stringReadByItsPinnedNumberGivesItsText() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(2131820573, ResourceIds._svc_main_HlcIntroActivity);
        assertEquals("com.valdarex.hlc.svc.main.HlcIntroActivity",
                context.getString(2131820573));
        assertEquals("com.valdarex.hlcfree", context.getPackageName());
    }
}
