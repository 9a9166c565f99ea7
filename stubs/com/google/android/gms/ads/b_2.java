package com.google.android.gms.ads;

/** Stand-in for the ad SDK's ad request; {@link #a} names the emulator as a test device. */
public class b_2 {
	public static final String a = "emulator";

	final java.util.List<String> testDevices;

	b_2(java.util.List<String> testDevices) {
		this.testDevices = testDevices;
	}
}
