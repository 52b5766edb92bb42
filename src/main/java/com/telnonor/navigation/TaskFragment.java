/*
 * Retained fragment that runs a counting AsyncTask and reports its start, progress, cancellation
 * and completion to the host activity through TaskCallbacks. Because the instance is retained,
 * onCreate and the task run once across configuration changes. onAttach and onDetach switch the
 * listener, and each callback is dropped while the listener is null.
 */
package com.telnonor.navigation;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;

public class TaskFragment extends Fragment {

	interface TaskCallbacks {
		void onTaskStart();
		void onTaskProgress(int percent);
		void onTaskCancelled();
		void onTaskDone();
	}
	private TaskCallbacks listener;
	private CountingTask task;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Throws ClassCastException if the host does not implement TaskCallbacks.
		listener = (TaskCallbacks) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRetainInstance(true);

		task = new CountingTask();
		task.execute();
	}

	@Override
	public void onDetach() {
		super.onDetach();

		listener = null;
	}

	private class CountingTask
	extends AsyncTask<Void, Integer, Void>{
		@Override
		protected void onPreExecute() {
			if (listener != null) {
				listener.onTaskStart();
			}
		}

		@Override
		protected Void doInBackground(Void [] objs) {
			// 100 steps of 100 ms each, about ten seconds in all. The published values run from 0
			// to 99, and the loop stops early once the task is cancelled.
			for (int i = 0; !isCancelled() && i < 100; i++) {
				SystemClock.sleep(100);
				publishProgress(i);
			}

			return(null);
		}

		@Override
		protected void onProgressUpdate(Integer [] percent) {
			if (listener != null) {
				listener.onTaskProgress(percent[0]);
			}
		}

		@Override
		protected void onCancelled() {
			if (listener != null) {
				listener.onTaskCancelled();
			}
		}

		@Override
		protected void onPostExecute(Void obj) {
			if (listener != null) {
				listener.onTaskDone();
			}
		}
	}
}
