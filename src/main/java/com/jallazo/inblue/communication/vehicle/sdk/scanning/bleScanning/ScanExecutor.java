package com.jallazo.inblue.communication.vehicle.sdk.scanning.bleScanning;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread pool executor for scan result processing.
 * <p>
 * Core pool size is equal to the number of CPU cores and maximum pool size is twice this
 * value; idle threads above the core size terminate after KEEP_ALIVE_SECONDS.
 */
public class ScanExecutor
{
    /**
     * Created lazily by execute, so shutdown requires that execute has run at least once.
     */
    public static ScanExecutor instance;
    public static int maxPoolSize;
    public static final int KEEP_ALIVE_SECONDS = 10;
    public BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
    public ThreadPoolExecutor executor;

    public ScanExecutor()
    {
        int processorCount = Runtime.getRuntime().availableProcessors();
        maxPoolSize = processorCount * 2;

        // The queue is unbounded, so once the core threads are busy tasks wait in it and the pool
        // stays at processorCount threads.
        executor = new ThreadPoolExecutor(processorCount, maxPoolSize, KEEP_ALIVE_SECONDS,
                TimeUnit.SECONDS, workQueue);
    }

    public static void shutdown()
    {
        instance.executor.shutdown();
    }

    /**
     * Executes the given command on the shared pool, creating the pool on first use.
     *
     * @param command the runnable task
     */
    public static synchronized void execute(Runnable command)
    {
        // The method is synchronized, so concurrent first calls create a single pool.
        if (instance == null)
        {
            instance = new ScanExecutor();
        }

        instance.executor.execute(command);
    }
}
