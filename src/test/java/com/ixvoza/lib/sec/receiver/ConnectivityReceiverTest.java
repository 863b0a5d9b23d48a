/*
 * With no active network, a blocking log upload leaves ConnectivityReceiver enabled in the package
 * manager. Once a network is back, a connectivity broadcast to that receiver starts LoggerService
 * and disables the receiver again, so it runs only while an upload is waiting.
 */
package com.ixvoza.lib.sec.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixvoza.lib.sec.Configuration;
import com.ixvoza.lib.sec.SecLib;
import com.ixvoza.lib.sec.SecLibState;
import com.ixvoza.lib.sec.service.LoggerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityReceiverTest {

    @Test
    public void uploadWaitingForANetworkRestartsWhenItComesBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SecLibState.reset();
        SecLib.init(app, Configuration.Env.PROD, false, false);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The default active network is kept so the connection can be brought back later.
        NetworkInfo mobile = connectivity.getActiveNetworkInfo();
        // A null active network makes the device look offline for the upload that follows.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ComponentName receiver = new ComponentName(app, ConnectivityReceiver.class);

        SecLib.blockingLogUpload();

        // An enabled receiver is how the waiting upload shows after the offline attempt.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(receiver));
        // The network comes back before the broadcast, so the receiver sees a connection.
        shadowOf(connectivity).setActiveNetworkInfo(mobile);
        // onReceive is called directly with the CONNECTIVITY_ACTION intent the system would
        // broadcast.
        new ConnectivityReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Robolectric records services started through the application; the next one must be
        // LoggerService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LoggerService.class.getName(), started.getComponent().getClassName());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(receiver));
    }
}
