/*
 * Static helpers that read facts from a Context: the telephony device ID and this app's version
 * name.
 */
package com.bridatec.karate_tdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

public class PacketUtility {
	public static String getImei(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getDeviceId();
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns an empty string rather than null when the package lookup fails.
			return "";
		}
	}
}
