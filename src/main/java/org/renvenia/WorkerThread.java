/*
 * The shared background thread, goText.worker, started through TextUtil.startWorker. It runs its
 * callback on the text source once, unless it was cancelled before it got to it.
 */
package org.renvenia;

public final class WorkerThread extends Thread {
  private final WorkerCallback callback;
  private final TextSource source;
  private boolean cancelled = false;

  public WorkerThread(WorkerCallback aCallback, TextSource aSource) {
    callback = aCallback;
    source = aSource;
  }

  public final void run() {
    if (!cancelled) {
      callback.run(source);
    }
  }

  public final void cancel() {
    cancelled = true;
  }
}
