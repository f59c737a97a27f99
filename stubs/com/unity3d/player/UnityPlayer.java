package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity engine's player view, which is not rebuilt here. It is an empty view;
 * messages meant for Unity's scripts are logged under the tag "UnitySendMessage" instead of being
 * delivered.
 */
public class UnityPlayer extends FrameLayout
{
	public static Activity currentActivity;

	public UnityPlayer(Activity activity) {
		super(activity);
		currentActivity = activity;
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("UnitySendMessage", gameObject + "." + method + "(\"" + message + "\")");
	}

	/** The engine takes every key and motion event. */
	public boolean injectEvent(InputEvent event) { return true; }

	public void quit() {}

	public void pause() {}

	public void resume() {}

	public void configurationChanged(Configuration newConfig) {}

	public void windowFocusChanged(boolean hasFocus) {}
}
