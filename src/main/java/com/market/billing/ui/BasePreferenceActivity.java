package com.market.billing.ui;

import android.preference.PreferenceActivity;

/**
 * Base of the settings screen.
 */
public class BasePreferenceActivity extends PreferenceActivity {
}
