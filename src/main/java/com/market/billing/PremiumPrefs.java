/*
 * Stores the premium flag under one fixed key shared by writer and reader, and reads false when
 * nothing is stored.
 */
package com.market.billing;

import android.content.Context;

public class PremiumPrefs {
	  public static void setPremium(Context context, boolean isPremium) {
	    PrefsUtil.setBoolean(context, "permium", isPremium);
	  }

	  public static boolean isPremium(Context context) {
	    return PrefsUtil.getBoolean2(context, "permium", false);
	  }
}
