/*
 * The job a WorkerThread runs: it is handed the source of the text to work on.
 */
package org.renvenia;

public interface WorkerCallback {
  public void run(TextSource source);
}
