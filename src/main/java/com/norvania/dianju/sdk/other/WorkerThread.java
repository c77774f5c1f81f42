package com.norvania.dianju.sdk.other;

/**
 * 后台线程
 * 
 */
public class WorkerThread extends Thread {

	private Task task;
	private Object[] args;
	/**
	 * 0 means waiting with no task, 1 means a task is assigned, 2 means cancelled. The listener
	 * also receives 10 after each run and 11 on exit.
	 */
	private int state;
	private long lastRunTime;
	private WorkerStateListener listener;
	private Object result;

	protected WorkerThread(WorkerStateListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		// 不断的尝试循环执行生命周期，状态2表示已取消
		while (this.state != 2) {
			if (this.task == null) {
				synchronized (this) {
					try {
						// Checked again under the lock, where startWith and cancel set the state, so a
						// task or cancel that came after the check above is not missed.
						if (this.task == null && this.state != 2) {
							this.state = 0;
							wait();// 挂起线程
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				continue;
			}

			Object result = this.task.execute(args);
			this.task.onComplete(result, this);
			this.lastRunTime = System.currentTimeMillis();
			listener.onStateChanged(this, 10);
		}
		this.listener.onStateChanged(this, 11);
	}

	public void notifyCancelled() {
		if (task != null)
			task.onCancel(getName());
	}

	public void cancel() {
		// Set under the lock before notify, so the loop sees 2 and exits.
		synchronized (this) {
			this.state = 2;
			notify();
		}
	}

	public void setResult(Object result) {
		this.result = result;
	}

	protected int getTaskState() {
		return this.state;
	}

	protected long getLastRunTime() {
		return this.lastRunTime;
	}

	public Task getTask() {
		return this.task;
	}

	protected void clearArgs() {
		this.args = null;
	}

	protected void startWith(Task task, Object... args) {
		this.task = task;
		this.args = args;

		// startWith(null) does not wake the thread; it parks at its next pass.
		if (task != null) {
			synchronized (this) {
				this.state = 1;
				notify();
			}
		}
	}
}
