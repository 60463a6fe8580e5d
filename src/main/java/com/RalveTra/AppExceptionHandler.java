/*
 * Process-wide crash logger. init makes the singleton the default uncaught-exception handler and
 * keeps the previous handler. On a crash it logs the stack trace, appends a timestamped entry to
 * crash.log in the app's files directory, and then passes the exception on to that previous
 * handler.
 */
package com.RalveTra;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// 全局异常捕获：记录崩溃信息到 crash.log，再交给原来的处理器
public class AppExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final AppExceptionHandler instance = new AppExceptionHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;

	private AppExceptionHandler() {
	}

	public static AppExceptionHandler getInstance() {
		return instance;
	}

	public void init() {
		// The check keeps a second init from storing this handler as its own predecessor, which
		// would make uncaughtException call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("AppExceptionHandler", "Crash in " + thread.getName(), ex);
		File file = new File(SysApplication.getInstance().getFilesDir(), "crash.log");
		// FileWriter's second argument, true, opens the file in append mode, so earlier crash
		// entries are kept.
		try (PrintWriter writer = new PrintWriter(new FileWriter(file, true))) {
			writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())
					+ " " + thread.getName());
			ex.printStackTrace(writer);
		} catch (Exception e) {
			Log.e("AppExceptionHandler", "crash.log not written", e);
		}
		// Passing the exception on lets the platform's previous handler carry out its usual crash
		// handling. Without this, the process would not end in the usual way.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
