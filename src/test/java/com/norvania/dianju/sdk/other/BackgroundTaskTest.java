/*
 * Tests BackgroundTask through Recorder, a subclass that logs each hook. Work runs on pool threads
 * while updates and results come back on the main looper, delayed posts can be cancelled, a cap
 * sends extra requests to a waiting list, and named tasks are not doubled. Two tests force lock
 * orders with reflection and thread states to catch deadlocks and unlocked list changes, and
 * WorkerThread is checked for signals that arrive before it waits. The last tests cover the
 * TaskScheduler pool of five workers, MemoryCache's two tiers and ImageLoader's memory, disk and
 * network path.
 */
package com.norvania.dianju.sdk.other;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {

	/** Keeps starts, runs, worker threads and results; runTask waits on gate when set. */
	static class Recorder extends BackgroundTask {
		/**
		 * Incremented on worker threads, so it is atomic; tests poll it to learn how many runTask
		 * calls have begun.
		 */
		final AtomicInteger runs = new AtomicInteger();
		/**
		 * Synchronized because several workers may add at once; its size shows how many distinct
		 * threads ran tasks.
		 */
		final Set<Thread> threads = Collections.synchronizedSet(new HashSet<Thread>());
		final List<String> results = new ArrayList<String>();
		final List<Object> updates = new ArrayList<Object>();
		/**
		 * Volatile so a latch set after construction is seen by the workers; while it is closed
		 * every runTask blocks and its task stays running.
		 */
		volatile CountDownLatch gate;
		int starts;

		Recorder(int cap) { super(cap); }

		@Override public void onStart() { starts++; }

		@Override public Object runTask(Object... args) {
			runs.incrementAndGet();
			threads.add(Thread.currentThread());
			// Sends the argument together with this worker thread, so onUpdate can tell whether it
			// runs on another thread.
			sendMessage(args[0], Thread.currentThread());
			try { if (gate != null) gate.await(); } catch (InterruptedException e) { }
			return args[0];
		}

		/**
		 * Records the value, then true when the update is handled on a thread other than the
		 * sending worker.
		 */
		@Override public void onUpdate(Object... o) { updates.add(o[0]); updates.add(o[1] != Thread.currentThread()); }

		@Override public void onResult(Object result, String tag) {
			// A result delivered off the main looper gets a suffix, so the tests' exact string
			// comparisons fail on it.
			results.add(tag + "=" + result + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off main"));
		}

		void awaitIdle(String... tags) throws Exception {
			// Waits for each tag to stop being pending, then runs the main looper so result
			// callbacks queued there are delivered.
			for (final String tag : tags) TestEnv.waitFor(() -> !isTaskPending(tag));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void startTaskRunsOffMainAndDeliversUpdateAndResultOnMain() throws Exception {
		Recorder task = new Recorder(Integer.MAX_VALUE);
		assertEquals("job", task.startTask("job", 21));
		TestEnv.waitFor(() -> !task.results.isEmpty());
		assertEquals(Arrays.asList("job=21"), task.results);
		// 21 comes from the worker, and true shows onUpdate ran on a different thread.
		assertEquals(Arrays.<Object>asList(21, true), task.updates);
		assertFalse(task.threads.contains(Thread.currentThread()));
	}

	@Test
	public void delayedTaskRunsOnceLaterUnlessCancelled() throws Exception {
		Recorder task = new Recorder(Integer.MAX_VALUE);
		task.postDelayedTask(1000, "d", 1);
		task.postDelayedTask(1000, "c", 2);
		// The unknown tag none is ignored; only c is dropped.
		task.cancelTasks("c", "none");
		assertTrue(task.isTaskPending("d"));
		assertFalse(task.isTaskPending("c"));
		// At 999 ms the 1000 ms delay has not passed, so onStart has not run; one more millisecond
		// starts d.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
		assertEquals(0, task.starts);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		TestEnv.waitFor(() -> !task.results.isEmpty());
		task.awaitIdle("d");
		assertEquals(Arrays.asList("d=1"), task.results);

		task.postDelayedTask(500, "e", 3);
		task.postDelayedTask(800, "f", 4);
		// Both pending posts go, so after five more seconds starts and runs stay at 1, both from
		// d.
		task.cancelAll();
		assertFalse(task.isTaskPending("e") || task.isTaskPending("f"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, task.starts);
		assertEquals(1, task.runs.get());
	}

	@Test
	public void cappedTaskQueuesRequestsPastTheCapAndStartsThemInTurn() throws Exception {
		// Cap 1: a takes the only slot and the gate holds it there, so b and c go to the waiting
		// list.
		Recorder task = new Recorder(1);
		task.gate = new CountDownLatch(1);
		task.startTask("a", 1);
		task.startTask("b", 2);
		task.startTask("c", 3);
		assertFalse(task.isWaiting("a"));
		assertTrue(task.isWaiting("b") && task.isWaiting("c") && task.isTaskPending("c"));
		// Waits until a is really running before c is taken out of the queue.
		TestEnv.waitFor(() -> task.runs.get() == 1);
		task.removeWaiting("c");
		assertFalse(task.isTaskPending("c"));
		// Opening the gate lets a finish and b run straight through; c never runs, so there are
		// two results and two runs.
		task.gate.countDown();
		TestEnv.waitFor(() -> task.results.size() == 2);
		task.awaitIdle("a", "b");
		assertEquals(Arrays.asList("a=1", "b=2"), task.results);
		assertEquals(2, task.runs.get());
	}

	@Test
	public void isTaskPendingDoesNotDeadlockWithAWorkerStartingTheNextWaitingRequest() throws Exception {
		// Cap 0 makes every request wait, and dispatchNext is called on a plain thread as a worker
		// would after a task.
		Recorder task = new Recorder(0);
		task.startTask("waiting", 1);
		Thread worker = new Thread(() -> task.dispatchNext(new TaskRequest(task)));
		// The asker holds the task's monitor while the worker blocks on it, then calls
		// isTaskPending; if that call needed a lock the worker holds, both threads would hang and
		// the joins would time out.
		Thread asker = new Thread(() -> {
			synchronized (task) {
				worker.start();
				// The worker has dequeued the request and waits for this lock to start it.
				while (worker.getState() != Thread.State.BLOCKED) Thread.yield();
				task.isTaskPending("waiting");
			}
		});
		// Daemon threads, so a hang fails the assertion without keeping the JVM running.
		worker.setDaemon(true);
		asker.setDaemon(true);
		asker.start();
		asker.join(10000);
		worker.join(10000);
		assertFalse("deadlocked", asker.isAlive() || worker.isAlive());
		assertTrue(task.isWaiting("waiting"));
	}

	@Test
	public void requestPastTheCapIsQueuedUnderTheWaitingListsLock() throws Exception {
		Recorder task = new Recorder(0);
		task.startTask("a", 1);
		// Private fields read by reflection so the test can hold the waiting list's own lock.
		Field lock = BackgroundTask.class.getDeclaredField("waitingLock"), list = BackgroundTask.class.getDeclaredField("waitingList");
		lock.setAccessible(true);
		list.setAccessible(true);
		Thread adder = new Thread(() -> task.startTask("b", 2));
		synchronized (lock.get(task)) {
			// As isWaiting does: iterate the list while holding its lock.
			Iterator<?> it = ((List<?>) list.get(task)).iterator();
			// With cap 0, b must be added to the list; if startTask added it without that lock,
			// adder would finish instead of blocking and it.next() would run on a list changed
			// under the open iterator.
			adder.start();
			while (adder.isAlive() && adder.getState() != Thread.State.BLOCKED) Thread.yield();
			it.next();
		}
		adder.join(10000);
		assertTrue(task.isWaiting("b"));
	}

	@Test
	public void workerThatSawNoTaskStillRunsATaskOrExitsOnACancelThatCameBeforeItsWait() throws Exception {
		CountDownLatch ran = new CountDownLatch(1);
		// The listener reacts only to state 10, by calling startWith(null) on that worker.
		WorkerStateListener listener = (worker, state) -> { if (state == 10) worker.startWith(null); };
		Task job = new Task() {
			public Object execute(Object... args) { ran.countDown(); return null; }
			public void onComplete(Object result, WorkerThread worker) { }
			public void onCancel(String name) { }
		};
		WorkerThread started = new WorkerThread(listener), cancelled = new WorkerThread(listener);
		// Each worker starts while the test holds its monitor, so startWith or cancel lands after
		// it found no task but before it can wait; a worker that waited without rechecking would
		// never run job or never exit, which the latch and join timeouts catch.
		for (WorkerThread w : new WorkerThread[] { started, cancelled }) {
			w.setDaemon(true);
			synchronized (w) {
				w.start();
				// The worker has seen no task and waits for its lock.
				while (w.getState() != Thread.State.BLOCKED) Thread.yield();
				if (w == started) w.startWith(job); else w.cancel();
			}
		}
		assertTrue("task never ran", ran.await(10, java.util.concurrent.TimeUnit.SECONDS));
		cancelled.join(10000);
		assertFalse("cancelled worker still waits", cancelled.isAlive());
		started.cancel();
		started.join(10000);
		assertFalse(started.isAlive());
	}

	@Test
	public void nonRepeatableNamedTaskIsNotStartedTwiceWhileRunning() throws Exception {
		Recorder task = new Recorder(Integer.MAX_VALUE);
		task.gate = new CountDownLatch(1);
		// The second n request is skipped while the first is held at the gate, but both r requests
		// run, so runs reaches 3.
		task.startNamedTask("n", false, 1);
		task.startNamedTask("n", false, 2);
		task.startTask("r", 3);
		task.startTask("r", 4);
		TestEnv.waitFor(() -> task.runs.get() == 3);
		task.gate.countDown();
		task.awaitIdle("n", "r");
		// Sorted because workers finish in no fixed order.
		Collections.sort(task.results);
		assertEquals(Arrays.asList("n=1", "r=3", "r=4"), task.results);
		task.startNamedTask("n", false, 5);
		task.awaitIdle("n");
		assertTrue(task.results.contains("n=5"));
	}

	@Test
	public void schedulerQueuesPastFiveWorkersReusesThemAndRunsEachTaskOnce() throws Exception {
		// Clearing the scheduler singleton gives a fresh pool, so threads from earlier tests do
		// not enter the size checks.
		Field f = TaskScheduler.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		Recorder task = new Recorder(Integer.MAX_VALUE);
		task.gate = new CountDownLatch(1);
		String[] tags = new String[8];
		for (int i = 0; i < tags.length; i++) task.startTask(tags[i] = "p" + i, i);
		// With the gate closed only five of the eight tasks run; p5 to p7 wait, so p7 is still
		// pending.
		TestEnv.waitFor(() -> task.runs.get() == 5);
		assertTrue(task.isTaskPending("p7"));
		task.gate.countDown();
		task.awaitIdle(tags);
		assertEquals(8, task.results.size());
		assertEquals(8, task.runs.get());
		// Eight tasks on five threads means workers were reused; q afterwards adds no thread
		// either.
		assertEquals(5, task.threads.size());
		task.startTask("q", 9);
		task.awaitIdle("q");
		assertEquals(9, task.runs.get());
		assertEquals(5, task.threads.size());
	}

	@Test
	public void memoryCacheDemotesToSoftMapRecyclesPastItsCapAndDropsAllOnClear() {
		MemoryCache cache = MemoryCache.getInstance();
		cache.clear();
		Bitmap[] bms = new Bitmap[91];
		// Past the strong map's cap earlier entries move to softCache, and u0, the first put, is
		// among them.
		for (int i = 0; i < 31; i++) cache.put("u" + i, bms[i] = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		assertTrue(cache.softCache.containsKey("u0"));
		// get promotes u0 out of softCache, after which u1 is found there instead.
		assertSame(bms[0], cache.get("u0"));
		assertFalse(cache.softCache.containsKey("u0"));
		assertTrue(cache.softCache.containsKey("u1"));
		// 60 more puts bring the total to 91; the soft tier then recycles u1 and drops it, while
		// u2 still comes back intact.
		for (int i = 31; i < 91; i++) cache.put("u" + i, bms[i] = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		assertTrue(bms[1].isRecycled());
		assertNull(cache.get("u1"));
		assertSame(bms[2], cache.get("u2"));
		assertFalse(bms[2].isRecycled() || bms[90].isRecycled());
		// clear drops every entry without recycling, so bitmaps already handed out stay usable.
		cache.clear();
		assertFalse(bms[2].isRecycled() || bms[90].isRecycled());
		assertNull(cache.get("u90"));
	}

	@Test
	public void displayPutsTheServersImageIntoTheView() throws Exception {
		Application app = TestEnv.startSdk();
		ImageView view = new ImageView(app);
		ImageLoader.getInstance().display(fileUrl("icon_w302.png"), view, true);
		TestEnv.waitFor(() -> view.getDrawable() != null);
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertEquals(72, shown.getWidth());
		// Clearing the cache leaves what views show drawable.
		ImageLoader.getInstance().clearMemoryCache();
		assertFalse(shown.isRecycled());
	}

	@Test
	public void getBitmapLooksInMemoryThenDiskThenNetworkAndKeepsWhatItFetched() throws Exception {
		Application app = TestEnv.startSdk();
		// External storage is mounted and given free blocks through StatFs so the loader has room
		// for a disk cache.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File root = Environment.getExternalStorageDirectory();
		ShadowStatFs.registerStats(root, 10000, 10000, 10000);
		ImageLoader loader = ImageLoader.getInstance();
		loader.setCachePath(app, "tmp/cache");
		String url = fileUrl("icon_w301.png");
		// With network false and nothing cached yet, the lookup returns null.
		assertNull(loader.getBitmap(url, false));
		Bitmap net = loader.getBitmap(url, true);
		assertEquals(72, net.getWidth());
		// The fetched file is named after the URL's last segment under the cache path.
		assertTrue(new File(root, "tmp/cache/icon_w301.png").isFile());
		assertSame(net, loader.getBitmap(url, false));
		loader.clearMemoryCache();
		// After the memory tier is cleared the bitmap is decoded again from disk, a new instance
		// that is then kept in memory.
		Bitmap disk = loader.getBitmap(url, false);
		assertEquals(72, disk.getWidth());
		assertNotSame(net, disk);
		assertSame(disk, loader.getBitmap(url, false));
		// A 404 returns null and leaves no file behind.
		assertNull(loader.getBitmap(fileUrl("none.png"), true));
		assertFalse(new File(root, "tmp/cache/none.png").exists());
	}

	private static String fileUrl(String name) {
		// Turns the server's API URL into its file URL by replacing /api with /files/.
		return TestEnv.server.url().replace("/api", "/files/") + name;
	}
}
