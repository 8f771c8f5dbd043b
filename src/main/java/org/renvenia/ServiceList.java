/*
 * Lists the services in goText.services and offers commands to create, edit, download
 * configuration for, delete, reorder and mark a default service. Row indexes equal array indexes,
 * so each command reads the selected record through getSelectedIndex. Most actions end by
 * constructing a new ServiceList, whose constructor shows itself, so the screen reflects the array
 * that the store writes reload. Deletion goes through a ConfirmForm that calls back onConfirm or
 * onCancel with action code 0.
 */
package org.renvenia;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;

public final class ServiceList extends List implements CommandListener, ConfirmListener {

    protected goText midlet;

    private Command backCommand;
    private Command newCommand;
    private Command deleteCommand;
    private Command editCommand;
    private Command updateCommand;
    private Command moveUpCommand;
    private Command moveDownCommand;
    private Command defaultCommand;
    private Command copyCommand;
    private int pendingIndex = 0;

    public ServiceList(goText midlet) {
        super("", List.IMPLICIT);
        this.midlet = midlet;
        buildList();
    }

    private void buildList() {
        setTitle("Layanan: " + String.valueOf(goText.services.length));
        Image validIcon = null, invalidIcon = null;

        if (goText.services.length == 0) {
            setTicker(new Ticker("Tdk ada layanan. Pilih BARU untuk mengatur layanan baru"));
        } else {

            try {
                validIcon = Image.createImage("/img/ok.png");
                invalidIcon = Image.createImage("/img/no.png");
            } catch (Exception e) {
            }

            for (int i = 0; i < goText.services.length; i++) {
                // Complete records get the ok icon and incomplete ones the no icon; a complete
                // record whose field 18 is 1 is the default and gets the "(D) " prefix, which
                // incomplete records never show.
                if (goText.services[i].isComplete() == true) {
                if (goText.services[i].getInt(18) == 1) {
                      append("(D) " + goText.services[i].getString(0), validIcon);
                } else {
                     append(goText.services[i].getString(0), validIcon);
                }
                } else {
                    append(goText.services[i].getString(0), invalidIcon);
                }
            }
        }
        newCommand = new Command("Baru", Command.SCREEN, 1);
        editCommand = new Command("Ubah", Command.SCREEN, 2);
        updateCommand = new Command("Update", Command.SCREEN, 3);
        deleteCommand =new Command("Hapus", Command.SCREEN, 4);
        moveUpCommand = new Command("Atas", Command.SCREEN, 5);
        moveDownCommand = new Command("Bawah", Command.SCREEN, 6);
        defaultCommand = new Command("Default", Command.SCREEN, 7);
        copyCommand = new Command("Salin", Command.SCREEN, 8);
        backCommand = new Command("Kembali", Command.BACK, 9);
        // New is offered only while fewer than 20 services exist, which caps how many can be
        // created from this screen.
        if (goText.services.length < 20)
            addCommand(newCommand);
        addCommand(editCommand);
        addCommand(updateCommand);
        addCommand(deleteCommand);
        addCommand(moveUpCommand);
        addCommand(moveDownCommand);
        addCommand(defaultCommand);
        addCommand(copyCommand);
        addCommand(backCommand);
        setCommandListener(this);
        goText.display.setCurrent(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == List.SELECT_COMMAND || c == editCommand) {
            if (getSelectedIndex() >= 0)
                new ServiceDetailForm(this, goText.services[getSelectedIndex()]);
        } else if (c == backCommand) {
            goText.display.setCurrent(goText.currentScreen);
        } else if (c == updateCommand) {
              if (getSelectedIndex() >= 0)
                new ConfigDownloadForm(this, goText.services[getSelectedIndex()]);
        } else if (c == newCommand) {
            new NewServiceForm(this);
        } else if (c == moveUpCommand) {

            // In reorder mode 0 the two records swap contents directly. On the top row, or
            // with no selection, the lookup at index -1 throws and the exception is swallowed, so
            // the list stays as it is.
            if (goText.storage.getReorderMode() == 0) {
                try {
                    ServiceRecord.swapRecords(goText.services[getSelectedIndex()],
                                  goText.services[getSelectedIndex() - 1]);
                    new ServiceList(this.midlet);
                } catch (Exception e) {

                }
            } else {
                   // Other modes hand the move to a ShuffleTask with a progress screen: row 3
                   // gives start 2 and end 3, while row 0 gives start -1 and end 0.
                   int start = -1; int end = getSelectedIndex();
                   if (getSelectedIndex() - 1 >= 0) {
                       start = getSelectedIndex() - 1;
                       end = getSelectedIndex();
                   }

                   ShuffleTask shuffleTask = new ShuffleTask(start, end, this.midlet);
                   ProgressListener pr = new ProgressListener( shuffleTask ,this.midlet,"Mengurutkan layanan.");
                   shuffleTask.setProgressListener(pr);
            }

        } else if (c == moveDownCommand) {
            if (goText.storage.getReorderMode() == 0) {
                try {
                    ServiceRecord.swapRecords(goText.services[getSelectedIndex()],
                                  goText.services[getSelectedIndex() + 1]);
                    new ServiceList(this.midlet);
                } catch (Exception e) {
                }
            } else {
                // Mirrors move up: row 2 of 5 gives start 2 and end 3, while the last row gives
                // start at that row and end -1.
                int start = getSelectedIndex();
                int end = -1;
                if (getSelectedIndex() < size() - 1) {
                    start = getSelectedIndex();
                    end = getSelectedIndex() + 1;
                }

                ShuffleTask shuffleTask = new ShuffleTask(start, end, this.midlet);
                ProgressListener pr = new ProgressListener( shuffleTask ,this.midlet,"Mengurutkan layanan.");
                shuffleTask.setProgressListener(pr);
            }

        } else if (c == defaultCommand) {
             try {
                 // Toggles the default. If the selected row already is the default, clearing is
                 // enough. Otherwise the old default is cleared first, and because clearDefault
                 // may reload goText.services, the selected record is fetched from the array again
                 // before field 18 is set to 1.
                 if (goText.services[getSelectedIndex()].getInt(18) == 1) {
                    ServiceRecord.clearDefault();
                 } else {
                    ServiceRecord.clearDefault();
                    goText.services[getSelectedIndex()].setDefault(true);
                 }
                 new ServiceList(this.midlet);
             } catch (Exception e) {

             }
        } else if (c == copyCommand) {
            if (getSelectedIndex() >= 0) {
                int result = ServiceListForm.copy(goText.services[getSelectedIndex()]);
                if (result >= 0) {
                    new ServiceList(this.midlet);
                } else {
                    TextUtil.showAlert("Error", "Error dalam menambah layanan (err:" + result + ")",
                                       this.midlet, AlertType.ERROR);
                }
            }
        } else if (c == deleteCommand) {
            if (getSelectedIndex() >= 0) {
                new ConfirmForm(this,"Anda yakin untuk menghapus pesan layanan:" + goText.services[getSelectedIndex()].getString(0) + "?",0);
            }
        }
    }

    public final void onConfirm(int code) {
    if (code == 0) {
      // Uses the row selected at confirmation time; deleteRecord reloads goText.services before
      // the list is rebuilt.
      ServiceRecord.deleteRecord(goText.services[getSelectedIndex()].getId());
      new ServiceList(this.midlet);
    }
    }

    public final void onCancel(int code) {
       if (code == 0) {
           // Cancelling redisplays this list unchanged.
           goText.display.setCurrent(this);
       }
    }

    /**
     * Supplies the display that ConfirmForm shows itself on.
     */
    public final Display getDisplay() {
           return goText.display;
    }
}
