package com.ixvoza.smhs.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.app.log.FileLogger;
import com.ixvoza.smhs.R;
import com.ixvoza.smhs.SMHSDashboardProvider;
import com.ixvoza.smhs.dashboard.widgets.DashboardWidget;
import com.ixvoza.smhs.dashboard.widgets.ErrorModule;
import com.ixvoza.smhs.dashboard.widgets.Top4AppsModule;
import com.ixvoza.smhs.database.ContentDatabase;
import com.ixvoza.smhs.event.ViewType;
import com.ixvoza.smhs.poll.PollManager;
import com.ixvoza.smhs.services.SpinnerMode;
import com.ixvoza.smhs.services.SwipeDirection;
import com.ixvoza.smhs.services.UIRefreshService;
import com.ixvoza.smhs.util.Navigator;
import com.ixvoza.smhs.util.SelfUpdateUtils;

/**
 * This class handles the overarching widget UI. It contains methods to access different parts
 * of the widget, fill it with data, show and manipulate them. It does NOT contain the logic of
 * a Dashboard itself (e.g. the download/sync logic, click handling logic). That is handled by
 * {@link DashboardWidget} and its subclasses.<br/>
 * <br/>
 * Manager for the SMHS Dashboard Widget. This takes the data handed to the widget and fills the UI
 * with it.
 *
 */
public class DashboardWidgetBuilder {
	protected Context context;
	private int widgetId;
	private Top4AppsModule refreshListener;

	private WidgetSizeCalculator sizeCalculator;
	private ComponentName componentName;
	protected RemoteViews remoteViews;

	public DashboardWidgetBuilder(Context context, int widgetId, Top4AppsModule refreshListener) {
		this.context = context;
		this.widgetId = widgetId;
		// The component and RemoteViews are built once; every update method edits this same
		// RemoteViews until pushUpdate sends it.
		componentName = new ComponentName(context, SMHSDashboardProvider.class);
		remoteViews = SMHSDashboardProvider.getRemoteView(context);
		this.refreshListener = refreshListener;
		sizeCalculator = new WidgetSizeCalculator(context, widgetId);
	}

	public ViewType getWidgetType() {
	    return ViewType.WIDGET_BIG;
	}

	/**
	 * Returns the list of all active Dashboard Widgets.
	 */
	public static int[] getWidgetIds(Context context) {
		return AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, SMHSDashboardProvider.class));
	}

	/**
	 * Checks if the provider has Dashboard Widgets active.
	 */
	public static boolean hasWidgets(Context context) {
		return getWidgetIds(context).length > 0;
	}

	/**
	 * Counts how many Dashboard Widgets are active.
	 */
	public static int getWidgetCount(Context context) {
		return getWidgetIds(context).length;
	}

	public String getWidgetTypeName() {
		return getWidgetType().toString();
	}

	/**
	 * Does this widget have active instances?
	 */
	public boolean hasInstances() {
		int appWidgetIds[] = AppWidgetManager.getInstance(context).getAppWidgetIds(componentName);
		return appWidgetIds.length > 0;
	}

	/**
	 * Pushes the current RemoteViews to this widget.
	 */
	public void pushUpdate() {
		AppWidgetManager.getInstance(context).updateAppWidget(widgetId, remoteViews);
	}

	/**
	 * Sets the action to be performed when a view is pushed. This can be picked
	 * up by the receiver who's responsible for responding to EVENT_ACTION. In
	 * practice this means {@link SMHSDashboardProvider#onReceive(Context, Intent)}.
	 */
	public void setClickAction(int yourView, String clickAction) {
		// Actions are told apart by the data Uri, since the receiver is the same broadcast target
		// for every view.
		Intent clickIntent = new Intent(context, SMHSDashboardProvider.class);
		clickIntent.setAction(UIRefreshService.ACTION_EVENT);
		clickIntent.setData(Uri.parse(clickAction));
		clickIntent.putExtra("extraEventAction", new String[] { "click" });
		clickIntent.putExtra("viewtype", getWidgetTypeName());
		clickIntent.putExtra("extraEventArg", new String[] { clickAction });
		// The view id is the request code, so each view keeps its own PendingIntent;
		// FLAG_UPDATE_CURRENT replaces the extras when the same view is rebound.
		remoteViews.setOnClickPendingIntent(yourView, PendingIntent.getBroadcast(context, yourView, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT));

	}

	public void refreshWidget(long widgetId, SpinnerMode spinnerMode,
			boolean showDashboardLoadingIndicator,
			boolean showDashboardArrows, DashboardWidget dashboard,
			DashboardWidget previousDashboard,
			SwipeDirection direction,
			PollManager pollManager, int currentDashboardIndex) {


		// Order matters: dashboard content is built before the refresh listener binds its slots,
		// and the self-update and survey layers are set after the main layer is revealed.
		updateSpacers();
		updateWelcomeLayer(showDashboardLoadingIndicator);
		updateAppIconName();
		updateDashboardArrows(showDashboardArrows);

		// Do the dashboard animations, if necessary
		if (SwipeDirection.NONE == direction) {
			showDashboard(dashboard);
		} else {
			animateDashboardSwitch(dashboard, previousDashboard,
					direction);
		}

		// Give the refresh listener a chance to also update its own views.
		notifyRefreshListener();

		// Self-updater
		updateSelfUpdateLayer();

		// Slap the Loading layer to the back, revealing the actual munchies
		// behind:
		showMainLayer();

		// Let's see if we have something new to ask the user...
		updateSurvey(pollManager);
	}

	/**
	 * Sets the spacers on the top and the bottom of the widget, to keep the
	 * widget looking good at its largest size.
	 *
	 */
	public void updateSpacers() {
		int bitmapHeightDp = -1;
		if (WidgetSizeCalculator.supportsWidgetOptions()) {
			// Height the widget would need at the provider's aspect ratio for its current width.
			int optimalHeight = (int) ((float) sizeCalculator.getWidth() / SMHSDashboardProvider.getWidgetRatio());
			int totalSpacersHeight = ((int) sizeCalculator.getHeight() - optimalHeight);
			if (totalSpacersHeight > 0) {
				// Half the extra height goes to each spacer, scaled by screen density; e.g. 40
				// spare units at density 2 gives 40 px per spacer.
				bitmapHeightDp = (int) (totalSpacersHeight / 2 * context.getResources().getDisplayMetrics().density);
				if (bitmapHeightDp > 0) {
					// A 1-pixel-wide bitmap whose only purpose is its height; both spacers share
					// it.
					Bitmap spacerBitmap = Bitmap.createBitmap(1, bitmapHeightDp, Bitmap.Config.ARGB_8888);
					remoteViews.setImageViewBitmap(R.id.widget_topspacer, spacerBitmap);
					remoteViews.setImageViewBitmap(R.id.widget_bottomspacer, spacerBitmap);
				}
			}
			FileLogger.info("Widget Spacers: " +
							"widgetOptions.getWidth(): %d, " +
							"widgetOptions.getHeight(): %d, " +
							"optimalHeight: %d, " +
							"totalSpacersHeight: %d, " +
							"bitmapHeightDp: %d",
							sizeCalculator.getWidth(), sizeCalculator.getHeight(),
							optimalHeight, totalSpacersHeight, bitmapHeightDp);
		}
	}

	/**
	 * Hides the LoadingLayer and shows the MainLayer
	 *
	 */
	public void showMainLayer() {
		remoteViews.setViewVisibility(R.id.widget_loadinglayer, View.GONE);
		remoteViews.setViewVisibility(R.id.widget_main, View.VISIBLE);
	}

	/**
	 * If there's no dashboard defined at all, show the welcome layer.
	 * If there _are_ dashboards defined, hide it.<br/>
	 * In either case, show the spinner if showSpinner is true.
	 *
	 * @param showSpinner
	 *            whether the welcome spinner should be visible
	 * @return true if dashboards are available
	 */
	public boolean updateWelcomeLayer(boolean showSpinner) {
		boolean dashboardAvailable = ContentDatabase.hasDashboards(context.getContentResolver());
		if (dashboardAvailable) {
			// Slap the Welcome layer to the back
			remoteViews.setViewVisibility(R.id.widget_welcomelayer, View.GONE);
		} else {
			// The whole welcome layer becomes clickable with the "activate" action only when no
			// dashboards exist.
			setClickAction(R.id.widget_welcomelayer, "activate");
			remoteViews.setViewVisibility(R.id.widget_welcomelayer, View.VISIBLE);
		}

		// As far as the welcome layer is concerned, the spinner always shows
		// when it's visible, when the spinner is supposed to show:
		int spinnerVisibility = (showSpinner ? View.VISIBLE : View.GONE);
		remoteViews.setViewVisibility(R.id.widget_welcome_spinner, spinnerVisibility);
		return dashboardAvailable;
	}

	/**
	 * Sets the click action of the appname/icon view.
	 */
	public void updateAppIconName() {
		setClickAction(R.id.widget_appiconname, "iconappname");
	}

	public void updateDashboardArrows(boolean showDashboardArrows) {
		if (showDashboardArrows) {
			remoteViews.setViewVisibility(R.id.dashboards_arrow_left, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.dashboards_arrow_right, View.VISIBLE);
			setClickAction(R.id.dashboards_arrow_left, "leftarrow");
			setClickAction(R.id.dashboards_arrow_right, "rightarrow");
		} else {
			// INVISIBLE rather than GONE keeps the arrows' space so the layout does not shift.
			remoteViews.setViewVisibility(R.id.dashboards_arrow_left, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.dashboards_arrow_right, View.INVISIBLE);
		}
	}

	public void showDashboard(DashboardWidget dashboard) {
		// The container is cleared first because addView appends; without it views would pile up
		// on each refresh.
		remoteViews.removeAllViews(R.id.widget_dashboardscontainer);
		if (dashboard == null) {
			// A missing dashboard is replaced by an error module so the container is never left
			// empty.
			dashboard = new ErrorModule();
		}
		remoteViews.addView(R.id.widget_dashboardscontainer, dashboard.createRemoteViews(context, this));
		remoteViews.setViewVisibility(R.id.widget_newdashboardbadge, dashboard.isAvailable() ? View.VISIBLE : View.INVISIBLE);
		setClickAction(R.id.widget_dashboardscontainer, "dashboard");

		// See if we need to worry about a few clickable items...
		if (dashboard.getClickViewId() >= 0) {
			setClickAction(dashboard.getClickViewId(), dashboard.getActionName());
		}
	}

	/**
	 * Sets up the dashboard animation.
	 *
	 * @param dashboard
	 *            This is the NEW dashboard, which should be shown.
	 * @param previousDashboard
	 *            This is the OLD dashboard, which is animated out.
	 * @param direction
	 *            This is the direction we're swiping!
	 */
	public void animateDashboardSwitch(DashboardWidget dashboard, DashboardWidget previousDashboard, SwipeDirection direction) {
		// Same clearing and null fallback as showDashboard, applied to both the new and old
		// dashboards.
		remoteViews.removeAllViews(R.id.widget_dashboardscontainer);
		if (dashboard == null) {
			dashboard = new ErrorModule();
		}
				if (previousDashboard == null) {
			previousDashboard = new ErrorModule();
		}

		if (direction == SwipeDirection.RIGHT) {
			// Both the old and new dashboards are added to the container, each wrapped in a
			// direction-specific animation layout; the old one goes first.
			RemoteViews prevAnimation = new RemoteViews(context.getPackageName(), R.layout.widgets_dashboardanim_rightpressed_prevdash);
					prevAnimation.addView(R.id.widget_dashboardanim_prevdash_container, previousDashboard.createRemoteViews(context, this));
					prevAnimation.setViewVisibility(R.id.widget_dashboardanim_prevdash_newdash, previousDashboard.isAvailable() ? View.VISIBLE : View.INVISIBLE);
			remoteViews.addView(R.id.widget_dashboardscontainer, prevAnimation);

			RemoteViews currentAnimation = new RemoteViews(context.getPackageName(), R.layout.widgets_dashboardanim_rightpressed_currdash);
			currentAnimation.addView(R.id.widget_dashboardanim_currdash_container, dashboard.createRemoteViews(context, this));
			currentAnimation.setViewVisibility(R.id.widget_dashboardanim_currdash_newdash, dashboard.isAvailable() ? View.VISIBLE : View.INVISIBLE);
			remoteViews.addView(R.id.widget_dashboardscontainer, currentAnimation);

		} else {
			RemoteViews currentAnimation = new RemoteViews(context.getPackageName(), R.layout.widgets_dashboardanim_leftpressed_prevdash);
					currentAnimation.addView(R.id.widget_dashboardanim_prevdash_container, previousDashboard.createRemoteViews(context, this));
					currentAnimation.setViewVisibility(R.id.widget_dashboardanim_prevdash_newdash, previousDashboard.isAvailable() ? View.VISIBLE : View.INVISIBLE);
			remoteViews.addView(R.id.widget_dashboardscontainer, currentAnimation);

			RemoteViews nextAnimation = new RemoteViews(context.getPackageName(), R.layout.widgets_dashboardanim_leftpressed_currdash);
			nextAnimation.addView(R.id.widget_dashboardanim_currdash_container, dashboard.createRemoteViews(context, this));
			nextAnimation.setViewVisibility(R.id.widget_dashboardanim_currdash_newdash, dashboard.isAvailable() ? View.VISIBLE : View.INVISIBLE);
			remoteViews.addView(R.id.widget_dashboardscontainer, nextAnimation);
		}
		// The new-dashboard badge stays hidden during a switch; each animated layout shows its own
		// badge instead.
		remoteViews.setViewVisibility(R.id.widget_newdashboardbadge, View.INVISIBLE);
		setClickAction(R.id.widget_dashboardscontainer, "dashboard");

		// See if we need to worry about a few clickable items...
		if (dashboard.getClickViewId() >= 0) {
			setClickAction(dashboard.getClickViewId(), dashboard.getActionName());
		}
	}

	public void notifyRefreshListener() {
		if (refreshListener != null) {
			// Lets the listener bind its views into the shared RemoteViews before it is pushed.
			refreshListener.bindSlots(context, remoteViews);
		}
	}

	public void updateSelfUpdateLayer() {
		if (SelfUpdateUtils.shouldShowSelfUpdate(context)) {
			remoteViews.setViewVisibility(R.id.widget_selfupdatelayer, View.VISIBLE);
			setClickAction(R.id.widget_selfupdatelayer, "selfupdate");
		} else {
			remoteViews.setViewVisibility(R.id.widget_selfupdatelayer, View.GONE);
		}
	}

	public void updateSurvey(PollManager pollManager) {
		// When no poll item exists but a survey does, the survey is opened directly instead of
		// shown in the widget.
		if (pollManager != null && pollManager.shouldShowPoll(getWidgetType())) {
			if (pollManager.hasPollItem()) {
				// The image is hidden before a new Uri is set on it, then shown again.
				hideSurveyImage();
				remoteViews.setImageViewUri(R.id.survey_image, pollManager.getPollItem().getIconUri(context));
				remoteViews.setViewVisibility(R.id.survey_image, View.VISIBLE);
				remoteViews.setTextViewText(R.id.survey_question, pollManager.getPollItem().getQuestion());
				remoteViews.setTextViewText(R.id.bt_no, pollManager.getPollItem().getNoLabel());
				remoteViews.setTextViewText(R.id.bt_yes, pollManager.getPollItem().getYesLabel());
				// If the poll is on, make sure this is on too.
				remoteViews.setViewVisibility(R.id.widget_survey_layout, View.VISIBLE);
				setClickAction(R.id.bt_no, "survey_no");
				setClickAction(R.id.bt_yes, "survey_yes");
				setClickAction(R.id.bt_close, "survey_close");
			} else if (pollManager.hasSurvey()) {
				Navigator.openSurvey(context, getWidgetType());
			}
		} else {
			remoteViews.setViewVisibility(R.id.widget_survey_layout, View.GONE);
		}
	}

	/**
	 * Hides the survey image.
	 */
	public void hideSurveyImage() {
		remoteViews.setViewVisibility(R.id.survey_image, View.GONE);
	}
}
