/*
 * Wraps a single fixed-size executor in an eagerly created singleton, so every task passed to
 * execute shares the same worker threads.
 */
package com.seldaro.yxgl.communication.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs network tasks on a fixed pool of worker threads.
 */
public class ThreadPoolService {

    /**
     * At most five tasks run at once, and later ones wait in the executor's queue.
     */
    private static final int POOL_SIZE = 5;

    private static final ThreadPoolService mInstance = new ThreadPoolService();

    private final ExecutorService mExecutor = Executors.newFixedThreadPool(POOL_SIZE);

    private ThreadPoolService() {
    }

    public static ThreadPoolService getInstance() {
        return mInstance;
    }

    public void execute(Task task) {
        mExecutor.execute(task);
    }
}
