// Stand-in for com.zenneza.smartconfig.task.Result (missing from the source): the outcome of a
// smart-config run.
package com.zenneza.smartconfig.task;

public class Result {

    private final boolean mSuccess;

    public Result(boolean success) {
        mSuccess = success;
    }

    /** true when a device answered and joined the network. */
    public boolean isSuccess() {
        return mSuccess;
    }
}
