package com.draledex.lib.comm.ObservableTask;

/**
 * What is needed to send a failed task again: its class, action, data and id.
 */
public class TaskFailed {
    final String mTaskClass;
    final int mActionType;
    final String mDataToPost;
    final String mId;

    public TaskFailed(AbstractObservableTask task) {
        mTaskClass = task.getClass().getName();
        mActionType = task.mActionType;
        mDataToPost = task.mDataToPost;
        mId = task.mId;
    }
}
