/*
 * Runs one unit of work in three phases. execute calls onPreExecute on the caller's thread and
 * queues doInBackground on the single thread that every task shares. It then posts the result to
 * the main looper, where the status becomes FINISHED and onPostExecute runs unless cancel was
 * called first.
 */
package com.calronix.walmart;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Background task of the activities. onPreExecute runs on the thread that calls execute,
 * doInBackground on a background thread and onPostExecute back on the main thread, unless the task
 * was cancelled. All tasks share one background thread and run one after another, since
 * ImageManager's HttpClient allows one request at a time.
 */
public abstract class UserTask<Params, Progress, Result> {

	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	/**
	 * There is one thread for every instance, so tasks run strictly in submission order and a slow
	 * task delays all the tasks after it.
	 */
	private static final ExecutorService sExecutor = Executors
			.newSingleThreadExecutor();

	private volatile Status mStatus = Status.PENDING;
	private volatile boolean mCancelled;
	private Future<?> mFuture;

	public void onPreExecute() {
	}

	public abstract Result doInBackground(Params... params);

	public void onPostExecute(Result result) {
	}

	public final Status getStatus() {
		return mStatus;
	}

	public final boolean isCancelled() {
		return mCancelled;
	}

	/**
	 * The flag is checked on the main thread when the result arrives, so onPostExecute is skipped
	 * even if doInBackground has already returned; before execute there is no future, and the call
	 * reports true.
	 */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		mCancelled = true;
		return mFuture == null || mFuture.cancel(mayInterruptIfRunning);
	}

	public final UserTask<Params, Progress, Result> execute(
			final Params... params) {
		if (mStatus != Status.PENDING) {
			throw new IllegalStateException("A task can be executed only once.");
		}
		mStatus = Status.RUNNING;
		onPreExecute();
		final Handler handler = new Handler(Looper.getMainLooper());
		mFuture = sExecutor.submit(new Runnable() {
			public void run() {
				// If this throws, the future keeps the exception and nothing is posted, so the
				// status stays RUNNING and onPostExecute never runs.
				final Result result = doInBackground(params);
				handler.post(new Runnable() {
					public void run() {
						mStatus = Status.FINISHED;
						if (!mCancelled) {
							onPostExecute(result);
						}
					}
				});
			}
		});
		return this;
	}
}
