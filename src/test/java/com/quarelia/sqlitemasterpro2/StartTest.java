/*
 * Starts the main screen and checks its four tabs in order. If the "screenshot" system property
 * names a file, it draws the window's decor view into an ARGB_8888 bitmap and writes it there as a
 * PNG. NATIVE graphics mode makes the drawing produce real pixels.
 */
package com.quarelia.sqlitemasterpro2;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/** The launcher starts on its tabs; with -Dscreenshot=FILE it also writes the screen as a PNG (the README's start command). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	@Test
	public void mainScreenShowsItsTabs() throws Exception {
		SQLiteMaster act = Robolectric.buildActivity(SQLiteMaster.class).setup().get();
		ShadowLooper.idleMainLooper();
		TabLayout tabs = act.findViewById(R.id.tab_layout);
		assertEquals(4, tabs.getTabCount());
		String[] names = {"STORAGE", "RECENT", "APPS", "SCHEDULES"};
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i], tabs.getTabAt(i).getText().toString());

		String png = System.getProperty("screenshot");
		// Without the property, or with it empty, only the tabs are checked.
		if (png != null && !png.isEmpty()) {
			View root = act.getWindow().getDecorView();
			// The bitmap takes the decor view's size as laid out during setup.
			Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new android.graphics.Canvas(b));
			try (FileOutputStream out = new FileOutputStream(png)) {
				// PNG is lossless, so the quality value of 100 has no effect.
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screen: " + new java.io.File(png).getAbsolutePath());
		}
	}
}
