/*
 * Hosts the app's web content in a VideoEnabledWebView and switches between loading, error,
 * no-connection and web layouts through setState. onCreate binds views, asks for phone-state
 * permission and passes the launch intent to onNewIntent, which is also the path for later
 * intents. That path emits a RunEvent and calls initWebView. The first call configures the web
 * view and either starts a StartupTask or shows the no-connection state; later calls may trigger a
 * data refresh instead. loadPage reads the URL from AppSettings, adds headers from buildHeaders,
 * loads it and logs the request. Cookie sync runs between onResume and onPause.
 */
package com.ixvoza.smhs.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.app.log.FileLogger;
import com.ixvoza.smhs.DiscoverApplication;
import com.ixvoza.smhs.R;
import com.ixvoza.smhs.AppConfig;
import com.ixvoza.smhs.event.ViewType;
import com.ixvoza.smhs.event.SmapiManager;
import com.ixvoza.smhs.event.app.RunEvent;
import com.ixvoza.smhs.database.SettingsStore;
import com.ixvoza.smhs.components.ActionBarListener;
import com.ixvoza.smhs.components.JsInterface;
import com.ixvoza.smhs.components.WrapperBrowser.HostWebViewClient;
import com.ixvoza.smhs.components.WrapperBrowser.StartupTask;
import com.ixvoza.smhs.components.WrapperBrowser.VideoChromeClient;
import com.ixvoza.smhs.components.WrapperBrowser.VideoEnabledWebView;
import com.ixvoza.smhs.e.request.AppSettings;
import com.ixvoza.smhs.network.CookieHelper;
import com.ixvoza.smhs.util.Navigator;
import com.ixvoza.smhs.util.NetworkUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class HostActivity extends AppCompatActivity implements ActionBarListener {
  private ViewType viewType;
  private AppSettings appConfig;
  /**
   * Makes the web view setup in initWebView run once; new intents and configuration changes after
   * that take the else branch.
   */
  private boolean firstLoad = true;
  /**
   * Written by loadPage from the SSPID cookie check and by setSspidFound from outside.
   */
  private boolean sspidFound;
  /**
   * Created with the activity, so the runnables posted from showActionBar and hideActionBar run on
   * the main thread.
   */
  private Handler handler = new Handler();
  private VideoChromeClient chromeClient;

  /**
   * Starts as LOADING and is reapplied to the views at the end of every initWebView call.
   */
  private HostState state = HostState.LOADING;

  private CookieHelper sessionManager = new CookieHelper();

  ActionBar actionBar;

  public void setSspidFound(boolean sspidFound) {
    this.sspidFound = sspidFound;
  }

  public VideoEnabledWebView getWebView() {
    return webView;
  }

  public AppSettings getAppConfig() {
    return appConfig;
  }

  public ViewType getViewType() {
    return viewType;
  }

  public CookieHelper getSessionManager() {
    return sessionManager;
  }

  public boolean isSspidFound() {
    return sspidFound;
  }

  @Bind(R.id.webView) VideoEnabledWebView webView;
  @Bind(R.id.error_info) TextView mErrorInfo;
  @Bind(R.id.wrapper_loading) FrameLayout mLoadingSpinner;

  @Override protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_wrapper);

    ButterKnife.bind(this);

    this.actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
          | ActionBar.DISPLAY_SHOW_TITLE
          | ActionBar.DISPLAY_SHOW_CUSTOM);
      actionBar.setTitle(R.string.app_name);
    }

    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
        != PackageManager.PERMISSION_GRANTED) {
      // Request code 100 is the one matched in onRequestPermissionsResult.
      ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.READ_PHONE_STATE },
          100);
    }

    // Sending the launch intent through onNewIntent gives the first start the same event and setup
    // steps as a later intent.
    onNewIntent(getIntent());
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    switch (requestCode) {
      // The grant result is checked but not acted on, so the activity proceeds the same way
      // whether the permission is granted or refused.
      case 100: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // No action is taken on the result.
        }
        return;
      }
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater mi = getMenuInflater();
    mi.inflate(R.menu.refresh_menu, menu);
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;
    switch (item.getItemId()) {
      case R.id.refresh_menu:
        // Refresh restarts a StartupTask only when connected; otherwise it only shows the
        // no-connection message.
        if (NetworkUtils.isConnected(this.getApplicationContext())) {
          new StartupTask(this).start();
        } else {
          setState(HostState.NOCONNECTION);
        }

        break;

      default: {
        handled = super.onOptionsItemSelected(item);
      }
    }

    return handled;
  }

  @Override protected void onNewIntent(final Intent intent) {
    Uri uri = null;
    if (intent != null) {
      uri = intent.getData();
      try {
        // A missing or unknown "viewtype" extra falls back to ViewType.APP.
        viewType = ViewType.valueOf(intent.getStringExtra("viewtype"));
      } catch (Exception e) {
        viewType = ViewType.APP;
      }
    }

    String instanceId = NetworkUtils.getBearer(this.getApplicationContext());

    // An intent with a data URI reports that URI's string; without one, the event carries the view
    // type instead.
    if (uri == null) {
      SmapiManager.sendEvent(new RunEvent(instanceId, viewType));
    } else {
      SmapiManager.sendEvent(new RunEvent(instanceId, uri.toString()));
    }

    initWebView();
  }

  @SuppressLint({ "InflateParams", "AddJavascriptInterface", "SetJavaScriptEnabled" })
  private void initWebView() {
    if (firstLoad) {
      firstLoad = false;
      @SuppressWarnings("ConstantConditions")
      View nonVideoLayout = ButterKnife.findById(this, R.id.nonVideoLayout);
      @SuppressWarnings("ConstantConditions")
      ViewGroup videoLayout = ButterKnife.findById(this, R.id.videoLayout);
      // Inflated without a parent; the chrome client receives it alongside the two layouts and the
      // web view.
      View videoLoadingView = getLayoutInflater().inflate(R.layout.activity_wrapper_videoloading, null);
      chromeClient = new VideoChromeClient(nonVideoLayout, videoLayout, videoLoadingView, webView);
      webView.setWebChromeClient(chromeClient);
      webView.getSettings().setJavaScriptEnabled(true);
      // Pages loaded in the web view can call the JsInterface methods under the name "VFStartAPI".
      webView.addJavascriptInterface(new JsInterface(this, this), "VFStartAPI");
      webView.setWebViewClient(new HostWebViewClient(this));
      // appConfig is assigned only here. A loadPage call before this point throws inside its try
      // block, and the catch sets ERROR.
      appConfig = new AppSettings((DiscoverApplication) getApplication());

      if (NetworkUtils.isConnected(this.getApplicationContext())) {
        new StartupTask(this).start();
      } else {
        setState(HostState.NOCONNECTION);
      }
    } else if (viewType != ViewType.APP
        && SettingsStore.getBoolean(getContentResolver(), "termsandconditionsaccepted")) {
      Navigator.startDataRefresh(this.getApplicationContext(), true, false, ViewType.APP);
    }

    // Reapplies the stored state. After a configuration change, for example, the same error or
    // spinner stays shown.
    setState(state);
  }

  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    initWebView();
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    // The web view's state goes into the bundle before the superclass saves, and
    // onRestoreInstanceState reads it back after the superclass restores.
    webView.saveState(outState);
    super.onSaveInstanceState(outState);
  }

  @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    webView.restoreState(savedInstanceState);
  }

  public void loadPage() {
    try {
      String webUrl = appConfig.getWebUrl();
      if (!TextUtils.isEmpty(webUrl)) {
        // Recomputed on every load, so it reflects whether the SSPID cookie exists for this URL
        // right now.
        sspidFound = sessionManager.hasCookie(webUrl, "SSPID");

        // With false, no User-Agent, Accept, Accept-Language or Cookie headers are added.
        Map<String, String> headers = buildHeaders(appConfig, false);

        /* Load the web page */
        webView.loadUrl(webUrl, headers);

        logRequest(webUrl, headers);
      } else {
        // A null or empty URL shows the error state without any load attempt.
        setState(HostState.ERROR);
      }
    } catch (Exception e) {
      FileLogger.logExceptionWithMessage(e, "Loading the webview");
      setState(HostState.ERROR);
    }
  }

  /**
   * Logs the headers twice: as tab-indented lines, and as a curl command. For example,
   * {Accept-Encoding: gzip} with URL u gives: curl -v -L -H "Accept-Encoding: gzip" "u". Header
   * order follows HashMap iteration and is not fixed.
   */
  private void logRequest(String webUrl, Map<String, String> headers) {
    StringBuilder sb = new StringBuilder("\n");
    StringBuilder sbCurl = new StringBuilder("curl -v -L");

    final Set set = headers.entrySet();
    final Iterator i = set.iterator();

    while (i.hasNext()) {
      Map.Entry mentry = (Map.Entry) i.next();
      sb.append("\t").append((String) mentry.getKey()).append(": ").append((String) mentry.getValue()).append("\n");
      sbCurl.append(" -H \"").append((String) mentry.getKey()).append(": ").append((String) mentry.getValue()).append("\"");
    }

    sbCurl.append(" \"").append(webUrl).append("\"");
    FileLogger.info("Wrapper load url: %s\t%s\n\t%s", sb.toString(), webUrl, sbCurl.toString());
  }

  @Override protected void onResume() {
    super.onResume();
    // Sync starts on resume and stops on pause. Session cookies are cleared on every pause, so
    // they do not survive backgrounding.
    sessionManager.startSync();
    if (webView != null) {
      webView.onResume();
    }
  }

  @Override protected void onPause() {
    sessionManager.stopSync();
    sessionManager.clearSessionCookies();

    if (webView != null) {
      webView.onPause();
    }

    super.onPause();
  }

  @Override public void onBackPressed() {
    // The chrome client gets the back press first. Only when it returns false does the web view's
    // history go back, and the system handles it if there is no history.
    if (!chromeClient.onBackPressed()) {
      if (webView.canGoBack()) {
        webView.goBack();
      } else {
        // Let the system handle the back button
        super.onBackPressed();
      }
    }
  }

  @Override public void showActionBar() {
    FileLogger.info("Show ActionBar");
    // Posted rather than run directly, so the runnable executes later on the handler's thread.
    handler.post(new ShowProgressRunnable(this));
  }

  @Override public void hideActionBar() {
    FileLogger.info("Hide ActionBar");
    handler.post(new HideProgressRunnable(this));
  }

  /**
   * ERROR and NOCONNECTION share one layout and differ only in the message text. WEB makes the web
   * view visible, and no case here hides it again. The state is stored after the switch in every
   * case.
   */
  public void setState(HostState state) {
    switch (state) {
      case ERROR:
        mErrorInfo.setText(R.string.genericerrorstatus_layout_nodata_text);
        mErrorInfo.setVisibility(View.VISIBLE);
        mLoadingSpinner.setVisibility(View.GONE);
        this.actionBar.show();
        break;

      case LOADING:
        mErrorInfo.setVisibility(View.GONE);
        mLoadingSpinner.setVisibility(View.VISIBLE);
        this.actionBar.show();
        break;

      case WEB:
        mErrorInfo.setVisibility(View.GONE);
        mLoadingSpinner.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        break;

      case NOCONNECTION:
        mErrorInfo.setText(R.string.error_network_connection_text);
        mErrorInfo.setVisibility(View.VISIBLE);
        mLoadingSpinner.setVisibility(View.GONE);
        this.actionBar.show();
        break;
      default:
        break;
    }

    this.state = state;
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {
      // Request code 1: RESULT_OK loads the page, and any other result finishes the activity.
      case 1:
        switch (resultCode) {
          case RESULT_OK:
            loadPage();
            break;
          default:
            finish();
        }
        break;
      default:
        break;
    }
  }

  /**
   * Base headers come from the config, the static AppConfig.msisdn and a fixed gzip encoding. With
   * addSspId true, it also adds User-Agent, Accept, Accept-Language and the session cookie for the
   * web URL. A null value leaves its header out.
   */
  public Map<String, String> buildHeaders(AppSettings config, boolean addSspId) {

    final HashMap<String, String> headers = new HashMap<>();

    putIfNotNull(headers, "x-application-name", config.getPlatform()); //$NON-NLS-1$
    putIfNotNull(headers, "x-start-version", config.getAppVersion()); //$NON-NLS-1$
    putIfNotNull(headers, "x-platform", config.getOsName()); //$NON-NLS-1$
    putIfNotNull(headers, "x-vfstart-previewdate", config.getPreviewDateOverride()); //$NON-NLS-1$
    putIfNotNull(headers, "x-sdp-msisdn", AppConfig.msisdn);
    putIfNotNull(headers, "Accept-Encoding", "gzip");

    if (addSspId) {
      putIfNotNull(headers, "User-Agent", config.getAppKey());//$NON-NLS-1$
      putIfNotNull(headers, "Accept", "text/html");//$NON-NLS-1$
      putIfNotNull(headers, "Accept-Language", config.getLocale());//$NON-NLS-1$
      putIfNotNull(headers, "Cookie", sessionManager.getCookie(config.getWebUrl()));//$NON-NLS-1$
    }

    return headers;
  }

  /**
   * Skipping nulls keeps absent values out of the map instead of storing them as null entries.
   */
  private void putIfNotNull(final Map<String, String> headers, final String key, final String value) {
    if (value != null) {
      headers.put(key, value);
    }
  }
}
