// Small working replacement for the LogCook logging library: when open and saving, initialize()
// copies this process's log lines (from logcat) into the file it is given. When logcat can't be
// read (as off a device), or the path can't be written, it logs why and the app carries on.
package com.github.whieenz.LogCook;

import android.os.Process;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;

public class LogCook {
	private static final String TAG = "LogCook";
	private static final LogCook instance = new LogCook();
	private String logPath;
	private String logName;
	private boolean open;
	private boolean save;
	private Thread saver;

	public static LogCook getInstance() {
		return instance;
	}

	public LogCook setLogPath(String logPath) {
		this.logPath = logPath;
		return this;
	}

	public LogCook setLogName(String logName) {
		this.logName = logName;
		return this;
	}

	public LogCook isOpen(boolean open) {
		this.open = open;
		return this;
	}

	public LogCook isSave(boolean save) {
		this.save = save;
		return this;
	}

	public void initialize() {
		if (!open || !save || saver != null) {
			return;
		}
		final java.lang.Process logcat;
		final Writer writer;
		try {
			logcat = Runtime.getRuntime().exec(new String[] { "logcat", "-v", "time",
					"--pid=" + Process.myPid() });
		} catch (IOException e) {
			Log.w(TAG, "logcat not readable", e);
			return;
		}
		try {
			File dir = new File(logPath);
			dir.mkdirs();
			writer = new FileWriter(new File(dir, logName), true);
		} catch (IOException e) {
			Log.w(TAG, "log file not writable: " + logPath + logName);
			logcat.destroy();
			return;
		}
		saver = new Thread(new Runnable() {
			@Override
			public void run() {
				try (BufferedReader reader = new BufferedReader(
						new InputStreamReader(logcat.getInputStream()))) {
					String line;
					while ((line = reader.readLine()) != null) {
						writer.write(line + "\n");
						writer.flush();
					}
				} catch (IOException e) {
					Log.w(TAG, "log saving stopped", e);
				} finally {
					close(writer);
				}
			}
		}, TAG);
		saver.setDaemon(true);
		saver.start();
	}

	private static void close(Writer writer) {
		try {
			writer.close();
		} catch (IOException ignored) {
		}
	}
}
