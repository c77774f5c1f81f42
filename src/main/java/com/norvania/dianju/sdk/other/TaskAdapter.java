/*
 * Lets a Task subclass implement only execute, ignoring cancel and completion notices.
 */
package com.norvania.dianju.sdk.other;

/**
 * 抽象类，定义线程的处理模型
 * 
 */
public abstract class TaskAdapter implements Task{

    /**
     * No-op defaults so subclasses only implement execute.
     */
    @Override
    public void onCancel(String taskName) {
        
    }

    /**
     * The result is dropped here; override this to use it together with the worker that ran it.
     */
    @Override
    public void onComplete(Object result, WorkerThread worker) {
        
    }

}
