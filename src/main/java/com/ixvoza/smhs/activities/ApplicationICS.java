/*
 * Shows the dashboard inside the app, using a DraggableViewPager or a DraggableLinearLayout,
 * whichever the inflated layout provides, with the pager taking priority wherever both are
 * checked. onCreate decides whether the next onStart asks for a manual refresh (skipped right
 * after a rotation) and reads a pending move request from the launching intent or the saved state;
 * onNewIntent reads one from later intents. Refresh broadcasts go to the receiver registered
 * between onResume and onPause, which toggles the header spinner and calls refresh(). refresh()
 * redraws the dashes on the UI thread and then retries the pending move, so a move whose target
 * module isn't built yet can still succeed on a later refresh.
 */
package com.ixvoza.smhs.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.SMHSDashboardProvider;
import com.ixvoza.smhs.components.DraggableLinearLayout;
import com.ixvoza.smhs.components.DraggableViewPager;
import com.ixvoza.smhs.database.DBPreferences;
import com.ixvoza.smhs.utils.AdvLog;
import com.ixvoza.smhs.utils.IntentLauncher;
import com.ixvoza.smhs.utils.SelfUpdateUtility;
import com.ixvoza.smhs.utils.Utils;

/**
 * Class responsible to display the widget inside the application
 */
public class ApplicationICS
extends BaseApplicationActivity {
    /**
     * Action and extra names are prefixed with the class's toString(), e.g. "class
     * com.ixvoza.smhs.activities.ApplicationICS.EXTRA_SPINNER", so senders must build them from
     * these constants, not literals.
     */
    public static final String ACTION_ICS_REFRESH_APPLICATION = String.valueOf(ApplicationICS.class) + ".ACTION_ICS_REFRESH_APPLICATION";
    public static final String EXTRA_SPINNER = String.valueOf(ApplicationICS.class) + ".EXTRA_SPINNER";
    public static final String EXTRA_NEWDATA = String.valueOf(ApplicationICS.class) + ".EXTRA_NEWDATA";
    public static final String SHOULD_MOVE = String.valueOf(ApplicationICS.class) + ".SHOULD_MOVE";
    public static final String MOVE_TO_SERVICES = String.valueOf(ApplicationICS.class) + ".MOVE_TO_SERVICES";
    public static final String MOVE_TO_MODULE_ID = String.valueOf(ApplicationICS.class) + ".MOVE_TO_MODULE_ID";
    public static final String ROTATED = String.valueOf(ApplicationICS.class) + ".ROTATED";
    /**
     * Number of extra 500 ms retries movePager schedules when the target module can't be reached
     * yet; the counter is set back to this only after a successful move.
     */
    public static final int MOVE_RETRIES = 10;

    private Handler mHandler;
    private DraggableViewPager mPager;
    private DraggableLinearLayout mDraggableLinearLayout;

    /**
     * Orientation when this instance was created, compared in onSaveInstanceState to tell a
     * rotation from other recreations.
     */
    private boolean mRotation;
    /**
     * Read and then reset by onStart: true makes onStart ask the refresh service for a manual
     * refresh.
     */
    private boolean mShouldRefresh;
    private boolean mShouldMove = false;
    private boolean mMoveToServices = false;
    /**
     * Null means no module target; a move can still be pending toward the services page.
     */
    private String mMoveToModuleId = null;

    private int mMoveRetries = MOVE_RETRIES;

    public ApplicationICS() {
        mHandler = new Handler();
    }

    /**
     * Completes a pending move on the pager. Services means page 0 and always succeeds at once.
     * For a module, a false result from moveWidgetsToId keeps mShouldMove set and reposts this
     * method after 500 ms while retries remain.
     */
    protected void movePager() {
        if (mPager != null) {
            if (mShouldMove) {
                if (mMoveToServices) {
                    AdvLog.d("Moving pager to services");
                    mPager.setCurrentItem(0); //move to services
                    mMoveToServices = false;
                    mShouldMove = false;
                    mMoveRetries = MOVE_RETRIES;
                } else if (mMoveToModuleId != null) {
                    AdvLog.d("Trying to move pager to module " + mMoveToModuleId);
                    if (mPager.moveWidgetsToId(mMoveToModuleId, true)) {
                        mMoveToModuleId = null;
                        mShouldMove = false;
                        mMoveRetries = MOVE_RETRIES;
                    } else if (mMoveRetries-- > 0) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                movePager();
                            }
                        }, 500);
                    }
                }
            }
        }
    }

    /**
     * Linear-layout version of movePager, without timed retries: a failed module move leaves the
     * flags set, and the next refresh() tries again. A services request is just cleared.
     */
    protected void moveLinearLayout() {
        if (mDraggableLinearLayout != null) {
            if (mShouldMove) {
                if (mMoveToServices) {
                    //ignore moving when in linear layout
                    AdvLog.d("Moving linear layout to services (do nothing)");
                    mMoveToServices = false;
                    mShouldMove = false;
                } else if (mMoveToModuleId != null) {
                    AdvLog.d("Trying to move linear layout to module " + mMoveToModuleId);
                    if (mDraggableLinearLayout.moveWidgetsToId(mMoveToModuleId)) {
                        mMoveToModuleId = null;
                        mShouldMove = false;
                    }
                }
            }
        }
    }

    /**
     * Only one container is refreshed, the pager first. runOnUiThread runs the work at once when
     * called on the UI thread and posts it otherwise. The update time and self-update layer are
     * handled on the calling thread, and only when dataChanged is true.
     */
    public void refresh(final boolean dataChanged) {
        if (mPager != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPager.refreshDashes(dataChanged);
                    movePager();
                }
            });
        } else if (mDraggableLinearLayout != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDraggableLinearLayout.refreshDashes(dataChanged);
                    moveLinearLayout();
                }
            });
        }
        if (dataChanged) {
        	drawUpdateTime();
            checkSelfUpdate();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.application_layout);
        // Saved here so onSaveInstanceState can detect that the orientation changed since
        // creation.
        mRotation = isLandscape();
        //refresh stuff
        if (savedInstanceState == null) {
            AdvLog.d("SavedInstanceState is NULL");
            // We only reload ICS and rotate the first time the activity is started (any rotation is handled by the activity)
            mShouldRefresh = true;
        } else {
            // A saved ROTATED of true means the instance is being rebuilt after an orientation
            // change, so the refresh is skipped; a missing key or false forces it.
            AdvLog.d(new StringBuilder("SavedInstanceState ").append(savedInstanceState.containsKey(ROTATED) ? "" : "NOT ").append("contains rotation info").toString());
            //ignore refresh on rotations (detect by presence of key or value)
            mShouldRefresh = savedInstanceState.containsKey(ROTATED) ? !savedInstanceState.getBoolean(ROTATED, false) : true;
        }
        AdvLog.d("ShouldRefresh = " + mShouldRefresh);
        // The refresh button asks the service for a manual refresh; progress comes back through
        // the broadcast receiver.
        View v = findViewById(R.id.header_refresh_button);
        v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				IntentLauncher.RefreshServiceIL.manual(getApplicationContext());
			}
        });

        v = findViewById(R.id.header_info_button);
        v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(IntentLauncher.ActivityIL.getActivityAction(getApplicationContext(), InformationPageActivity.class));
			}
        });
        // handle if we were woken up
        if (savedInstanceState == null) {
			// The intent is read only on a first start; on recreation the saved flags win, so a
			// move not finished before rotation carries over.
			initializeMoving(getIntent());
        } else {
            mShouldMove = savedInstanceState.getBoolean(SHOULD_MOVE, false);
            mMoveToServices = savedInstanceState.getBoolean(MOVE_TO_SERVICES, false);
            mMoveToModuleId = savedInstanceState.getString(MOVE_TO_MODULE_ID);
        }

        initializePaging(mMoveToServices, mMoveToModuleId);
    }

    /**
     * Both containers are looked up; each move helper returns at once when its container is null.
     * init must run before movePager, since the move goes through the pager.
     */
    private void initializePaging(boolean moveToServices, String moveToModuleId) {
        mPager = (DraggableViewPager) super.findViewById(R.id.viewpager);
        if (mPager != null) {
            mPager.init(getApplicationContext(), getSupportFragmentManager());
            movePager();
        }

        mDraggableLinearLayout = (DraggableLinearLayout) findViewById(R.id.draggable_container);
        moveLinearLayout();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdvLog.d("START CALLED on " + this.getClass().getSimpleName() + (mShouldRefresh ? " should refresh" : " should not refresh"));
        // Resetting to true afterwards means only the first onStart after a rotation is skipped;
        // later restarts, such as returning from the background, refresh again.
        if (mShouldRefresh) {
            IntentLauncher.RefreshServiceIL.manual(getApplicationContext());
        }
        //reset refresh for next time
        mShouldRefresh = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdvLog.d("RESUME CALLED on " + this.getClass().getSimpleName());

        // Also run on every resume, so the update layer reflects any change made while the
        // activity was away.
        checkSelfUpdate();

        // Register for spinner wheel and real updates
        registerReceiver(broadcastReceiver, new IntentFilter(ACTION_ICS_REFRESH_APPLICATION));

        // Show tooltips after 1 second (wait for icons to be rendered)
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs one second after resume. Tooltip visits are reloaded before showing, so the
                // shown tooltip uses the stored state.
                if (mPager != null) {
	                mPager.reloadTooltipVisits(getApplicationContext());
	                mPager.showTooltip();
                } else if (mDraggableLinearLayout != null) {
	                mDraggableLinearLayout.reloadTooltipVisits(getApplicationContext());
	                mDraggableLinearLayout.showTooltip();
                }
            }
        }, 1000);

    }

    /**
     * Shows the full-screen clickable layer and makes it open SelfUpdateActivity when
     * SelfUpdateUtility reports an update is needed; otherwise hides it and drops the listener.
     * Only logs when the layout has no such layer.
     */
    protected void checkSelfUpdate() {
        //check if selfupdate is needed
        View clickableLayer = findViewById(R.id.selfupdate_clickable_layer);
        if (clickableLayer != null) {
            if (SelfUpdateUtility.checkSelfUpdate(this)) {
                if (clickableLayer.getVisibility() != View.VISIBLE) {
            		clickableLayer.setVisibility(View.VISIBLE);
            	}
            	clickableLayer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//launch update activity
						startActivity(new Intent(ApplicationICS.this, SelfUpdateActivity.class));
					}
				});
            } else {
            	if (clickableLayer.getVisibility() != View.GONE) {
            		clickableLayer.setVisibility(View.GONE);
            	}
            	clickableLayer.setOnClickListener(null);
            }
        } else {
        	AdvLog.w("No selfupdate layer on screen");
        }
    }

    /**
     * We receive this intent when:
     * We click on a snippet with module ID or a service header
     * We click on notification
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // refresh(true) both redraws the dashes and runs the move helper, so it is only worth
        // doing when the new intent carries a target.
        super.onNewIntent(intent);
        initializeMoving(intent);
        if (mShouldMove) {
            refresh(true);
        }
    }

    /**
     * Overwrites any earlier pending move. The ternary reduces to "services requested or module id
     * present": an intent with only a module id "abc" gives services false, module "abc", move
     * true; an intent with neither cancels the pending move.
     */
    protected void initializeMoving(Intent intent) {
        mMoveToModuleId = intent.getStringExtra(SMHSDashboardProvider.ICS_EXTRA_SNIPPET_MODULE_ID);
        mMoveToServices = intent.getBooleanExtra(SMHSDashboardProvider.ICS_EXTRA_SHOW_SERVICES, false);
    	mShouldMove = true ? mMoveToServices || mMoveToModuleId != null : false;
    	AdvLog.d("Initialize moving, shouldmove = " + mShouldMove + ", services=" + mMoveToServices + ", moduleId=" + mMoveToModuleId);
    }

    /**
     * Broadcast receiver that handles update broadcasts coming from the ICS update service
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// EXTRA_SPINNER true swaps the refresh icon for the progress indicator; false or
			// absent swaps back.
			if (intent != null) {
				if (intent.getBooleanExtra(EXTRA_SPINNER, false)) {
					AdvLog.d("onReceive", "EXTRA_SPINNER true");
					findViewById(R.id.header_update_progress).setVisibility(View.VISIBLE);
					findViewById(R.id.header_refresh_icon).setVisibility(View.GONE);
				} else {
					AdvLog.d("onReceive", "EXTRA_SPINNER false");
					findViewById(R.id.header_update_progress).setVisibility(View.GONE);
					findViewById(R.id.header_refresh_icon).setVisibility(View.VISIBLE);
				}
				// A missing EXTRA_NEWDATA counts as new data, so such a broadcast also redraws the
				// update time and rechecks self-update.
				boolean dataChanged = intent.getBooleanExtra(EXTRA_NEWDATA, true);
				ApplicationICS.this.refresh(dataChanged);
			}
		}
    };


    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered;
        // that case is ignored here.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
            // Receiver not registered
        }

        // Tooltips are dismissed so they don't stay on screen while the activity is paused.
        if (mPager != null) {
            mPager.dismissTooltips();
        } else if (mDraggableLinearLayout != null) {
            mDraggableLinearLayout.dismissTooltips();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //flag moving to services/modules when rotating
        outState.putBoolean(SHOULD_MOVE, mShouldMove);
        outState.putBoolean(MOVE_TO_SERVICES, mMoveToServices);
        outState.putString(MOVE_TO_MODULE_ID, mMoveToModuleId);

        // True when the orientation differs from creation time. Example: created in portrait
        // (mRotation false) and saved in landscape gives true, and the rebuilt activity skips its
        // refresh.
        outState.putBoolean(ROTATED, mRotation != isLandscape());
    }


    /**
     * With the "displayrefreshtime" preference on, formats "last_refresh_time" (-1 when absent)
     * through Utils into the header string; otherwise clears the header text.
     */
    private void drawUpdateTime() {
        //DRAW UPDATETIME
    	if (DBPreferences.loadVarAsBoolean(getContentResolver(), "displayrefreshtime")) {
    		AdvLog.d("APP: DRAWING UPDATE TIME");
    		long mUpdateTS = DBPreferences.loadVarAsLong(getApplicationContext().getContentResolver(), "last_refresh_time", -1);
    		String updatetime = Utils.formatUpdateString(getApplicationContext(), mUpdateTS);
    		((TextView) findViewById(R.id.header_updated_time)).setText(getApplicationContext().getString(R.string.main_layout_header_update_time, updatetime));
    	} else {
    		AdvLog.d("APP: UPDATE TIME not drawn");
    		((TextView) findViewById(R.id.header_updated_time)).setText("");
    	}
    }

    /**
     * Read from a boolean resource, whose value comes from the resources of the current
     * configuration.
     */
    protected boolean isLandscape() {
    	boolean isLandscape = getResources().getBoolean(R.bool.orientation_landscape);
    	return isLandscape;
    }

	/**
	 * Null when the layout has no draggable_container.
	 */
	public DraggableLinearLayout getDraggableLinearLayout() {
		return mDraggableLinearLayout;
	}
}
