/*
 * A generic yes/no screen that shows a message and reports the caller's action code to the
 * ConfirmListener: Ya calls onConfirm and Tidak calls onCancel. The code lets one listener tell
 * several pending confirmations apart. The form shows itself at once on the listener's display.
 */
package org.renvenia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class ConfirmForm extends Form implements CommandListener  {
      private Command yesCommand;
      private Command noCommand;
      private String message;
      private StringItem messageItem;
      private ConfirmListener listener;
      private int actionCode;
      private Display display;

      public ConfirmForm(ConfirmListener listener, String message, int actionCode) {
        super("");
       this.listener = listener;
       this.message = message;
       this.actionCode = actionCode;
       this.display = listener.getDisplay();
       // The message is the item's label and its text is empty, so the whole prompt is shown as
       // the label.
       messageItem = new StringItem(this.message,"");
       append(messageItem);
                   yesCommand = new Command("Ya", Command.SCREEN, 1);
             noCommand = new Command("Tidak", Command.BACK, 2);
             addCommand(yesCommand);
             addCommand(noCommand);
             setCommandListener(this);
             this.display.setCurrent(this);

      }

      public final void commandAction(Command c, Displayable d) {

          // The form does not leave the screen by itself; the listener decides what to show next.
          if (c == noCommand) {
              listener.onCancel(actionCode);
          } else if (c == yesCommand) {
              listener.onConfirm(actionCode);
          }

      }

}
