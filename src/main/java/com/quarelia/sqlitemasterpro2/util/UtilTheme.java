package com.quarelia.sqlitemasterpro2.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quarelia.sqlitemasterpro2.R;

/**
 * Applies the theme saved under "theme" (a style name such as CustomActionBarThemeRED);
 * call after super.onCreate and before setContentView.
 */
public class UtilTheme {

	public static void setCurrentTheme(Activity a) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
		String name = prefs.getString("theme", "");
		int style = 0;
		if (!name.equals(""))
			style = a.getResources().getIdentifier(name, "style", a.getPackageName());
		if (style == 0)
			style = R.style.CustomActionBarTheme;
		a.setTheme(style);
	}
}
