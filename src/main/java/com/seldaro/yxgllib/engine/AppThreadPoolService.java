/*
 * Runs background tasks on one process-wide cached thread pool, which creates threads on demand
 * and reuses idle ones. getInstance is synchronized, so concurrent first calls still share one
 * instance.
 */
package com.seldaro.yxgllib.engine;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用的后台线程池, 执行不需要在UI线程跑的任务
 */
public class AppThreadPoolService {
    private static AppThreadPoolService sInstance;
    private ExecutorService mExecutor = Executors.newCachedThreadPool();

    private AppThreadPoolService() {
    }

    public static synchronized AppThreadPoolService getInstance() {
        if (sInstance == null) {
            sInstance = new AppThreadPoolService();
        }
        return sInstance;
    }

    public void execute(Runnable task) {
        mExecutor.execute(task);
    }
}
