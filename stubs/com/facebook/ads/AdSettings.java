package com.facebook.ads;

import android.util.Log;

/** Stand-in for Facebook's ad settings, which are not rebuilt here; test devices are logged. */
public final class AdSettings
{
	public static void addTestDevice(String deviceHash) { Log.d("AdSettings", "test device " + deviceHash); }
}
