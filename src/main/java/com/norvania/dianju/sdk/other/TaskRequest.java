/*
 * Adapter run by a scheduler worker. execute delegates to owner.runTask. onComplete stores the
 * result, removes the worker from the owner's queue, posts finishMessage to the owner's handler,
 * and then starts the next waiting request.
 */
package com.norvania.dianju.sdk.other;

import android.os.Message;

class TaskRequest extends TaskAdapter {
	/**
	 * Never changes here, so TaskHandler reports every result through onResult.
	 */
	private boolean completed = true;
	private Object result;
	
	final BackgroundTask owner;
	DelayedTask callback;
	boolean repeatable;
	String tag;	
	Object[] args;
	
	public boolean isCompleted() {
		return completed;
	}
	
	TaskRequest(BackgroundTask owner) {
		this.owner = owner;
	}
	
	public Object getResult() {
		return result;
	}
	
	public String getTag() {
		return tag;
	}
	
	public Object[] getArgs() {
		return args;
	}
	
	@Override
	public Object execute(Object... args) {
		return owner.runTask(args);
	}
	
	@Override
	public void onCancel(String tag) {
		super.onCancel(tag);
		owner.onTaskCancelled(tag);
	}
	
	@Override
	public void onComplete(Object result, WorkerThread thread) {
		this.result = result;	
		// Removed before dispatchNext runs, so the freed slot counts when the waiting request is
		// checked against maxTasks.
		synchronized (owner.runningLock) {
			owner.taskQueue.remove(thread);
		}
		
		Message msg = owner.handler.obtainMessage();
		msg.what = owner.finishMessage; // 任务完成消息
		msg.obj = this;
		msg.sendToTarget();
		
		owner.dispatchNext(this);
	}
}
