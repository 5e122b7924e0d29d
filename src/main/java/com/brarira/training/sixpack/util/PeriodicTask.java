/*
 * Calls onTick, then an optional listener, on a single background scheduler thread, with a fixed
 * delay of period milliseconds between runs. It counts elapsed time in period steps. A positive
 * duration makes it call onFinish and stop once elapsed reaches that duration, while a negative
 * one runs until cancel. reset cancels and zeroes elapsed, so the next schedule counts from zero.
 */
package com.brarira.training.sixpack.util;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class PeriodicTask {

    public static interface TickListener {
        void onTick();
    }

    private volatile boolean running = false;
    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private Future<?> future = null;
    private long elapsed;
    private long duration;
    private long period;

    private TickListener listener;

    public PeriodicTask() {
        // Default: a one-second period with no end.
        this(1000, -1);
    }

    public PeriodicTask(long period, long duration) {
        this.period = period;
        this.duration = duration;
        elapsed = 0;
    }

    public void reset() {
        cancel();
        elapsed = 0;
    }

    public long getElapsed() {
        return elapsed;
    }

    public long getRemaining() {
        // -1 marks a task with no end.
        return duration < 0 ? -1 : (duration - elapsed);
    }

    protected abstract void onFinish();

    protected abstract void onTick();

    public void cancel() {
        if (!running) {
            return;
        }
        this.future.cancel(false);
        running = false;
    }

    public void start() {
        schedule();
    }

    public void schedule() {
        // The running flag keeps a second schedule from starting a parallel run on the same
        // executor.
        if (running) {
            return;
        }
        running = true;
        future = executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                onTick();
                if (listener != null) {
                    listener.onTick();
                }
                // Elapsed grows by one period per tick, not by wall time. With period 1000 and
                // duration 3000, the third tick reaches 3000 and finishes the task.
                elapsed += period;
                if (duration > 0 && elapsed >= duration) {
                    onFinish();
                    future.cancel(false);
                    running = false;
                }
            }
        }, 0, period, TimeUnit.MILLISECONDS);
    }
}
