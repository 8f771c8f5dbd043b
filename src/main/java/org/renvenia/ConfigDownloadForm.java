/*
 * Shows a waiting screen for one service while a ServiceConfigTask, given the parent list, the
 * service and this form, runs on its own thread to download that service's configuration.
 */
package org.renvenia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class ConfigDownloadForm  extends Form implements CommandListener {

     private final ServiceList parentList;
     private ServiceRecord service;
     private Command backCommand;


     public ConfigDownloadForm(ServiceList parent, ServiceRecord service) {
             super(service.getString(0));
             this.parentList = parent;
             this.service = service;

             backCommand = new Command("Kembali", Command.BACK, 2);
             addCommand(backCommand);
             setCommandListener(this);


             append("Tunggu koneksi ke server untuk mendownload file konfigurasi!\n");
             goText.display.setCurrent(this);
             ServiceConfigTask task = new ServiceConfigTask(parentList.midlet,service,this);
             (new Thread(task)).start();
     }

     public final void commandAction(Command c, Displayable d) {
         if (c == backCommand) {
            // Back builds and shows a new ServiceList rather than redisplaying parentList, so the
            // rows are re-read from goText.services.
            new ServiceList(parentList.midlet);
         }
     }

}
