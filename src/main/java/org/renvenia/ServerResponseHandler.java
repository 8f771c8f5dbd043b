/*
 * Handles a server reply for a send started from a ConversationForm. The reply is first decoded as
 * an image, which is put on the form above the input field together with a close command. If
 * decoding fails, the text path runs instead: it removes any earlier image round, then checkAnswer
 * reads the srm, srmm, num and txt tags. It appends the reply text, shows an alert for the result
 * code, updates the sent counters and stores the service values. Progress text and the cookie are
 * written back to the compose screen.
 */
package org.renvenia;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;

final class ServerResponseHandler extends ConnectionManager {
    private final ConversationForm composeScreen;
    /**
     * Starts as the cookie passed to the constructor; setCookieToStore replaces it and
     * getStoredCookie returns it.
     */
    private String storedCookie;

    public ServerResponseHandler(ConversationForm screen, String host, String query, final String cookie) {
        super(query, host);
        this.composeScreen = screen;
        this.storedCookie = cookie;
    }

    protected void handleReply(byte[] data, String text) {
        try {
            // When data is null this throws, and the outer catch sends control to the text path,
            // which then uses the text argument.
            final int len = data.length;
            final Image img = Image.createImage(data, 0, len);
            // For the first image of a round, the image item is appended and then the input field,
            // so the input field directly follows the image; the text path's removal expects
            // exactly that layout.
            if(composeScreen.imageItem == null) {
                try {
                    composeScreen.imageItem = new ImageItem("", img, ImageItem.LAYOUT_NEWLINE_AFTER, null);
                    composeScreen.append(composeScreen.imageItem);
                    composeScreen.append(composeScreen.inputField);
                    composeScreen.addCommand(ConversationForm.closeCommand(composeScreen));
                } catch (Exception e) {
                }
                goText.display.setCurrent(composeScreen);
            } else {
                composeScreen.imageItem.setImage(img);
                composeScreen.addCommand(ConversationForm.closeCommand(composeScreen));
            }
            // Cleared after every image; the text path checks whether this field is empty.
            composeScreen.inputField.setString("");
            return;
        } catch (Exception e) { // fall through to text response if not a img
        }
        try {
            // A non-empty input field means an image round was shown. Items after the input field
            // are removed, then the input field and the item before it; a later image starts a new
            // round.
            if (composeScreen.inputField.getString().compareTo("") != 0)
            {
                while (!composeScreen.get(composeScreen.size() - 1).equals(composeScreen.inputField)) {
                    composeScreen.delete(composeScreen.size() - 1);
                }
                composeScreen.delete(composeScreen.size() - 1);
                composeScreen.delete(composeScreen.size() - 1);
                composeScreen.inputField.setString("");
                composeScreen.imageItem = null;
            }
            String t = text;
            // Raw bytes take precedence over text, and they are decoded with the platform's
            // default encoding.
            if(data != null) t = new String(data);
            checkAnswer(t);
        } catch(Exception e2) {
            TextUtil.showAlert("Error", e2.toString(), AlertType.ERROR);
        }
    }

    protected void checkAnswer(final String text) {
        // getting srm value, or keeping the current value
        // if none
        final String srmString = TextUtil.extractTag(text, "srm");
        // Any parse failure, including a null tag value, leaves -1, and -1 makes the final lines
        // skip setSrm.
        int srm = -1;
        try {
            srm = Integer.parseInt(srmString);
        } catch(Exception e) { }
        
     // getting srmm value, or keeping the current value
        // if none
        final String srmmString = TextUtil.extractTag(text, "srmm");
        int srmm = -1;
        try {
            srmm = Integer.parseInt(srmmString);
        } catch(Exception e) { }
        
        // extracting the result code, with an optional count after a comma
        String numString = TextUtil.extractTag(text, "num");
        // The default -2 reports "Error in service answer" when num is missing or cannot be
        // parsed.
        int number = -2;
        int sentCount = -1;
        int failedCount = -1;
        try {
            // "0,3!" gives sentCount 3 and number 0, and "0,2" gives failedCount 2 and number 0.
            // In "0,3!x" the '!' is not last, so parsing "3!x" fails and number stays -2.
            if(numString.indexOf(",") != -1 && numString.indexOf("!") == numString.length() - 1) {
                sentCount = Integer.parseInt(numString.substring(numString.indexOf(",") + 1, numString.indexOf("!")));
                numString = numString.substring(0, numString.indexOf(","));
            } else if(numString.indexOf(",") != -1) {
                failedCount = Integer.parseInt(numString.substring(numString.indexOf(",") + 1));
                numString = numString.substring(0, numString.indexOf(","));
            }
            number = Integer.parseInt(numString);
        } catch(Exception e) { }

        // extracting response message
        final String message = TextUtil.extractTag(text, "txt");
        
        // show the response text, then report the result code
        composeScreen.append(message);
        goText.display.setCurrent(composeScreen);
        switch(number) {
        case 0:
            // The count added to the service and to global storage comes from sentCount, else from
            // failedCount, else from the number of targets; only the failedCount case warns that
            // sending was partial.
            if(sentCount >= 0) {
                composeScreen.service.addSent(sentCount, composeScreen.cookie);
                goText.storage.addSent(sentCount);
                TextUtil.showAlert("OK", "Text sent!", AlertType.INFO);
            } else if(failedCount >= 0) {
                composeScreen.service.addSent(failedCount, composeScreen.cookie);
                goText.storage.addSent(failedCount);
                TextUtil.showAlert("Warning", "Warning: message not fully sent!", AlertType.WARNING);
            } else {
                composeScreen.service.addSent(composeScreen.contacts.getTargets().length, composeScreen.cookie);
                goText.storage.addSent(composeScreen.contacts.getTargets().length);
                TextUtil.showAlert("OK", "Text sent!", AlertType.INFO);
            }
            break;
        case 1:
        	TextUtil.showAlert("Error", "Data error", AlertType.ERROR);
            break;
        case 2:
        	TextUtil.showAlert("Error", "Login error", AlertType.ERROR);
            break;
        case 3:
        	TextUtil.showAlert("Error", "Website error (" + composeScreen.service.getString(0) +")", AlertType.ERROR);
            break;
        case -1:
            TextUtil.showAlert("Error", "GPRS error: it was not possible to do the connection", AlertType.ERROR);
            break;
        case -2:
            TextUtil.showAlert("Error", "Error in service answer.", AlertType.ERROR);
            break;
        default:
            TextUtil.showAlert("Error", "Unknow error: " + number, AlertType.ERROR);
            break;
        }
        // The service values are applied after the alert, and only when they parsed to a
        // non-negative number.
        if(srm >= 0) composeScreen.service.setSrm(srm);
        if(srmm >= 0) composeScreen.service.setSrmm(srmm);
    }

    protected void showScreen() {
        // The form is shown again only if it is already the visible screen.
        if(composeScreen.isShown()) {
            goText.display.setCurrent(composeScreen);
        }
    }

    protected void setProgressText(final String str, final int type) {
        // Each progress type updates its own item on the compose screen; any other type is
        // ignored.
        switch(type) {
        case PROGRESS_STATUS:
            composeScreen.statusItem.setText(str);
            break;
        case PROGRESS_BYTEIN:
            composeScreen.receivedItem.setText(str);
            break;
        case PROGRESS_BYTEOUT:
            composeScreen.sentItem.setText(str);
            break;
        }
    }

    /**
     * The cookie is also kept on the compose screen, which addSent stores once the send
     * succeeds.
     */
    protected void setCookieToStore(final String str) {
    	composeScreen.cookie = str;
    	storedCookie = str;
    }

    protected String getStoredCookie() {
        return storedCookie;
    }
}
