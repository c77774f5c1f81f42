/*
 * Callback receiving the WorkerThread whose work has finished.
 */
package com.norvania.dianju.sdk.other;

/**
 * 监听工作线程结束接口
 * 
 */
public interface WorkerFinishListener {

	void onWorkerFinished(WorkerThread worker);
}
