/*
 * Callbacks that a Task drives: taskBody runs on the worker thread, and the others are posted
 * through the Task's Handler.
 */
package com.fs.Task;

public interface TaskInterface {
    /* runs on another thread */
    Object taskBody(Object[] args) throws Exception;

    /* runs on UI thread */
    void onFinish(Object result);

    /* runs on UI thread */
    void onUpdate(Object[] args);

    void onCancel();

    void onError(Object error);
}
