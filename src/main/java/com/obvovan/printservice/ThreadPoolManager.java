package com.obvovan.printservice;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared executors that are created together when ExecutorHolder is first used.
 */
class ThreadPoolManager {

    //get fixed thread pool
    public static ExecutorService getFixedThreadPool() {
        return ExecutorHolder.getFixedThreadPool();
    }

    //get single thread executor
    public static ExecutorService getSingleThreadExecutor() {
        return ExecutorHolder.singleThreadExecutor;
    }

    public static class ExecutorHolder {

        //fixed thread pool
        public static final ExecutorService fixedThreadPool = Executors.newFixedThreadPool(10);
        //single thread executor
        public static final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

        //get fixed thread pool
        public static ExecutorService getFixedThreadPool() {
            return fixedThreadPool;
        }
    }
}
