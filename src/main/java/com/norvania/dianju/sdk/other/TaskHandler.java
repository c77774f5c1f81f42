package com.norvania.dianju.sdk.other;

import android.os.Handler;
import android.os.Message;

class TaskHandler extends Handler {
	final BackgroundTask owner;
	
	TaskHandler(BackgroundTask owner) {
		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// Runs on the Looper of the thread that built the owner. Other codes are ignored.
		super.handleMessage(msg);
		if (msg.what == owner.updateMessage) {
			Object[] objects = (Object[]) msg.obj;
			owner.onUpdate(objects);
		} else if (msg.what == owner.finishMessage) {
			TaskRequest taskRequest = (TaskRequest) msg.obj;
			if (taskRequest.isCompleted()) {
				owner.onResult(taskRequest.getResult(), taskRequest.getTag());	
			}
			
			if (taskRequest.callback != null) {
				// Delayed tasks retry only after their result is delivered.
				taskRequest.callback.retry();
			}
		}
	}
}
