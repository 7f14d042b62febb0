package com.runner.org.util.stepcounter;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * Holder of the step counter's preferences ("setp_shared_preferences"), which the sport screen
 * opens and keeps here.
 */
public class SettingsActivity extends Activity {

	public static SharedPreferences sharedPreferences;
}
