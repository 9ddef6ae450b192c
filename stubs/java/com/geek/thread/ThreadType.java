package com.geek.thread;

/** Stand-in for the com.geek.thread thread-pool library (not served here): kinds of worker. */
public enum ThreadType {
    NORMAL_THREAD
}
