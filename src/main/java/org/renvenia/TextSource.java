/*
 * Supplies the text that TextUtil pages and a WorkerThread works on.
 */
package org.renvenia;

public interface TextSource {
  public String getText();
}
