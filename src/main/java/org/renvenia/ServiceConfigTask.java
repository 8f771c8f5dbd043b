/*
 * Fetches a service's configuration over HTTP and stores it as a new or updated ServiceRecord,
 * then reports the outcome on the given Form and in an alert. The constructor chosen sets the
 * mode: the one taking a name and URL creates a record, and the one taking a ServiceRecord edits
 * that record. run sends a fixed config request, collects the reply or an error text into
 * response, and closes the connection and streams. It then always passes response to
 * handleResponse, which parses the config tags and writes the record. The network calls block
 * whichever thread runs this Runnable.
 */
package org.renvenia;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Form;

final class ServiceConfigTask implements Runnable {
   private final goText midlet;
    /**
     * Holds the raw reply text, or an error message after a failure; this is what handleResponse
     * parses.
     */
    private String response;
    private HttpConnection connection;
    private InputStream inputStream;
    private OutputStream outputStream;
    private Form form;
    /**
     * 0 creates a record and 1 edits serviceInfo. Any other value skips saving and reports failure
     * as err:-1.
     */
    private int mode = -1;
    private String serviceName;
    private String serviceUrl;
    private ServiceRecord serviceInfo;
    
    // for creating
    public ServiceConfigTask(goText aMidlet, String name, String url, Form form) {
      midlet = aMidlet;
      response = "";
      serviceName = name;
      serviceUrl = url;
      mode = 0; // add service
      this.form = form;            
    }
    
    // for editing
    public ServiceConfigTask(goText aMidlet, ServiceRecord info, Form form) {
      midlet = aMidlet;
      response = "";
      serviceName = info.getString(0);
      serviceUrl = info.getString(1);
      
      mode = 1; // edit service
      serviceInfo = info;
      this.form = form;
    }

    /**
     * Expects the reply to wrap one short tag per setting inside a config tag. A reply without a
     * non-empty config tag is shown whole in an error alert.
     */
    void handleResponse(String response) {
      String config = TextUtil.extractTag(response, "config");
      if (config.length() > 0) {
        // extract ini untuk keperluan alert
        String serviceText = TextUtil.extractTag(config, "t");

        String set_nu = TextUtil.extractTag(config, "nu");
        String set_np = TextUtil.extractTag(config, "np");
        String set_nn = TextUtil.extractTag(config, "nn");
        String set_mr = TextUtil.extractTag(config, "mr");
        String set_mc = TextUtil.extractTag(config, "mc");
        String set_mm = TextUtil.extractTag(config, "mm");
        String set_in = TextUtil.extractTag(config, "in");
        String set_xc = TextUtil.extractTag(config, "xc");
        String set_sc = TextUtil.extractTag(config, "sc");
        String set_cm = TextUtil.extractTag(config, "cm");
        String set_cf = TextUtil.extractTag(config, "cf");
        String set_mmm = TextUtil.extractTag(config, "mmm");
        // mm and mmm default to "0" when absent. In edit mode, nu, np, nn, mr, mc and in must hold
        // integers, or the edit is refused like an incomplete new service (err:0).
        if (set_mm.equals("")) { set_mm = "0"; }
        if (set_mmm.equals("")) { set_mmm = "0"; }        
        int result = -1;
        if (this.mode == 0) {
          // create new
          result = ServiceRecord.createRecord(serviceName,serviceUrl,set_nu,set_np,set_nn,set_mr,set_mc,set_mm,set_in,set_xc,set_sc,set_cm,set_cf,set_mmm);
        } else if (this.mode == 1) {
          // Editing keeps the record's own values at indexes 3, 5, 7, 11, 13, 18, 19 and 21. It
          // overwrites the name, the URL and the fields the server sent.
          try {
            result = serviceInfo.save(serviceName,serviceUrl,Integer.parseInt(set_nu),serviceInfo.getString(3),
              Integer.parseInt(set_np),serviceInfo.getString(5),Integer.parseInt(set_nn),serviceInfo.getString(7),
              Integer.parseInt(set_mr),
              Integer.parseInt(set_mc),Integer.parseInt(set_mm),serviceInfo.getInt(11),        
              Integer.parseInt(set_in),
              serviceInfo.getString(13),set_xc,set_sc,set_cm,set_cf,
              serviceInfo.getInt(18),serviceInfo.getString(19),Integer.parseInt(set_mmm),serviceInfo.getInt(21));
          } catch (NumberFormatException e) {
            result = 0;
          }
        }            
        // Only a positive result from createRecord or save counts as success. Anything else is
        // shown with its code.
        if (result > 0) {
          // success
          this.form.append("Operasi sukses!\n");
          // prepare alert text
          String alertText = "";
          if (serviceText.length() > 0) { alertText = "Pesan dari layanan :\n" + serviceText;}
          TextUtil.showAlert("OK","Layanan ditambahkan!\n" + alertText,midlet,AlertType.INFO);
        } else {
          // error
          this.form.append("Operasi gagal.\n");
          TextUtil.showAlert("Error","Error dalam menambah layanan (err:" + result + ")",midlet,AlertType.ERROR);            
        }
      } else {
        // response error
        this.form.append("Operasi gagal.\n");
        TextUtil.showAlert("Error","Error pada respon server :\n" + response,midlet,AlertType.ERROR);
      }   
    }  
    
    public final void run() {
      try {
        // init connection
        connection = null;
        inputStream = null;
        outputStream = null;
        // request
        String request = "";
        // version
        request += "spv=" + "2.0" + "&";
        // language        
        request += "lang=" + "id" + "&";
        // action         
        request += "action=" + "config";
        // Connection mode 0 posts the request as a form-encoded body. Any other mode sends it as a
        // GET query string appended to the URL.
        if (goText.storage.getConnectionMethod() == 0) {       
          byte[] in = request.getBytes();
          connection = (HttpConnection) Connector.open(serviceUrl,Connector.READ_WRITE);
          connection.setRequestMethod(HttpConnection.POST);
          connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
          connection.setRequestProperty("Content-Length", String.valueOf(in.length));
          connection.setRequestProperty("Connection", "close");
          // send data
          outputStream = connection.openOutputStream();
          outputStream.write(in);
          outputStream.close();
        } else {
          connection = (HttpConnection) Connector.open(serviceUrl + "?" + request);
        }
    
        // get response
        int responseCode = connection.getResponseCode();
        if (responseCode == HttpConnection.HTTP_OK) {
          inputStream = connection.openInputStream();
          int ioChar;
          // Reads byte by byte and casts each byte to a char, so the reply is treated as one byte
          // per character.
          while ((ioChar = inputStream.read()) != -1) {
            response += (char) ioChar;
          }
          inputStream.close();
        } else {
          // A non-200 status becomes an error text. It has no config tag, so handleResponse shows
          // it as a server error.
          response = "Error Response Code (" + responseCode + ")";
        }
        
                
    
      } catch (Exception ignored) {
        // mobile connection fails.
        response = "GPRS error: tdk dapat menjalankan koneksi";
      } finally {
        if (outputStream != null) {
          try {
            outputStream.close();
          } catch (Exception ignored) {
          }
        }
        if (inputStream != null) {
          try {
            inputStream.close();
          } catch (Exception ignored) {
          }
        }
    
        if (connection != null) {
          try {
            connection.close();
          } catch (Exception ignored) {
          }
        }
        // This call is in finally, so the form and alert are updated whether the request
        // succeeded, got an error status or threw.
        handleResponse(response);        
      }
    }
}
