/*
 * Runs TaskInterface.taskBody on a new thread and posts the result (onFinish, onCancel or onError)
 * and any update calls through a Handler. The Handler binds to the Looper of the thread that
 * constructs the Task, so build the Task on the UI thread for callbacks to run there. Call exec
 * before update or cancel, because exec sets the callback and the thread they use.
 */
package com.fs.Task;

import android.os.Handler;

/**
 *  后台运行
 */
public  class Task implements Runnable {
    private Thread thread=null;
    private Handler handler=new Handler();
    private TaskInterface callback;
    private Object[] params;
    public void exec(TaskInterface c,Object... pp){
        callback=c;
        params=pp;
        thread=new Thread(this);
        thread.start();
    }

    public void run() {
        try {
            final Object ret=callback.taskBody(params);
            // The interrupt flag is checked after taskBody returns, so a body that ignores
            // interrupts still runs to the end but reports onCancel instead of onFinish.
            final boolean cancelled=Thread.currentThread().isInterrupted();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(cancelled){
                        callback.onCancel();
                    }else{
                        callback.onFinish(ret);
                    }
                }
            });

        }catch (Exception e) {
            final Exception ex =e;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A "cancel" message, as thrown by cancel, or an InterruptedException counts
                    // as cancellation; anything else goes to onError with the message, which may
                    // be null.
                    if("cancel".equals(ex.getMessage())||ex instanceof InterruptedException){
                        callback.onCancel();
                    }else{
                        callback.onError(ex.getMessage());
                    }
                }
            });
        }
    }

    /* runs on UI thread */
    public final void update(final Object... args) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onUpdate(args);
            }
        });
    }

    public final void cancel() throws Exception{
        if (thread!=null&&thread.isAlive()) {
            thread.interrupt();
            throw new Exception("cancel");
        }
    }

}
