/*
 * Builds row 0 of each list adapter under Robolectric, with a new FrameLayout as parent, and
 * checks what the row's title, text and icon views show. The tile adapter gets one saved tile
 * whose icon file is written first. The app adapter gets the launcher activities that the package
 * manager returns once one has been registered.
 */
package com.brireria.settingseditor;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

// The list rows of both adapters.
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
	/**
	 * The Robolectric application; both adapters and their rows are inflated on it.
	 */
	Context c = RuntimeEnvironment.getApplication();

	String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void tileRowShowsTitleAndEachNonEmptyLine() throws Exception {
		View row = new DashboardTileDataAdapter(c, Arrays.asList(new DashboardTileData("Notes", "com.example.notes", "",
				SettingsExample.saveIcon(), "Extras"))).getView(0, null, new FrameLayout(c));
		assertEquals("Notes", text(row, R.id.listViewTitle));
		// The category line comes first, then the package, and the empty fragment string adds no
		// line, so two lines are joined by one newline.
		assertEquals("Extras\ncom.example.notes", text(row, R.id.listViewText));
		assertNotNull(((ImageView) row.findViewById(R.id.listViewIcon)).getDrawable());
	}

	@Test
	public void appRowShowsLabelAndIcon() throws Exception {
		// Registering a launcher activity first gives the query below a row 0 to show.
		SettingsExample.installLauncherApp("com.example.notes", "Notes");
		View row = new ResolveInfoAdapter(c, c.getPackageManager().queryIntentActivities(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)).getView(0, null, new FrameLayout(c));
		assertEquals("Notes", text(row, R.id.adapterTitle));
		assertNotNull(((ImageView) row.findViewById(R.id.adapterIcon)).getDrawable());
	}
}
