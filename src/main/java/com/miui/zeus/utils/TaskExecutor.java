package com.miui.zeus.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The library's one shared background executor.
 */
public final class TaskExecutor {
    /**
     * A cached pool creates threads as needed and reuses idle ones, with no upper bound.
     */
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private TaskExecutor() {}
}
