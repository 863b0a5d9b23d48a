/*
 * Drives SMHSDashboardProvider through WidgetHost, which adds the widget through Robolectric's
 * AppWidgetManager and reads or clicks its views. Dashboards are inserted as rows before
 * addWidget, and the widget draws from what is stored at that moment. The tests cover the drawn
 * card and its paging, with the current index kept in SettingsStore. They also cover launch
 * actions, refresh broadcasts, filtering by profile conditions, and the widget count tracked for
 * the delete event.
 */
package com.ixvoza.smhs;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;

import com.ixvoza.lib.sec.SecLibState;
import com.ixvoza.lib.sec.persistence.datatypes.PersistedEvent;
import com.ixvoza.smhs.database.SettingsStore;
import com.ixvoza.smhs.database.baseclasses.ContentTreeProvider;
import com.ixvoza.smhs.event.SmapiManager;
import com.ixvoza.smhs.services.UIRefreshService;
import com.ixvoza.smhs.widget.WidgetHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home-screen widget with Robolectric's AppWidgetManager as its host, drawn from rows stored
 * through ContentTreeProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class SMHSDashboardProviderTest {

    private Application app;
    private WidgetHost host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A new host for each test; what it shows depends only on rows inserted before addWidget.
        host = new WidgetHost(app, false);
    }

    /**
     * For example card("Data left") gives {"title":"Data left","description":"Data left details"};
     * the title is not escaped, so it must hold no quote.
     */
    private static String card(String title) {
        return "{\"title\":\"" + title + "\",\"description\":\"" + title + " details\"}";
    }

    @Test
    public void storedDashboardIsDrawnWithItsTitle() {
        // The arguments are id "m1", type "flexible", the card JSON, no action, no conditions, and
        // position 1; the positions order the dashboards for the arrows.
        WidgetHost.insertDashboard(app, "m1", "flexible", card("Data left"), null, null, 1);

        host.addWidget();

        // With a dashboard stored, the welcome layer is gone and the main layout shows.
        assertEquals(View.GONE, host.find(R.id.widget_welcomelayer).getVisibility());
        assertEquals(View.VISIBLE, host.find(R.id.widget_main).getVisibility());
        assertEquals("Data left", host.text(R.id.widget_dashboardscontainer, R.id.widget_flexible_name).toString());
    }

    @Test
    public void rightArrowMovesToTheNextDashboard() {
        WidgetHost.insertDashboard(app, "m1", "flexible", card("First"), null, null, 1);
        WidgetHost.insertDashboard(app, "m2", "flexible", card("Second"), null, null, 2);
        WidgetHost.insertDashboard(app, "m3", "flexible", card("Third"), null, null, 3);
        host.addWidget();

        // Three dashboards, so the right arrow has somewhere to go.
        host.click(R.id.dashboards_arrow_right);

        // The index is zero-based: 1 is the second of the three dashboards, "Second".
        assertEquals(1, SettingsStore.getInt(app.getContentResolver(), "currentdashboardindex", -1));
        // After the move the animation containers hold the new dashboard and the one it replaced.
        assertEquals("Second", host.text(R.id.widget_dashboardanim_currdash_container, R.id.widget_flexible_name).toString());
        assertEquals("First", host.text(R.id.widget_dashboardanim_prevdash_container, R.id.widget_flexible_name).toString());
    }

    @Test
    public void dashboardTapStartsTheActivityItsActionNames() {
        // A package with a MAIN/LAUNCHER activity is installed so that the launch action naming
        // com.example.maps can resolve to MainActivity.
        ComponentName main = new ComponentName("com.example.maps", "com.example.maps.MainActivity");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = main.getPackageName();
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = main.getPackageName();
        info.applicationInfo.enabled = true;
        pm.installPackage(info);
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        WidgetHost.insertDashboard(app, "m1", "flexible", card("Maps"), "launch://packageid/com.example.maps", null, 1);
        host.addWidget();

        host.click(R.id.widget_dashboardscontainer);

        // Robolectric records the activity started by the click; the check is that it resolved to
        // the installed component.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(main, started.getComponent());
    }

    @Test
    public void broadcastWithoutActionRefreshesTheWidget() {
        host.addWidget();

        // The intent names the provider class but carries no action.
        new SMHSDashboardProvider().onReceive(app, new Intent(app, SMHSDashboardProvider.class));

        assertEquals(UIRefreshService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void withoutDashboardsTheWelcomeLayerShows() {
        // No dashboard rows are inserted here.
        host.addWidget();

        // With nothing stored, the welcome layer is what shows.
        assertEquals(View.VISIBLE, host.find(R.id.widget_welcomelayer).getVisibility());
    }

    @Test
    public void moduleWhoseConditionsFailIsSkipped() {
        // The profile holds Segment = consumer with usage "filter", which the dashboards'
        // conditions are checked against.
        ContentValues profile = new ContentValues();
        profile.put("name", "Segment");
        profile.put("value", "consumer");
        profile.put("usage", "filter");
        app.getContentResolver().insert(ContentTreeProvider.profileUri, profile);
        // m1 accepts only business, so it fails for a consumer profile; m2 lists consumer and
        // passes.
        WidgetHost.insertDashboard(app, "m1", "flexible", card("Business only"), null, "{\"Segment\":[\"business\"]}", 1);
        WidgetHost.insertDashboard(app, "m2", "flexible", card("For everyone"), null, "{\"Segment\":[\"consumer\",\"business\"]}", 2);

        host.addWidget();

        // The skipped m1 is never drawn, even though its position comes first.
        assertEquals("For everyone", host.text(R.id.widget_dashboardscontainer, R.id.widget_flexible_name).toString());
        // Only one dashboard remains, so the right arrow is hidden.
        assertEquals(View.INVISIBLE, host.find(R.id.dashboards_arrow_right).getVisibility());
    }

    @Test
    public void fewerWidgetsThanStoredSendsTheDeleteEvent() throws Exception {
        SecLibState.reset();
        SmapiManager.init((DiscoverApplication) app);
        // Three widgets are stored but only one is added, so the count drops from 3 to 1.
        SettingsStore.putInt(app.getContentResolver(), "widget_count", 3);

        host.addWidget();

        PersistedEvent[] events = SecLibState.storedEvents(app);
        // The drop is reported as a WIDGET-DEL event and the stored count is rewritten to the
        // actual 1.
        assertEquals("WIDGET-DEL", events[events.length - 1].payload.get("event-description"));
        assertEquals(1, SettingsStore.getInt(app.getContentResolver(), "widget_count", -1));
    }
}
