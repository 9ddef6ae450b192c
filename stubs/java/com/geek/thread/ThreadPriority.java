package com.geek.thread;

/** Stand-in for the com.geek.thread thread-pool library (not served here): task priorities. */
public enum ThreadPriority {
    NORMAL
}
