package com.google.android.gms.ads;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for AdMob's ad request, which is not rebuilt here; it only keeps the test devices. */
public final class AdRequest
{
	private final Set<String> testDevices;

	private AdRequest(Set<String> testDevices) { this.testDevices = testDevices; }

	public static final class Builder
	{
		private final Set<String> testDevices = new HashSet<String>();

		public Builder addTestDevice(String deviceId) {
			testDevices.add(deviceId);
			return this;
		}

		public AdRequest build() { return new AdRequest(testDevices); }
	}
}
