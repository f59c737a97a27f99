package com.google.android.gms.ads;

/** Stand-in for AdMob's ad request, which is not rebuilt here; nothing is requested. */
public final class AdRequest
{
	public static final class Builder
	{
		public Builder addTestDevice(String deviceId) { return this; }

		public AdRequest build() { return new AdRequest(); }
	}
}
