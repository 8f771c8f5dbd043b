/*
 * A Runnable task that is given the goText midlet through attach.
 */
package org.renvenia;

public interface ConfigTask extends Runnable {
  public void attach(goText midlet);
  public void setProgressListener(ProgressListener listener);
}
