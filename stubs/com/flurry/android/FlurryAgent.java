package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Flurry analytics, which sends nothing from here: each session change and event is
 * logged under the tag "FlurryAgent" with its name and parameters.
 */
public final class FlurryAgent
{
	private static final String TAG = "FlurryAgent";

	public static void setLogEnabled(boolean enabled) {}

	public static void init(Context context, String apiKey) {}

	public static void onStartSession(Context context) { Log.i(TAG, "onStartSession"); }

	public static void onEndSession(Context context) { Log.i(TAG, "onEndSession"); }

	public static void logEvent(String eventName, Map<String, String> parameters) {
		Log.i(TAG, "logEvent " + eventName + " " + parameters);
	}
}
