/*
 * Writes lists with IOManager into a folder under external storage and reads them back; writing
 * also leaves a .nomedia file in that folder. The second test expects readObject to return a bare
 * Object both for a file that was never written and for one holding a type other than the expected
 * lists.
 */
package com.brireria.settingseditor;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// The configuration saved and loaded.
@RunWith(RobolectricTestRunner.class)
public class IOManagerTest {
	/**
	 * The trailing slash matters because IOManager's file names are appended to this string
	 * directly.
	 */
	String dir = Environment.getExternalStorageDirectory() + "/data/settingseditor/";

	@Test
	public void writesFoldersAndReadsListsBack() {
		IOManager.writeObject(new DashboardTileData[]{new DashboardTileData("Notes", "com.example.notes", "", "", "Extras")},
				dir, IOManager.TILES_TO_ADD);
		IOManager.writeObject(new String[]{"Wi-Fi"}, dir, IOManager.TILES_TO_REMOVE);
		assertTrue(new File(dir + ".nomedia").exists());
		DashboardTileData tile = ((DashboardTileData[]) IOManager.readObject(dir, IOManager.TILES_TO_ADD))[0];
		// Three fields are joined with spaces so that one assertion checks them all; the empty
		// fragment and icon are not checked.
		assertEquals("Notes com.example.notes Extras", tile.title + " " + tile.intentPkg + " " + tile.category);
		assertArrayEquals(new String[]{"Wi-Fi"}, (String[]) IOManager.readObject(dir, IOManager.TILES_TO_REMOVE));
	}

	@Test
	public void readsMissingOrForeignFileAsPlainObject() {
		// Nothing in this test has written TILES_TO_EDIT yet.
		assertEquals(Object.class, IOManager.readObject(dir, IOManager.TILES_TO_EDIT).getClass());
		// A Date serializes but is not one of the list types, and the assertion expects it to read
		// back as a plain Object too.
		IOManager.writeObject(new java.util.Date(), dir, IOManager.TILES_TO_EDIT);
		assertEquals(Object.class, IOManager.readObject(dir, IOManager.TILES_TO_EDIT).getClass());
	}
}
