/*
 * Registers a service component with a matching intent filter and a bind target in Robolectric's
 * package manager, then checks that CoverLockManager reports the service as available.
 */
package sstream.lib.covers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Binder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoverLockManagerTest {

    @Test
    public void installedStreamPublisherIsFound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName publisher = new ComponentName("sstream.flipboard", "sstream.flipboard.service.MessengerService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(publisher);
        shadowOf(app.getPackageManager()).addIntentFilterForService(publisher, new IntentFilter("sstream.flipboard.service.MessengerService"));
        // A plain Binder is enough; it makes a bind to this component connect instead of fail.
        shadowOf(app).setComponentNameAndServiceForBindService(publisher, new Binder());

        assertTrue(CoverLockManager.getInstance(app).isSstreamAvailable());
    }
}
