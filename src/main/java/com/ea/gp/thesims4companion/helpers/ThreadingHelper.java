/*
 * Runs a batch of ThreadTask jobs on a private thread pool and signals when all of them have
 * finished. addTask numbers each task in order, then start submits them all. Each task's run
 * counts itself done under syncTasks. The last one sets allDone, wakes any thread waiting on the
 * helper's monitor, calls onDone and shuts the pool down. cancelAll cancels running tasks and
 * stops the pool. A shut-down pool takes no new work, so a helper runs one batch.
 */
package com.ea.gp.thesims4companion.helpers;

import java.util.ArrayList;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadingHelper {
    private int lastCreatedTask = 0;
    private int doneTasks = 0;
    private ArrayList<ThreadTask> tasks = new ArrayList<>();

    private Object syncTasks = new Object();

    private ThreadPoolExecutor threadPool;

    public volatile boolean allDone;

    public ThreadingHelper() {
        allDone = false;
        // Eight core threads, at most 28, with a 5-second keep-alive. The queue is unbounded, so
        // the executor never grows past the 8 core threads. Queued tasks leave the queue lowest
        // taskNumber first.
        threadPool = new ThreadPoolExecutor(8, 28, 5, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>());
    }

    public void start() {
        // With no tasks there is nothing to wait for.
        if (tasks.isEmpty()) {
            // No task's run would ever set allDone for an empty list, so it is set here.
            allDone = true;
        }
        for (ThreadTask task : tasks) {
            threadPool.execute(task);
        }
    }

    public void cancelAll() {
        synchronized (syncTasks) {
            for (ThreadTask tt : tasks)
                tt.cancel();

            // Resetting the count means a task that finishes after this call starts counting again
            // from zero.
            doneTasks = 0;
        }

        threadPool.shutdownNow();
    }

    public void addTask(ThreadTask task) {
        task.setThreadingHelper(this);

        synchronized (syncTasks) {
            tasks.add(task);
        }
    }

    public static abstract class ThreadTask implements Runnable, Comparable<ThreadTask> {
        private ThreadingHelper threadingHelper;
        private int taskNumber;
        private boolean running = false, cancelled = false;

        private void setRunning(boolean running) {
            synchronized (this) {
                this.running = running;
            }
        }

        private void setCancelled(boolean cancelled) {
            synchronized (this) {
                this.cancelled = cancelled;
            }
        }

        @Override
        public void run() {
            setRunning(true);
            doTask();
            setRunning(false);

            // Example: with three tasks, finishes raise doneTasks to 1, 2 and then 3. At 3, which
            // equals tasks.size(), the batch completes.
            synchronized (threadingHelper.syncTasks) {
                threadingHelper.doneTasks++;
                if (threadingHelper.doneTasks == threadingHelper.tasks.size()) {
                    threadingHelper.allDone = true;

                    synchronized (threadingHelper) {
                        threadingHelper.notify();
                    }

                    // onDone runs on the worker thread of the last task while that thread still
                    // holds syncTasks.
                    threadingHelper.onDone();
                    threadingHelper.threadPool.shutdown();
                }
            }
        }

        public abstract void doTask();

        public abstract void onCancel();

        /**
         * Only a task that is in the middle of doTask gets onCancel. Tasks not yet started or
         * already finished are left alone.
         */
        public void cancel() {
            if (running) {
                onCancel();
                setCancelled(true);
            }
        }

        @Override
        public int compareTo(ThreadTask other) {
            // Never returns 0. Lower numbers come first, so tasks added earlier are taken from the
            // queue earlier.
            return taskNumber < other.taskNumber ? -1 : 1;
        }

        private void setThreadingHelper(ThreadingHelper threadingHelper) {
            this.threadingHelper = threadingHelper;

            synchronized (threadingHelper.syncTasks) {
                // The number is taken under syncTasks, so tasks added from different threads still
                // get distinct numbers.
                this.taskNumber = threadingHelper.lastCreatedTask++;
            }
        }
    }

    public void onDone() {
    }

    public boolean isDone() {
        return allDone;
    }
}
