/*
 * A process-wide pool of at most five WorkerThreads. submit reuses an idle worker, starts a new
 * one while under the cap, or queues the request. Workers report back through onStateChanged,
 * which gives the next queued request to the freed worker and then tells that request's owner.
 * Tasks that submit starts directly are wrapped in OwnerGuard so they wait for the owner's lock.
 * findTask and cancel look work up by thread or request name, and every shared list is guarded by
 * the scheduler's monitor.
 */
package com.norvania.dianju.sdk.other;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 后台线程池：最多 MAX_WORKERS 个 WorkerThread，空闲的线程被复用，满了则排队，
 * 线程跑完一个任务后接着取队列里的下一个。
 */
public class TaskScheduler implements WorkerStateListener {

    private static final int MAX_WORKERS = 5;
    private static TaskScheduler instance;

    /** Every live worker; one whose task is null is idle. */
    private final List<WorkerThread> workers = new ArrayList<WorkerThread>();
    /**
     * Requests are added at the tail and polled from the head, so queued ones start in submission
     * order.
     */
    private final LinkedList<Request> queue = new LinkedList<Request>();

    private TaskScheduler() {
    }

    public static synchronized TaskScheduler getInstance() {
        if (instance == null) {
            instance = new TaskScheduler();
        }
        return instance;
    }

    /**
     * Starts the task on an idle or new worker and returns it, or queues the request and returns
     * null while all MAX_WORKERS are busy. A queued request is later handed, with its worker, to
     * owner.onWorkerFinished.
     */
    public synchronized WorkerThread submit(String name, Task task, WorkerFinishListener owner, Object... args) {
        // Only tasks started right here are wrapped; a queued Request stores the bare task.
        Task started = new OwnerGuard(task, owner);
        for (WorkerThread worker : workers) {
            // startIdle can refuse a worker in task state 2, in which case the loop moves on to
            // the next idle one.
            if (worker.getTask() == null && startIdle(worker, name, started, args)) {
                return worker;
            }
        }

        if (workers.size() < MAX_WORKERS) {
            WorkerThread worker = new WorkerThread(this);
            worker.setName(name);
            // The task is set before start() so that the new thread has work as soon as it runs.
            worker.startWith(started, args);
            workers.add(worker);
            worker.start();
            return worker;
        }

        // For example, with five busy workers a sixth submit ends up here and the caller gets
        // null.
        queue.add(new Request(name, task, owner, args));
        return null;
    }

    /**
     * Starts the task on an idle worker unless it was cancelled. A worker freed a moment ago may
     * still be on its way to wait(); it checks for a task again under its lock before it waits.
     */
    private static boolean startIdle(WorkerThread worker, String name, Task task, Object[] args) {
        synchronized (worker) {
            if (worker.getTaskState() == 2) {
                return false;
            }
            worker.setName(name);
            worker.startWith(task, args);
            return true;
        }
    }

    /**
     * 10: the worker finished a task and takes the next queued request, else it becomes idle.
     * 11: the worker exited and leaves the pool. Called on the worker's own thread.
     */
    @Override
    public void onStateChanged(WorkerThread worker, int newState) {
        Request next = null;
        synchronized (this) {
            // A worker that exited is dropped from the list, which frees a slot for a new worker
            // under MAX_WORKERS.
            if (newState == 11) {
                workers.remove(worker);
                return;
            }
            if (newState != 10) {
                return;
            }
            // Task and args are cleared first so that the worker reads as idle when the queue
            // turns out to be empty.
            worker.startWith(null);
            worker.clearArgs();
            next = queue.poll();
            if (next != null) {
                worker.setName(next.name);
                // The queued task runs directly on this worker, without an OwnerGuard.
                worker.startWith(next.task, next.args);
            }
        }
        // Outside the lock: BackgroundTask holds its own lock while it calls submit.
        if (next != null) {
            next.owner.onWorkerFinished(worker);
        }
    }

    /**
     * The task running or queued under that name, else null.
     */
    public synchronized Task findTask(String name) {
        if (name == null) {
            return null;
        }
        for (WorkerThread worker : workers) {
            Task task = worker.getTask();
            // Matches on the worker's thread name, which submit and onStateChanged set to the
            // request name; an idle worker keeps its old name, which is why the null-task check is
            // needed.
            if (task != null && name.equals(worker.getName())) {
                return task;
            }
        }
        // The queue is searched after the workers, so a running task is found before a queued one
        // with the same name.
        for (Request r : queue) {
            if (name.equals(r.name)) {
                return r.task;
            }
        }
        return null;
    }

    /**
     * Drops the first queued request of that name; a running task is left alone.
     */
    public synchronized void cancel(String name) {
        Iterator<Request> it = queue.iterator();
        while (it.hasNext()) {
            if (it.next().name.equals(name)) {
                it.remove();
                return;
            }
        }
    }

    /**
     * A task started at once waits for the owner's lock before it runs: BackgroundTask calls submit
     * and adds the returned worker to its queue under that lock, and a quick task finishing first
     * would leave the worker there for good (pending forever, counted against the cap).
     */
    private static class OwnerGuard implements Task {
        final Task task;
        final Object owner;

        OwnerGuard(Task task, Object owner) {
            this.task = task;
            this.owner = owner;
        }

        public Object execute(Object... args) {
            // The empty block only takes and releases the owner's monitor, which blocks until the
            // submitting thread leaves its synchronized section.
            synchronized (owner) {
            }
            return task.execute(args);
        }

        public void onComplete(Object result, WorkerThread worker) {
            task.onComplete(result, worker);
        }

        public void onCancel(String name) {
            task.onCancel(name);
        }
    }

    /**
     * Holds a queued submit's arguments until onStateChanged gives them to a freed worker.
     */
    private static class Request {
        final String name;
        final Task task;
        final WorkerFinishListener owner;
        final Object[] args;

        Request(String name, Task task, WorkerFinishListener owner, Object[] args) {
            this.name = name;
            this.task = task;
            this.owner = owner;
            this.args = args;
        }
    }
}
