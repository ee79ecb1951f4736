/*
 * Splits a task into background work and a main-thread follow-up.
 */
package com.renmelor.petphotoeditor2.h;

/**
 * Work for BaseActivity.runTask: doInBackground runs off the main thread, onPostExecute on it.
 */
public interface TaskCallback {
    /**
     * isCancelled tells whether the activity was finishing when the task started.
     */
    void doInBackground(boolean isCancelled);

    void onPostExecute();
}
