/*
 * Thread subclass whose constructors only pass their arguments on to Thread, adding a public
 * isStart flag for callers to track a thread's state themselves; nothing in this class reads or
 * sets it.
 */
package cn.com.welterix.util;

/**
 * 扩展的线程类，方便进行控制
 */
public class TextThread extends Thread {

	public boolean isStart = false;

	public TextThread() {
		super();
	}

	public TextThread(Runnable runnable) {
		super(runnable);
	}

	public TextThread(Runnable runnable, String threadName) {
		super(runnable, threadName);
	}

	public TextThread(String threadName) {
		super(threadName);
	}

	public TextThread(ThreadGroup group, Runnable runnable) {
		super(group, runnable);
	}

	public TextThread(ThreadGroup group, Runnable runnable, String threadName) {
		super(group, runnable, threadName);
	}

	public TextThread(ThreadGroup group, Runnable runnable, String threadName,
			long stackSize) {
		super(group, runnable, threadName, stackSize);
	}

	public TextThread(ThreadGroup group, String threadName) {
		super(group, threadName);
	}
}
