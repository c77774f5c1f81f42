package com.norvania.dianju.sdk.other;

/**
 * 监听工作线程的状态变化接口
 * 
 */
public interface WorkerStateListener {

    /**
     * 当状态改变时回调
     */
    void onStateChanged(WorkerThread worker, int newState);
}
