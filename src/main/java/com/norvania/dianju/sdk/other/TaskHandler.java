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
		// Runs on the Looper of the thread that built the owner. Code 1 delivers updates and code
		// 2 delivers completions; other codes are ignored.
		super.handleMessage(msg);
		// 1: 更新消息, 2: 任务完成消息
		if (msg.what == 1) {
			Object[] objects = (Object[]) msg.obj;
			owner.onUpdate(objects);
		} else if (msg.what == 2) {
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
