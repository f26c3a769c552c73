/*
 * Starts AbsFragmentActivity's onRxLifeIOTask and onRxLifeNewThreadTask on a Robolectric-built
 * NetProxyErrorActivity. The listener records the thread that runs run() and the thread that
 * receives the callback. awaitCallback then pumps the main looper until a callback arrives. Each
 * test compares those threads with the main looper's thread and checks the delivered value or
 * exception.
 */
package com.weltevel.baselib.abs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.weltevel.tv.main.NetProxyErrorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * AbsFragmentActivity's background-task helpers, run on a real app screen (NetProxyErrorActivity needs
 * no server): run() works off the main thread, and its result or its exception reaches the listener on
 * the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class AbsFragmentActivityTaskTest {

    private ActivityController<NetProxyErrorActivity> controller;
    private AbsFragmentActivity activity;

    /**
     * These are written by the worker thread and by main-looper callbacks, and read by the test.
     * callbackThread staying null means no callback has come yet.
     */
    private final AtomicReference<Thread> runThread = new AtomicReference<>();
    private final AtomicReference<Thread> callbackThread = new AtomicReference<>();
    private final AtomicReference<Object> succeeded = new AtomicReference<>();
    private final AtomicReference<Throwable> failed = new AtomicReference<>();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume before each test.
        controller = Robolectric.buildActivity(NetProxyErrorActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** Lets the Rx worker thread finish, then runs what it posted to the main looper. */
    private void awaitCallback() throws InterruptedException {
        // Gives up silently after five seconds and leaves the assertions to fail. Each round idles
        // the main looper to run what the worker posted, then sleeps 10 ms so the worker can
        // progress.
        long end = System.currentTimeMillis() + 5000;
        while (callbackThread.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * onSucceed and onError both set callbackThread, so awaitCallback stops on either outcome.
     * When error is non-null, run() throws it on the worker.
     */
    private <T> AbsThreadListener<T> listener(T result, Throwable error) {
        return new AbsThreadListener<T>() {
            @Override
            public T run() throws Throwable {
                runThread.set(Thread.currentThread());
                if (error != null) {
                    throw error;
                }
                return result;
            }

            @Override
            public void onSucceed(T value) {
                callbackThread.set(Thread.currentThread());
                succeeded.set(value);
            }

            @Override
            public void onError(Throwable e) {
                callbackThread.set(Thread.currentThread());
                failed.set(e);
            }
        };
    }

    @Test
    public void ioTaskDeliversTheResultOnTheMainThread() throws Exception {
        activity.onRxLifeIOTask(listener("result", null));
        awaitCallback();

        assertEquals("result", succeeded.get());
        assertNull(failed.get());
        assertNotSame(Looper.getMainLooper().getThread(), runThread.get());
        assertSame(Looper.getMainLooper().getThread(), callbackThread.get());
    }

    @Test
    public void delayedNewThreadTaskDeliversTheErrorOnTheMainThread() throws Exception {
        IOException error = new IOException("no network");
        long start = System.currentTimeMillis();
        activity.onRxLifeNewThreadTask(200L, listener("unused", error));
        awaitCallback();

        assertSame(error, failed.get());
        assertNull(succeeded.get());
        // At least 200 ms must separate the call from the callback, which shows the delay argument
        // held back the task.
        assertTrue(System.currentTimeMillis() - start >= 200);
        assertNotSame(Looper.getMainLooper().getThread(), runThread.get());
        assertSame(Looper.getMainLooper().getThread(), callbackThread.get());
    }

    @Test
    public void nullResultStillReachesOnSucceed() throws Exception {
        activity.onRxLifeIOTask(listener(null, null));
        awaitCallback();

        assertSame(Looper.getMainLooper().getThread(), callbackThread.get());
        // succeeded stays null either way, so a main-thread callbackThread together with a null
        // failed is what proves onSucceed ran.
        assertNull(succeeded.get());
        assertNull(failed.get());
    }
}
