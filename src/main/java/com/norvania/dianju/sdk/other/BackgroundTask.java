/*
 * Runs tagged tasks on worker threads taken from the shared TaskScheduler. While the workers in
 * taskQueue reach maxTasks, further requests are held in waitingList. When a worker completes,
 * TaskRequest.onComplete calls dispatchNext, which replays the oldest waiting request. Delayed
 * tasks are posted to the handler and tracked in delayedQueue until they are cancelled or removed.
 * Results and sendMessage updates travel through TaskHandler to onResult and onUpdate on the
 * handler's thread.
 */
package com.norvania.dianju.sdk.other;

import android.os.Handler;
import android.os.Message;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class BackgroundTask implements WorkerFinishListener {
	/**
	 * Message codes that TaskHandler checks: updateMessage leads to onUpdate and finishMessage
	 * leads to onResult.
	 */
	final int updateMessage = 1;
	final int finishMessage = 2;
	/**
	 * When true, requests over the limit wait in waitingList. When false, they are not kept, and
	 * dispatchNext calls onProgress instead.
	 */
	private boolean queueWaiting = true;
	private String waitingLock = "";
	private String postLock = "";
	String runningLock = "";
	
	Handler handler; 
	ConcurrentLinkedQueue<WorkerThread> taskQueue;
	private LinkedList<TaskRequest> waitingList;
	private ConcurrentLinkedQueue<DelayedTask> delayedQueue;
	
	/**
	 * The default of Integer.MAX_VALUE means requests never wait.
	 */
	private int maxTasks;
	
	public BackgroundTask() {
		this(Integer.MAX_VALUE);
	}
	
	public BackgroundTask(int maxTasks) {
		this.maxTasks = maxTasks;
		// These per-instance strings are lock objects: waitingLock guards waitingList, postLock
		// guards delayedQueue, runningLock guards taskQueue removal and cancellation.
		waitingLock = hashCode() + "WAITING";
		postLock = hashCode() + "_POST";
		runningLock = hashCode() + "_RUNNING";
		
		// Handler's no-argument constructor needs a Looper, so the instance must be built on a
		// thread that has one.
		handler = new TaskHandler(this);
		taskQueue = new ConcurrentLinkedQueue<WorkerThread>();
		waitingList = new LinkedList<TaskRequest>();
		delayedQueue = new ConcurrentLinkedQueue<DelayedTask>();
	}
	
	public synchronized boolean isTaskPending(String tag) {
		// A tag counts as pending if it is running here or in the scheduler, posted with a delay,
		// or waiting.
		if (findTask(tag) != null || TaskScheduler.getInstance().findTask(tag) != null) {
			return true;
		}
		
		if (findDelayed(tag) != null) {
			return true;
		}
		
		if (isWaiting(tag)) {
			return true;
		}
		
		return false;
	}
	
	public synchronized boolean deliverResult(String tag, Object result) {
		WorkerThread worker = findTask(tag);
		// Only a running worker can take a result. Waiting or delayed tags return false.
		if (worker != null) {
			worker.setResult(result);
			return true;
		}
		
		return false;
	}
	
	public boolean isWaiting(String tag) {
		synchronized (waitingLock) {
			// Tags in waitingList are never null, because startTaskInternal names unnamed
			// requests.
			if (tag == null) {
				return false;
			}
			
			for (TaskRequest r : waitingList) {
				if (r.getTag() != null && r.getTag().equals(tag)) {
					return true;
				}
			}
			
			return false;
		}
	}
	
	// 指定任务的名字，repeatable 是否重复执行
	public String startNamedTask(String tag, boolean repeatable, Object... args) {
		// A null tag gets a generated name, and that name is returned so the caller can cancel or
		// query it.
		return startTaskInternal(tag, repeatable, null, args);
	}
	
	public String startTask(String tag, Object... args) {
		// Repeatable, so the same tag can run more than once at a time.
		return startNamedTask(tag, true, args);
	}
	
	private void addDelayed(DelayedTask task) {
		synchronized (postLock) {
			delayedQueue.add(task);
		}
	}
	
	void removeDelayed(DelayedTask task) {
		synchronized (postLock) {
			// Removing the callback stops a post that has not fired yet.
			handler.removeCallbacks(task);
			delayedQueue.remove(task);
		}
	}
	
	private void cancelDelayed() {
		synchronized (postLock) {
			for (DelayedTask task : delayedQueue) {
				task.cancel();
			}
		}
	}
	
	private DelayedTask findDelayed(String tag) {
		synchronized (postLock) {
			for (DelayedTask task : delayedQueue) {
				if (task.tag.equals(tag)) {
					return task;
				}
			}
		}
		
		return null;
	}
	
	public void postDelayedTask(int delayMillis, String tag, Object... args) {
		// When the delay ends, DelayedTask.run starts the task through startWithDelay.
		DelayedTask task = new DelayedTask(this, tag, args);
		task.setDelay(delayMillis);
		handler.postDelayed(task, delayMillis);
		addDelayed(task);
	}
	
	/**
	 * Can be called from runTask on a worker thread. The objects reach onUpdate on the handler's
	 * thread.
	 */
	public final void sendMessage(Object... objects) {
		Message msg = handler.obtainMessage();
		msg.what = updateMessage;
		msg.obj = objects;
		msg.sendToTarget();
	}
	
	// 取消指定任务队列
	public void cancelTasks(String... names) {
		synchronized (runningLock) {
			for (String name : names) {
				WorkerThread task = findTask(name);
				if (task != null) {
					task.notifyCancelled();
				}
				
				// Takes postLock while runningLock is held.
				DelayedTask t = findDelayed(name);
				if (t != null) {
					t.cancel();
				}
			}
		}
	}
	
	// 取消所有任务队列
	public void cancelAll() {
		synchronized (runningLock) {
			for (WorkerThread task : taskQueue) {
				task.notifyCancelled();
			}
		}
		
		cancelDelayed();
	}
	
	public void removeWaiting(String tag) {
		synchronized (waitingLock) {
			for (TaskRequest r : waitingList) {
				// The loop stops right after the remove, because continuing to iterate the
				// LinkedList would throw ConcurrentModificationException.
				if (r.tag.equals(tag)) {
					TaskScheduler.getInstance().cancel(r.getTag());
					waitingList.remove(r);
					break;
				}
			}
		}
	}
	
	public void clearWaiting() {
		synchronized (waitingLock) {
			for (TaskRequest task : waitingList) {
				TaskScheduler.getInstance().cancel(task.getTag());
			}
			
			waitingList.clear();
		}
	}
	
	public void onStart() {}
	public abstract Object runTask(Object... args);
	
	public void onTaskCancelled(String tag){}
	public void onTaskBegin(String tag, Object... args) {}
	public void onTaskFinish(String tag, Object... args){}
	
	public synchronized void onProgress(Object... args) {}
	public void onUpdate(Object... objects) {}		
	public void onResult(Object result, String tag) {}
	
	@Override
	public synchronized void onWorkerFinished(WorkerThread thread) {
		// The worker counts toward maxTasks and can be found by tag until onComplete removes it.
		taskQueue.add(thread);
	}
	
	String startWithDelay(String tag, DelayedTask task, Object... args) {
		// Passes the DelayedTask as the callback, so TaskHandler calls its retry after the result
		// comes back.
		return startTaskInternal(tag, true, task, args);
	}
	
	private synchronized String startTaskInternal(String tag, boolean repeatable, DelayedTask task, Object... args) {		
		onStart();
		
		TaskRequest taskRequest = new TaskRequest(this);
		String name = tag;
		if (tag == null) {
			// An untagged request is named by its TaskRequest hashCode, so each one is unique.
			name = String.valueOf(taskRequest.hashCode());
		}
		
		taskRequest.callback = task;
		taskRequest.repeatable = repeatable;
		taskRequest.tag = name;
		
		try {			
			// Only tracked workers count. For example, with maxTasks 2 and two workers running, a
			// third request goes to the else branch.
			if (taskQueue.size() < maxTasks) {
				if (repeatable) {
					WorkerThread thread = TaskScheduler.getInstance().submit(name, taskRequest, this, args);
					if (thread != null) {
						thread.setName(name);
						taskQueue.add(thread);
					} else {
						// When submit returns null, no worker is tracked and only the begin hook
						// runs.
						onTaskBegin(name, args);
					}
				} else {
					// 若任务正在执行则忽略当前请求
					if (findTask(name) != null || TaskScheduler.getInstance().findTask(name) != null) {
						// A non-repeatable request whose tag is already running is dropped, and
						// the name is still returned.
						return name;
					}
					
					WorkerThread thread = TaskScheduler.getInstance().submit(name, taskRequest, this, args);
					if (thread != null) {
						thread.setName(name);
						taskQueue.add(thread);
					} else {
						onTaskBegin(name, args);
					}
				}
			} else {
				if (queueWaiting) {
					// The args are kept so dispatchNext can replay the request later.
					taskRequest.args = args;
					synchronized (waitingLock) {
						waitingList.add(taskRequest);
					}
				}
				
				// Called for a queued request even though it has not started yet.
				onTaskBegin(name, args);
			}
		} catch (Exception e) {
			Logger.logException(this, e);
		}
	
		return name;
	}
	
	private WorkerThread findTask(String tag) {
		// Locks taskQueue itself, while removal in TaskRequest locks runningLock.
		synchronized (taskQueue) {
			for (WorkerThread task : taskQueue) {
				if (task.getName() != null && task.getName().equals(tag)) {
					return task;
				}
			}
		}
		
		return null;
	}
	
	private String postRunnable(DelayedTask runnable) {
		// A waiting delayed request is re-posted with its own delay instead of starting at once.
		handler.postDelayed(runnable, runnable.delay);
		return runnable.tag;
	}

	/**
	 * Called on the worker's thread from TaskRequest.onComplete after the finished worker left
	 * taskQueue. The oldest waiting request is taken first.
	 */
	void dispatchNext(TaskRequest taskRequest) {
		TaskRequest task = null;
		synchronized (waitingLock) {
			if (waitingList.size() > 0 && queueWaiting) {
				task = waitingList.remove(0);
			}
			
			// 未设置队列等待执行
			if (!queueWaiting) {
				onProgress(taskRequest.getArgs());
			}
		}
		
		// Started outside waitingLock: startTaskInternal locks this, which isTaskPending holds while it
		// takes waitingLock.
		if (task != null) {
			if (task.callback == null) {
				startTaskInternal(task.tag, task.repeatable, task.callback, task.args);
			} else {
				postRunnable(task.callback);
			}
			
			// Runs when the waiting request is handed on, not when its work ends.
			onTaskFinish(task.tag, task.args);
		}
	}
}
