package ru.lorvimex.tds.sdk.async;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Фоновый исполнитель для асинхронной отправки сообщений в ACS
 */
public final class AsyncExecutor {
    public static final Executor executor = Executors.newCachedThreadPool(runnable -> {
        final Thread thread = new Thread(runnable, "tds-sdk-async");
        thread.setDaemon(true);
        return thread;
    });
}
