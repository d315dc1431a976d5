/*
 * Saves and loads tile configuration with Java serialization under a fixed folder on external
 * storage. writeObject replaces the target file and makes it readable to all. readObject accepts
 * only DashboardTileData, String and their arrays, and returns a plain Object when the file is
 * missing or reading fails, so a caller's cast then throws.
 */
package com.brireria.settingseditor;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

public class IOManager {
	public static String TILES_TO_ADD = "tilesToAdd.tiledataarr";
	public static String TILES_TO_EDIT = "tilesToEdit.tiledataarr";
	public static String TILES_TO_REMOVE = "tilesToRemove.strarr";
	/**
	 * Ends with a slash because file names are appended directly.
	 */
	public static String FILEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/data/com.brireria.settingseditor/";

	public static void writeObject(Object obj, String filePath, String name) {
		try {
			System.out.println("Writing to " + filePath + name);
			File file = new File(filePath + name);
			file.getParentFile().mkdirs();
			// A .nomedia file is created in the folder on every write if absent.
			if (!new File(filePath + ".nomedia").exists())
				new File(filePath + ".nomedia").createNewFile();
			// The old file is deleted and recreated; setReadable(true, false) grants read access
			// to all users, not only the owner.
			if (file.exists())
				file.delete();
			if (file.createNewFile()) {
				file.setReadable(true, false);
				FileOutputStream fos = new FileOutputStream(file);

				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(obj);
				oos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static Object readObject(String filePath, String name) {
		Object o;
		try {
			File file = new File(filePath + name);
			// A missing file yields a plain Object rather than null.
			if (!file.exists())
				o = new Object();
			else {
				try (FileInputStream fis = new FileInputStream(file);
				ObjectInputStream ois = new ObjectInputStream(fis) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						String n = desc.getName();
						// Any other class in the stream throws InvalidClassException, which the
						// IOException handler below turns into a plain Object.
						if (!n.equals(DashboardTileData.class.getName())
								&& !n.equals(DashboardTileData[].class.getName())
								&& !n.equals(String.class.getName())
								&& !n.equals(String[].class.getName()))
							throw new InvalidClassException(n, "Unexpected class in stored data");
						return super.resolveClass(desc);
					}
				}) {
					o = ois.readObject();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			o = new Object();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			o = new Object();
		}
		return o;
	}
}
