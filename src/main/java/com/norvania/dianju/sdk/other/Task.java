package com.norvania.dianju.sdk.other;

/**
 * 线程调用接口
 * 
 */
public interface Task {
	/**
	 * 启动后台任务执行
	 */
	public abstract Object execute(Object... objects);

	/**
	 * Called on the worker thread right after execute, with its result.
	 */
	public abstract void onComplete(Object result, WorkerThread worker);

	/**
	 * Called through WorkerThread.notifyCancelled with the thread's name.
	 */
	public abstract void onCancel(String name);
}
