/*
 * Runs the host activity's startup check off the main thread, showing a loading state first. The
 * Boolean result has three meanings: true means the refresh succeeded, false means terms and
 * conditions are required, and null means any other failure. Back on the main thread, null selects
 * the error state. A true result with terms recorded as accepted loads the page, and every other
 * case opens the terms screen with request code 1.
 */
package com.ixvoza.smhs.components.WrapperBrowser;

import android.os.AsyncTask;

import com.app.log.FileLogger;
import com.ixvoza.smhs.activities.HostActivity;
import com.ixvoza.smhs.activities.HostState;
import com.ixvoza.smhs.database.SettingsStore;
import com.ixvoza.smhs.event.ViewType;
import com.ixvoza.smhs.exceptions.TermsAndConditionsRequiredException;
import com.ixvoza.smhs.refresh.RefreshHelper;
import com.ixvoza.smhs.util.Navigator;

public class StartupTask extends AsyncTask<String, String, Boolean> {
    private HostActivity activity;

    public StartupTask(HostActivity activity) {
        this.activity = activity;
    }

    public AsyncTask<String, String, Boolean> start() {
    	return this.execute();
    }

    @Override
    protected void onPreExecute() {
    	activity.setState(HostState.LOADING);
    }
 
    @Override
    protected Boolean doInBackground(String... params) {
    	return checkTerms(params);
    }

    protected Boolean checkTerms(String... params) {
        Boolean startupResults = null;

    	try {
    		RefreshHelper.refreshIfNeeded(activity.getApplicationContext(), activity.getAppConfig(), activity.getViewType(), false);

    		// Outside the app view, once terms are accepted, a further data refresh is started for
    		// the app view.
    		if (activity.getViewType() != ViewType.APP && SettingsStore.getBoolean(activity.getContentResolver(), "termsandconditionsaccepted")) {
    			Navigator.startDataRefresh(activity.getApplicationContext(), true, false, ViewType.APP);
    		}

    		startupResults = true;
        } catch (TermsAndConditionsRequiredException tc) {
        	FileLogger.info("Need to show Terms and Conditions");
        	startupResults = false;
        } catch (Exception ex) {
        	FileLogger.logException(ex);
        }

		return startupResults;
    }

    @Override
    protected void onPostExecute(Boolean result) {
    	showResult(result);
    }

    protected void showResult(Boolean result) {
        // Skipped while the activity is finishing, so no state change or navigation reaches a
        // closing screen.
        if (activity != null && !activity.isFinishing()) {
        	if (result == null) {
        		activity.setState(HostState.ERROR);
        	} else {
        		if (result) {
                	if (SettingsStore.getBoolean(activity.getContentResolver(), "termsandconditionsaccepted")) {
                    	activity.loadPage();
                	} else {
                		Navigator.openTermsForResult(activity, 1, ViewType.APP);
                	}
        		} else {
            		Navigator.openTermsForResult(activity, 1, ViewType.APP);
        		}
        	}
        }
    }
}
