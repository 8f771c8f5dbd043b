/*
 * Builds and runs the screen where the user types message destinations, with one text field per
 * destination and input rules chosen by config setting 12: all email, all phone, or one phone
 * field plus one email field. Fields start filled from the controller's existing targets and start
 * empty where none can be read. The Send, Ok and Contact commands each run the same validation
 * pass, which registers every non-empty field with the controller's targets before moving on. If
 * any entry is rejected, a warning is shown instead. Reset only empties the fields.
 */
package org.renvenia;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

/**
 * Form screen to get targets input from user
 *
 */
final class DestinationForm extends Form 
implements CommandListener, ItemStateListener {
 
	/**
	 * One field per destination, in screen order; in mixed mode index 0 is the phone field and
	 * index 1 is the email field.
	 */
	private TextField[] textFields;
	private Command resetCommand;
	private Command okCommand;
	private Command contactCommand;
	private Command sendCommand;

	/**
	 * Supplies the config settings, the target store and the screen to return to after a warning.
	 */
	private final TargetController controller;
	
	/**
	 * construct DestinationForm with given TargetController.
	 * @param controller {@link TargetController}
	 */
	public DestinationForm(final TargetController controller) {
		super("Tujuan");
		this.controller = controller;
		// Building the form also makes it the current display, so creating the object is enough to
		// show it.
		this.buildForm();
	}
   
	/**
	 * build this form.
	 */
	private void buildForm() {
		// setting 8: number of destination fields
		this.textFields = new TextField[controller.config.getInt(8)];
		
		// setting 12: destination format (0 email, 1 phone, 2 phone and email)
		switch (controller.config.getInt(12)) {
			case 0:
				for (int i = 0; i < textFields.length; i++) {
					try {
						// Any exception while reading target i, such as no target at that index,
						// falls through to the empty field below.
						this.textFields[i] = new TextField("Tujuan " + (i+1),controller.targets.getTargets()[i], 50, TextField.EMAILADDR );
					} catch(Exception ex) {
						this.textFields[i] = new TextField("Tujuan " + (i+1),"", 50, TextField.EMAILADDR );
					}
					this.append(this.textFields[i]);
				}
				break;
			case 1:
				for (int i = 0; i < textFields.length; i++) {
					try {
						this.textFields[i] = new TextField("Tujuan " + (i+1),controller.targets.getTargets()[i], 14, TextField.PHONENUMBER );
					} catch(Exception ex) {
						this.textFields[i] = new TextField("Tujuan " + (i+1),"", 14, TextField.PHONENUMBER );
					}
					this.append(this.textFields[i]);
				}
				break;
			case 2:
				// Each row is {constraint, max length}: row 0 is phone with 13 characters and row
				// 1 is email with 50, giving captions "Tujuan 1" and "Tujuan (Email :) 2".
				final int[][] formatLikes= {{TextField.PHONENUMBER, 13},
				        {TextField.EMAILADDR, 50}
				};
				
				final String[] captions = {"Tujuan", "Tujuan (Email :)"};
				// Counts failed reads so that the next field reads the same target index again;
				// e.g. if reading index 0 fails at i=0, then at i=1 the code reads index 1-1=0.
				int lastRange = 0;
				for(int i=0; i < formatLikes.length; i++) {
					try {
						this.textFields[i] = new TextField(captions[i] + " "+(i +1),controller.targets.getTargets()[i-lastRange], formatLikes[i][1], formatLikes[i][0] );
					} catch(Exception ex) {
						this.textFields[i] = new TextField(captions[i] + " "+(i +1),"", formatLikes[i][1], formatLikes[i][0] );
						lastRange++;
					}
					this.append(this.textFields[i]);
				}					
				break;
		}
		
		this.sendCommand = new Command("Kirim", Command.SCREEN, 1);
		this.okCommand = new Command("Ok", Command.SCREEN, 2);
		this.resetCommand = new Command("Reset", Command.SCREEN, 3);
		this.contactCommand = new Command("Kontak", Command.SCREEN, 4);
		this.addCommand(sendCommand);
		this.addCommand(this.okCommand);
		this.addCommand(this.resetCommand);
		this.addCommand(this.contactCommand);
		this.setCommandListener(this);
		this.setItemStateListener(this);
		// Shows this form right away, before the constructor returns.
		goText.display.setCurrent(this);
	}
    
	
	
	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.ItemStateListener#itemStateChanged(javax.microedition.lcdui.Item)
	 **/
	public void itemStateChanged(final Item item) {
		// In mixed mode only one of the two fields may hold a value, so editing either one empties
		// the other.
		if (this.controller.config.getInt(12) == 2) {
			if (item.equals(this.textFields[0])) {
				this.textFields[1].setString("");
			} else if (item.equals(this.textFields[1])) {
				this.textFields[0].setString("");
			}
		}		
	}
	
	/**
	 * Validation for mixed format.
	 * @return number of targets that do not match with format.
	 */
	private int validateMixedTargets() {
		// Field 0 is checked as a phone number and field 1 as an email address; the result is the
		// sum of rejects from both.
		return this.normalizePhoneRange(0,1) + this.validateEmailRange(1, 2);
	}
	
	/**
	 * Validation for phone format.
	 * @return number of targets that do not match with format.
	 */
	private int validatePhoneTargets() {
		return this.normalizePhoneRange(0,textFields.length);
	}
	
	/**
	 * Validation for phone format, given lower and upper bound of targets index
	 * @param low lower bound of targets index, inclusive.
	 * @param upper upper bound of targets index, exclusive.
	 * @return number of targets that do not match with format.
	 */
	private int normalizePhoneRange(final int low, final int upper) {
		int bad = 0;
		for(int i=low; i < upper; i++) {
			// Empty fields are skipped, so they are neither sent to the target store nor counted
			// as bad.
			if (textFields[i].getString().length() > 0) {
				if (textFields[i].getString().compareTo("") != 0
						&& ! textFields[i].getString().startsWith("+") 
						&& ! textFields[i].getString().startsWith("00") ) {
					// A number with no international lead ("+" or "00") gets the user's number
					// prefix put in front of it, and the field is rewritten to show this. For
					// example "812" becomes the prefix followed by "812", while "+44..." or
					// "0044..." stay as they are. The field grows to hold the prefix.
					textFields[i].setMaxSize(Math.max(textFields[i].getMaxSize(), textFields[i].size() + goText.storage.getCountryPrefix().length()));
					textFields[i].setString(goText.storage.getCountryPrefix() + textFields[i].getString());
				}
				// A negative result means the target store refused the number. The field is then
				// cleared so the user sees which entry failed.
				if (this.controller.targets.addPhone(this.textFields[i].getString()) < 0) {
					this.textFields[i].setString("");
					bad++;
				}
			}
		}
		return bad;
	}
	
	/**
	 * Validation for email format.
	 * @return number of targets that do not match with format.
	 */
	private int validateEmailTargets() {
		return this.validateEmailRange(0, this.textFields.length);
	}
	
	/**
	 * Validation for email format, given lower and upper bound of targets index
	 * @param low lower bound of targets index, inclusive.
	 * @param upper upper bound of targets index, exclusive.
	 * @return number of targets that do not match with format.
	 */
	private int validateEmailRange(final int low, final int upper) {
		int bad = 0;
		for(int i=low; i < upper; i++) {
			if (this.textFields[i].getString().length() > 0 ) {
				// As with phones, a negative result from addEmail is counted as bad and the field
				// is cleared.
				if (this.controller.targets.addEmail(this.textFields[i].getString()) < 0) {
					this.textFields[i].setString("");
					bad++;
				}
			}
		}
		return bad;
	}
	
	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 **/
	public void commandAction(final Command command, final Displayable displayable) {
		if (command == resetCommand) {		
			for(int i=0; i < this.textFields.length; i++) {
				// mixed mode builds only the first two of the fields
				if (textFields[i] != null) textFields[i].setString("");
			}
		} else if (command == sendCommand ) {
			// Each action calls buildList before validating, so the add calls made during this
			// pass come after it.
			this.controller.targets.buildList();
			int bads = 0;
			switch (this.controller.config.getInt(12)) {
				case 0:{
					bads = this.validateEmailTargets();
					break;
				}
				case 1:{
					bads = this.validatePhoneTargets();
					break;
				}
				case 2:{
					bads = this.validateMixedTargets();
					break;
				}
			}
			// Any rejected entry stops the send and shows a warning that leads back to the
			// controller's return screen.
			if (bads > 0) {
				TextUtil.showAlert("Peringatan",
								   "Tujuan salah",
								   this.controller.returnScreen,
								   AlertType.WARNING);
			} else {
				TargetController.send(this.controller);
			}		
		} else if (command == this.okCommand) {
			this.controller.targets.buildList();
			int bads = 0;
			switch (this.controller.config.getInt(12)) {
				case 0:{
					bads = this.validateEmailTargets();
					break;
				}
				case 1:{
					bads = this.validatePhoneTargets();
					break;
				}
				case 2:{
					bads = this.validateMixedTargets();
					break;
				}
			}
			if (bads > 0) {
				TextUtil.showAlert("Peringatan",
				   				   "Tujuan salah",
				   				   this.controller.returnScreen,
				   				   AlertType.WARNING);
			} else {
				this.controller.confirmTargets();
			}			
		} else if (command == this.contactCommand) {		
			this.controller.targets.buildList();
			int bads = 0;
			switch (this.controller.config.getInt(12)) {
				case 0:{
					bads = this.validateEmailTargets();
					break;
				}
				case 1:{
					bads = this.validatePhoneTargets();
					break;
				}
				case 2:{
					bads = this.validateMixedTargets();
					break;
				}
			}
			if (bads > 0) {
				// Here the warning text includes the number of rejected entries in parentheses.
				TextUtil.showAlert("Peringatan",
		                   		   "Nama telah terpakai("+bads+").",
		                   		   this.controller.returnScreen,
		                   		   AlertType.WARNING);
			} else {
				// The contact list is opened only after every non-empty field has been accepted.
				// It receives this form so that it can reach the controller through getController.
				new ContactList(this);
			}
		} 	
	}	

	/**
	 * @param form the form to read from.
	 * @return the controller of the given form.
	 */
	static TargetController getController(final DestinationForm form) {
		return form.controller;
	}
}
