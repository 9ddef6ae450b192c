package com.geek.thread;

import com.geek.thread.task.GeekThread;

/** Stand-in for the com.geek.thread thread-pool library (not served here): runs each task on a background thread. */
public class GeekThreadManager {
    private static final GeekThreadManager INSTANCE = new GeekThreadManager();

    public static GeekThreadManager getInstance() {
        return INSTANCE;
    }

    public void execute(GeekThread task, ThreadType type) {
        task.start();
    }
}
