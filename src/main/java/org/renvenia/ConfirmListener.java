/*
 * Told by a ConfirmForm which answer was given to the question with the given action code, and
 * supplies the display the form shows itself on.
 */
package org.renvenia;

import javax.microedition.lcdui.Display;

public interface ConfirmListener {
  public void onConfirm(int actionCode);
  public void onCancel(int actionCode);
  public Display getDisplay();
}
