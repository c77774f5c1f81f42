/*
 * A Runnable posted to the owner's handler that starts its tagged task when it fires. After each
 * result, retry either re-posts it or removes it from the owner. maxRetries is never assigned
 * here, so it stays 0: the first retry makes retryCount 1, which is not below 0, and the task is
 * removed.
 */
package com.norvania.dianju.sdk.other;

class DelayedTask implements Runnable {
	String tag;
	int delay;
	final BackgroundTask owner;
	private Object[] args;
	private boolean cancelled;
	
	private int retryCount;
	private int maxRetries;
	private boolean finished;
	
	public DelayedTask(BackgroundTask owner, String tag, Object... args) {
		this.owner = owner;
		this.tag = tag;
		this.args = args;
	}
	
	public void setDelay(int delay) {
		this.delay = delay;
	}
	
	public void cancel() {
		// Stops later retries and drops any pending post.
		finished = true;
		owner.removeDelayed(this);
	}

	@Override
	public void run() {
		owner.startWithDelay(tag, this, args);
	}
	
	public void retry() {
		if (cancelled || finished) {
			return;
		}
		
		retryCount++;
		if (retryCount < maxRetries) {
			owner.handler.postDelayed(this, delay);
		} else {
			owner.removeDelayed(this);
		}			
	}
}
