/*
 * Keeps the app's screens in list order, together with an id index, inside a lazily created
 * singleton. The constructor reads screens.csv from the session base directory through
 * ScreenInfo.parse. It then appends each default screen whose id was not in the file, so saved
 * order and edits take priority and newly added defaults go at the end. Elements are addressed by
 * keys of the form prefix_id_index. setElement changes one and rewrites the whole file through
 * save, while moveUp, moveDown and remove change only memory.
 */
package app.screen;

import android.util.Log;

import config.AppConfig;
import app.license.DistanceFormat;
import app.session.SessionController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class ScreenRegistry {

	/**
	 * screens and screensById hold the same objects; add and remove keep the two in step.
	 */
	LinkedList<ScreenInfo> screens;
	HashMap<String, ScreenInfo> screensById;
	private static ScreenRegistry instance;

	/**
	 * Creates the base directory if it is missing, so that save can open the file inside it.
	 */
	final String screensFilePath() {
		String baseDir = SessionController.getInstance().getBaseDir();
		File dir = new File(baseDir);
		if(!dir.exists()) {
			dir.mkdirs();
		}

		return baseDir + File.separatorChar + "screens.csv";
	}

	/**
	 * For example, "infoButtonUsc_recorder_3" sets slot 3 of the recorder screen. A key without
	 * exactly three parts or with an unknown id changes nothing and saves nothing. An index
	 * outside 0–17 changes nothing but still triggers save, and a non-numeric index throws
	 * NumberFormatException.
	 */
	public final void setElement(String key, String value) {

		String[] parts = key.split("_");
		if(parts.length != 3) {
			return;
		}

		ScreenInfo info = find(parts[1]);
		if(info == null) {
			return;
		}

		int elementIdx = Integer.parseInt(parts[2]);
		if(elementIdx >= 0 && elementIdx < info.elements.length) {
			info.elements[elementIdx] = value;
		}

		save();
	}

	public static ScreenRegistry getInstance() {
		if(instance == null) {
			instance = new ScreenRegistry();
		}

		return instance;
	}

	private ScreenRegistry() {

		this.screens = new LinkedList<>();
		this.screensById = new HashMap<>();

		// load the saved screens

		final String path = this.screensFilePath();
		if(DistanceFormat.fileExists(path)) {

			FileInputStream stream;
			IOException e;
			try {
				stream = new FileInputStream(path);
				LineNumberReader reader = new LineNumberReader(new InputStreamReader(stream));

				// parse returns null for malformed lines, and those are skipped. If an id appears
				// twice, the first line wins, because add ignores repeats.
				while(true) {
					String line = reader.readLine();
					if(line == null) {
						reader.close();
						stream.close();
						break;
					}

					ScreenInfo info = ScreenInfo.parse(line);
					if(info != null) {
						this.add(info);
					}
				}
				this.screens.size();
			} catch(FileNotFoundException readError) {
				e = readError;
				Log.e(AppConfig.appName, "Cannot read screens file.", e);
			} catch(IOException readError) {
				e = readError;
				Log.e(AppConfig.appName, "Cannot read screens file.", e);
			}
		}

		// add the default screens that are not saved yet

		List defaults = ScreenJson.defaultScreens();
		Iterator iterator = defaults.iterator();

		// The inner loop skips defaults whose id is already known, and the constructor returns
		// once the list runs out.
		while(true) {
			ScreenInfo info;
			boolean known;
			do {
				if(!iterator.hasNext()) {
					return;
				}

				info = (ScreenInfo)iterator.next();
				String id = info.id;
				known = this.screensById.get(id) != null;
			} while(known);

			this.add(info);
		}
	}

	/**
	 * A screen whose id already exists is ignored, and the first one is kept.
	 */
	public final void add(ScreenInfo screenInfo) {
		if (this.screensById.containsKey(screenInfo.id)) return;
		screens.add(screenInfo);
		screensById.put(screenInfo.id, screenInfo);
	}

	public final int countVisible() {
		int count = 0;
		Iterator iterator = this.screens.iterator();

		while(iterator.hasNext()) {
			Object next = iterator.next();
			if(((ScreenInfo)next).visible) {
				++count;
			}
		}

		return count;
	}

	public final void remove(final String id) {
		ScreenInfo info = find(id);
		if (info != null) {
			screens.remove(info);
			screensById.remove(id);
		}
	}

	public final ScreenInfo find(final String key) {
		return screensById.get(key);
	}

	public final String getElement(String key) {

		String[] parts = key.split("_");
		if(parts.length != 3) {
			return null;
		}

		ScreenInfo info = this.find(parts[1]);
		if(info == null) {
			return null;
		}

		int elementIdx = Integer.parseInt(parts[2]);
		String result = null;
		if(elementIdx >= 0 && elementIdx < info.elements.length) {
			result = info.elements[elementIdx];
		}

		return result;
	}

	public final List getScreens() {
		return screens;
	}

	/**
	 * Matches by identity. The loop stops before the last index, so the last screen does not move;
	 * moveUp likewise starts at index 1, so the first stays put. Neither method saves, so call
	 * save afterwards to keep the new order.
	 */
	public final void moveDown(String id) {
		ScreenInfo screenInfo = screensById.get(id);
		if (screenInfo == null) {
			return;
		}

		for (int i = 0; i < (screens.size() - 1); i++) {
			ScreenInfo currentScreen = screens.get(i);
			if (currentScreen == screenInfo) {
				screens.remove(i);
				screens.add(i + 1, currentScreen);
				return;
			}
		}
	}

	public final void moveUp(String id) {
		ScreenInfo screenInfo = screensById.get(id);
		if (screenInfo == null) {
			return;
		}

		for (int i = 1; i < screens.size(); i++) {
			ScreenInfo currentScreen = screens.get(i);
			if (currentScreen == screenInfo) {
				screens.remove(i);
				screens.add(i - 1, currentScreen);
				return;
			}
		}
	}

	/**
	 * Overwrites screens.csv with one serialize line per screen, in list order, each ending in
	 * '\n'. Write failures are only logged.
	 */
	public final void save() {

		final String path = this.screensFilePath();
		FileOutputStream fileOut;
		IOException exception;

		try {
			fileOut = new FileOutputStream(path);
			PrintWriter writer = new PrintWriter(fileOut);

			ScreenInfo screenInfo;
			StringBuilder stringBuilder;
			for(Iterator i = screens.iterator(); i.hasNext(); writer.write(stringBuilder.append('\n').toString())) {
				screenInfo = (ScreenInfo)i.next();
				stringBuilder = new StringBuilder();
				stringBuilder.append(screenInfo.serialize());
			}

			writer.close();
			fileOut.close();
		} catch(FileNotFoundException writeError) {
			exception = writeError;
			Log.e(AppConfig.appName, "Cannot write screens file.", exception);
			return;
		} catch(IOException writeError) {
			exception = writeError;
			Log.e(AppConfig.appName, "Cannot write screens file.", exception);
			return;
		}

	}

}
