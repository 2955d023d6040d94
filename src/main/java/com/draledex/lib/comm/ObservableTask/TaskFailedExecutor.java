/*
 * Queues failed tasks as a JSON list in the default shared preferences and replays them. saveTask
 * appends one entry to the stored list. executeTask reads the whole list, stores an empty one,
 * then constructs a task of the recorded kind for each entry. Because the list is emptied first,
 * an entry that fails again lands in the fresh list. Both methods are synchronized on the single
 * instance, so a save cannot interleave with a replay.
 */
package com.draledex.lib.comm.ObservableTask;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.draledex.lib.utils.SharedPreferenceKeys;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the failed savable tasks in the preferences and sends them again; a task that fails once
 * more saves itself back.
 */
public class TaskFailedExecutor {

    private static TaskFailedExecutor sInstance;

    /**
     * Created lazily; synchronized so concurrent first callers still share one instance.
     */
    public static synchronized TaskFailedExecutor getInstance() {
        if (sInstance == null)
            sInstance = new TaskFailedExecutor();
        return sInstance;
    }

    private TaskFailedExecutor() {
    }

    public synchronized void saveTask(TaskFailed task, Context context) {
        List<TaskFailed> tasks = read(context);
        tasks.add(task);
        write(context, tasks);
    }

    /** Sends every saved task again, in the order they failed. */
    public synchronized void executeTask(Context context) {
        List<TaskFailed> tasks = read(context);
        // Emptied before the tasks are rebuilt, so no entry stays queued twice.
        write(context, new ArrayList<>());
        Context appContext = context.getApplicationContext();
        for (TaskFailed task : tasks) {
            // Entries match by fully qualified class name; any class other than the forum and
            // messenger tasks is rebuilt as a plain ObservableTask. Documents are passed as null,
            // since TaskFailed holds none.
            if (ObservableTaskForum.class.getName().equals(task.mTaskClass))
                new ObservableTaskForum(appContext, task.mActionType, task.mDataToPost, task.mId, null);
            else if (ObservableTaskMessagerie.class.getName().equals(task.mTaskClass))
                new ObservableTaskMessagerie(appContext, task.mActionType, task.mDataToPost, task.mId, null);
            else
                new ObservableTask(appContext, task.mActionType, task.mDataToPost, task.mId);
        }
    }

    private static List<TaskFailed> read(Context context) {
        String json = prefs(context).getString(SharedPreferenceKeys.TASK_FAILED, "");
        // An empty preference, or JSON that Gson reads as null, gives a new empty list.
        List<TaskFailed> tasks = json.isEmpty() ? null : new Gson().fromJson(json, new TypeToken<List<TaskFailed>>() {}.getType());
        return tasks == null ? new ArrayList<>() : tasks;
    }

    private static void write(Context context, List<TaskFailed> tasks) {
        // commit writes synchronously, so the queue is on disk before the method returns.
        prefs(context).edit().putString(SharedPreferenceKeys.TASK_FAILED, new Gson().toJson(tasks)).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }
}
