/*
 * Stores the RestMsg given at construction in a protected field, where a subclass's run() reads
 * it.
 */
package com.seldaro.yxgl.communication.task;

import com.seldaro.yxgl.communication.RestMsg;

/**
 * A request run on the ThreadPoolService; subclasses send msg in run().
 */
public abstract class Task implements Runnable {

    protected RestMsg msg;

    public Task(RestMsg msg) {
        this.msg = msg;
    }
}
