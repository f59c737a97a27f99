package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the maker's ad and CMS library; it has no ad network or CMS server here. With
 * cross promotion on, it serves its own house ad, a placeholder that closes at once, for any
 * action id; with it off, no ad is ready. Remote options are empty.
 */
public final class CMSMain
{
	/** The library's own action id for the start interstitial. */
	public static final String START_ACTION_ID = "100";
	private static final String TAG = "CMSMain";

	private static boolean houseAds;
	private static boolean started;
	private static CMSMainInterface listener;

	public interface CMSMainInterface
	{
		void optionsReady();
		void takeoverADdisplayedForActionID(String actionID);
		void takeoverADhiddenForActionID(String actionID);
		void nativeAvaiableForActionID(String actionID);
		void nativeUnavaiableForActionID(String actionID);
		void bannerAvaiableForActionID(String actionID);
		void bannerUnavaibleForActionID(String actionID);
		void startInterstitialAvaiableForActionID(String actionID);
		void startInterstitialUnavaiableForActionID(String actionID);
		void videoRewardedForActionID(String actionID);
		void videoRewardedAvaiableForActionID(String actionID);
		void videoRewardedUnavaiableForActionID(String actionID);
	}

	public static void startCMS(boolean fromServer, boolean crossPromotion) {
		houseAds = crossPromotion;
		started = true;
	}

	public static void resume(Activity activity, CMSMainInterface cmsListener) {
		listener = cmsListener;
		if (!started) return;
		started = false;
		listener.optionsReady();
		if (houseAds)
			listener.startInterstitialAvaiableForActionID(START_ACTION_ID);
		else
			listener.startInterstitialUnavaiableForActionID(START_ACTION_ID);
	}

	public static void pause(Activity activity) {}

	public static void loadingStarted() {}

	public static void loadingHidden() {}

	public static boolean isADreadyForActionID(Activity activity, String actionID) { return houseAds; }

	public static ViewGroup bannerViewForActionID(Activity activity, String actionID) {
		if (!houseAds) return null;
		Log.i(TAG, "banner for action id " + actionID);
		FrameLayout banner = new FrameLayout(activity);
		banner.setBackgroundColor(Color.rgb(30, 110, 220));
		banner.setMinimumWidth(320);
		banner.setMinimumHeight(50);
		return banner;
	}

	public static boolean showStartInterstitialForActionID(Activity activity, String actionID) {
		return showInterstitialForActionID(activity, actionID);
	}

	public static boolean showInterstitialForActionID(Activity activity, String actionID) {
		if (!houseAds) return false;
		Log.i(TAG, "interstitial for action id " + actionID);
		listener.takeoverADdisplayedForActionID(actionID);
		listener.takeoverADhiddenForActionID(actionID);
		return true;
	}

	public static boolean showVideoRewardlForActionID(Activity activity, String actionID) {
		if (!houseAds) return false;
		Log.i(TAG, "rewarded video for action id " + actionID);
		listener.videoRewardedForActionID(actionID);
		return true;
	}

	public static String valueOfFieldForOptionID(Activity activity, String optionID, String fieldID) { return ""; }
}
