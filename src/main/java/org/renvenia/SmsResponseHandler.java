/*
 * Handles the server's reply to a send started from a ConversationForm, and writes the result into
 * that form's items. handleReply first tries to decode the bytes as an image. The first image adds
 * an image item, the input field and a close command; later images only replace the picture. Bytes
 * that do not decode become text for checkAnswer, which reads the srm, srmm, num and txt tags,
 * appends the txt, shows an alert and, on success, adds to the sent counters of both the form's
 * service and goText.storage. Progress texts and the cookie are also copied to the form.
 */
package org.renvenia;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;

final class SmsResponseHandler extends ConnectionManager {
    private final ConversationForm owner;
    /**
     * Starts as the cookie passed to the constructor and is replaced only by setCookieToStore.
     */
    private String storedCookie;

    public SmsResponseHandler(ConversationForm owner, String url, String arguments, String storedCookie) {
        super(arguments, url);
        this.owner = owner;
        this.storedCookie = storedCookie;
    }

    protected final void handleReply(byte[] data, String type) {
        try {
            // Null data throws here, so it goes to the text branch, where type is left as it was.
            Image image = Image.createImage(data, 0, data.length);
            if (this.owner.imageItem == null) {
                try {
                    this.owner.imageItem = new ImageItem("", image, ImageItem.LAYOUT_NEWLINE_AFTER, null);
                    this.owner.append(this.owner.imageItem);
                    this.owner.append(this.owner.inputField);
                    this.owner.addCommand(ConversationForm.closeCommand(this.owner));
                } catch (Exception exception) {
                }
                goText.display.setCurrent(this.owner);
            } else {
                this.owner.imageItem.setImage(image);
                this.owner.addCommand(ConversationForm.closeCommand(this.owner));
            }
            // Once the field is empty, a text reply that arrives before the user types anything
            // skips the item removal below.
            this.owner.inputField.setString("");
            return;
        } catch (Exception exception) {
            // not an image: drop the items after the input field and handle the data as text
            try {
                // Removes every item after the input field, then the input field itself and the
                // item just before it; a later image starts a new round.
                if (this.owner.inputField.getString().compareTo("") != 0) {
                    while (this.owner.get(this.owner.size() - 1).equals(this.owner.inputField) == false) {
                        this.owner.delete(this.owner.size() - 1);
                    }
                    this.owner.delete(this.owner.size() - 1);
                    // handleReply appends the image item directly before the input field, so this
                    // deletes it, which is why imageItem is reset to null.
                    this.owner.delete(this.owner.size() - 1);
                    this.owner.inputField.setString("");
                    this.owner.imageItem = null;
                }
                if (data != null) {
                    // The bytes are decoded with the platform's default encoding. When data is
                    // null, the type string itself is checked as the response.
                    type = new String(data);
                }
                checkAnswer(type);
            } catch (Exception ee) {
                TextUtil.showAlert("Loi", ee.toString(), AlertType.ERROR);
            }
        }
    }

    protected final void checkAnswer(String response) {
        // -1 marks a tag that is missing or not a number. srm and srmm are applied only when they
        // are 0 or more.
        int srm = -1, srmm = -1, num = -1, toAdd = -1;
        int error;
        String data = TextUtil.extractTag(response, "srm");
        try {
            srm = Integer.parseInt(data);
        } catch (Exception exception) {
        }
        data = TextUtil.extractTag(response, "srmm");
        try {
            srmm = Integer.parseInt(data);
        } catch (Exception exception) {
        }

        data = TextUtil.extractTag(response, "num");
        try {
            // "0,5!" gives toAdd 5 and error 0, "0,3" gives num 3 and error 0, and "2" gives error
            // 2. A missing or non-numeric tag ends in error -2.
            if ((data.indexOf(",") != -1) && (data.indexOf("!") == (data.length() - 1))) {
                toAdd = Integer.parseInt(data.substring(data.indexOf(",") + 1, data.indexOf("!")));
                data = data.substring(0, data.indexOf(","));
            } else if (data.indexOf(",") != -1) {
                num = Integer.parseInt(data.substring(data.indexOf(",") + 1));
                data = data.substring(0, data.indexOf(","));
            }
            error = Integer.parseInt(data);
        } catch (Exception exception) {
            error = -2;
        }

        String alertText = TextUtil.extractTag(response, "txt");
        this.owner.append(alertText);
        goText.display.setCurrent(this.owner);

        switch (error) {
            case 0:
                // toAdd takes precedence over num. With neither, the sent count is the number of
                // targets.
                if (toAdd >= 0) {
                    this.owner.service.addSent(toAdd, this.owner.cookie);
                    goText.storage.addSent(toAdd);
                    TextUtil.showAlert("OK", "Text sent!", AlertType.INFO);
                } else if (num < 0) {
                    this.owner.service.addSent(this.owner.contacts.getTargets().length, this.owner.cookie);
                    goText.storage.addSent(this.owner.contacts.getTargets().length);
                    TextUtil.showAlert("OK", "Text sent!", AlertType.INFO);
                } else {
                    this.owner.service.addSent(num, this.owner.cookie);
                    goText.storage.addSent(num);
                    // A num of 0 or more on a success reply means only that many were sent, so a
                    // warning is shown.
                    TextUtil.showAlert("Warning", "Warning: message not fully sent!", AlertType.WARNING);
                }
                break;
            case 1:
                TextUtil.showAlert("Loi", "Data loi", AlertType.ERROR);
                break;
            case 2:
                TextUtil.showAlert("Loi", "Login loi co the sai pass va tk", AlertType.ERROR);
                break;
            case 3:
                TextUtil.showAlert("Loi", "Website loi (" + this.owner.service.getString(0) + ")", AlertType.ERROR);
                break;
            case -1:
                TextUtil.showAlert("Loi", "GPRS khong co: hoac khong ket noi du lieu duoc", AlertType.ERROR);
                break;
            case -2:
                TextUtil.showAlert("Loi", "Loi cua sever .", AlertType.ERROR);
                break;
            default:
                TextUtil.showAlert("Loi", "Unknow loi: " + error, AlertType.ERROR);
                break;
        }

        // These are applied after the alert, whatever the error code was.
        if (srm >= 0) {
            this.owner.service.setSrm(srm);
        }
        if (srmm >= 0) {
            this.owner.service.setSrmm(srmm);
        }
    }

    protected final void showScreen() {
        // The form is brought back only if it is currently shown.
        if (this.owner.isShown()) {
            goText.display.setCurrent(this.owner);
        }
    }

    /**
     * The status, received and sent items take the texts of their indexes. Other indexes are
     * ignored.
     */
    protected final void setProgressText(String value, int index) {
        switch (index) {
            case PROGRESS_STATUS:
                this.owner.statusItem.setText(value);
                break;
            case PROGRESS_BYTEIN:
                this.owner.receivedItem.setText(value);
                break;
            case PROGRESS_BYTEOUT:
                this.owner.sentItem.setText(value);
                break;
        }
    }

    /**
     * Keeps the form's cookie and the stored cookie equal.
     */
    protected final void setCookieToStore(String cookie) {
        this.owner.cookie = cookie;
        this.storedCookie = cookie;
    }

    protected final String getStoredCookie() {
        return this.storedCookie;
    }
}
