/*
 * Records crashes: a process-wide singleton installs itself as the default uncaught-exception
 * handler and remembers the handler it replaced. On a crash it appends a timestamp, the thread
 * name and the stack trace to crash.log in the WLog store directory, then hands the exception on
 * to the remembered handler.
 */
package com.seldaro.common;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.utils.WLog;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常记录：把崩溃堆栈追加写到日志目录下的 crash.log，再交给原来的处理器
 */
public class UncaughtExceptionLoger implements Thread.UncaughtExceptionHandler {

	private static final UncaughtExceptionLoger mInstance = new UncaughtExceptionLoger();

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private UncaughtExceptionLoger() {
	}

	public static UncaughtExceptionLoger getInstance() {
		return mInstance;
	}

	/**
	 * 重复调用只登记一次
	 */
	public void init() {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Without this check a second init would save this object as its own previous handler, and
		// forwarding would then recurse forever.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		PrintWriter pw = null;
		try {
			File file = new File(WLog.getStorePath(AppEngine.getInstance().getContext()), "crash.log");
			// Opened in append mode, so earlier crashes stay in the file.
			pw = new PrintWriter(new FileWriter(file, true));
			pw.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())
					+ " thread:" + thread.getName());
			ex.printStackTrace(pw);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
		// The writer is closed before forwarding because the previous handler usually ends the
		// process. If there was no previous handler, nothing else runs after logging.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
