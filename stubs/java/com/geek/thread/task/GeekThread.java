package com.geek.thread.task;

import com.geek.thread.ThreadPriority;

/** Stand-in for the com.geek.thread thread-pool library (not served here): a task is a Thread. */
public abstract class GeekThread extends Thread {

    public GeekThread(ThreadPriority priority) {
        super("GeekThread-" + priority);
    }
}
