package org.renvenia;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;

/**
 * Lists goText.services in array order. Each change builds a new instance, which shows itself.
 */
public final class ServiceListForm extends List implements CommandListener,
		ConfirmListener {

	private Command newCommand;
	private Command deleteCommand;
	private Command editCommand;
	private Command updateCommand;
	private Command downCommand;
	private Command upCommand;
	private Command defaultCommand;
	private Command backCommand;
	private Command copyCommand;

	private int position = 0;

	private static int maxLabelLength = 16;

	public ServiceListForm() {
		super("", List.IMPLICIT);
	
		// Append the configured services
		populate();
	}

	private void populate() {
		// Insert services
		this.setTitle("Dịch vụ:" + goText.services.length);
		if (goText.services.length == 0) {
			setTicker(new Ticker("Không có dịch vụ. Bấm Mới để thiết lập mới"));
		} else {
			Image ok = null;
			Image no = null;
			// If either image fails to load it stays null and those rows show text only.
			try {
				ok = Image.createImage("/img/ok.png");
				no = Image.createImage("/img/no.png");
			} catch (Exception e) {
			}

			for (int i = 0; i < goText.services.length; i++) {

				if (goText.services[i].isComplete()) {
					// Field 18 equal to 1 marks the entry shown with the "(D) " prefix.
					if (goText.services[i].getInt(18) == 1) {
						this.append("(D) " + goText.services[i].getString(0), ok);
					} else {
						this.append(goText.services[i].getString(0), ok);
					}
				} else {
					this.append(goText.services[i].getString(0), no);
				}
			}
		}

		newCommand = new Command("Mới", Command.SCREEN, 1);
		editCommand = new Command("Chỉnh sửa", Command.SCREEN, 2);
		updateCommand = new Command("Cập nhật", Command.SCREEN, 3);
		deleteCommand = new Command("Xoá bỏ", Command.SCREEN, 4);
		upCommand = new Command("Lên", Command.SCREEN, 5);
		downCommand = new Command("Xuống", Command.SCREEN, 6);
		defaultCommand = new Command("Mặc định", Command.SCREEN, 7);
		copyCommand = new Command("Bản", Command.SCREEN, 8);
		backCommand = new Command("Trở lại", Command.BACK, 9);

		// Limit da dinh nghia (20 dich vu)
		if (goText.services.length < 20) {
			this.addCommand(newCommand);
		}
		this.addCommand(editCommand);
		this.addCommand(updateCommand);
		this.addCommand(deleteCommand);
		this.addCommand(upCommand);
		this.addCommand(downCommand);
		this.addCommand(defaultCommand);
		this.addCommand(copyCommand);
		this.addCommand(backCommand);
		this.setCommandListener(this);
		// Every constructed list makes itself current, so "new ServiceListForm()" both refreshes
		// and shows the list.
		goText.display.setCurrent(this);
	}

	public void commandAction(Command c, Displayable d) {
		if (c == List.SELECT_COMMAND || c == editCommand) {
			if (getSelectedIndex() >= 0) {
				new ServiceDetailForm(this,
						goText.services[getSelectedIndex()]);
			}
		} else if (c == backCommand) {
			// Trở lại màn hình chính
			goText.display.setCurrent(goText.currentScreen);
		} else if (c == updateCommand) {
			if (getSelectedIndex() >= 0) {
				new ServiceWaitForm(this,
						goText.services[getSelectedIndex()]);
			}
		} else if (c == newCommand) {
			// Tạo dịch vụ mới
			new NewServiceForm(new ServiceList(goText.currentScreen.midlet));
		} else if (c == upCommand) {
			// In reorder mode 0 the swap is local. At the first row, or with no selection, the index
			// is out of range and the exception skips the refresh.
			if (goText.storage.getReorderMode() == 0) {
				try {
					ServiceRecord.swapRecords(goText.services[getSelectedIndex()], goText.services[getSelectedIndex() - 1]);

					new ServiceListForm();
				} catch (Exception e) {
				}
			} else {
				// At the top edge other stays -1 and is passed on unchanged.
				int other = -1;
				if (getSelectedIndex() - 1 >= 0) {
					other = getSelectedIndex() - 1;
				}

				ShuffleTask reorderTask = new ShuffleTask(other, getSelectedIndex(), goText.currentScreen.midlet);
				reorderTask.setProgressListener(new ProgressListener(reorderTask, goText.currentScreen.midlet, "services are being reordered."));

			}

		} else if (c == downCommand) {
			if (goText.storage.getReorderMode() == 0) {
				try {
					ServiceRecord.swapRecords(goText.services[getSelectedIndex()], goText.services[getSelectedIndex() + 1]);
					new ServiceListForm();
				} catch (Exception e) {
				}
			} else {

				int other = -1;
				// At the bottom edge other stays -1.
				if (getSelectedIndex() < size() -1) {
					other = getSelectedIndex() + 1;
				}
				ShuffleTask reorderTask = new ShuffleTask(getSelectedIndex(), other, goText.currentScreen.midlet);
				reorderTask.setProgressListener(new ProgressListener(reorderTask, goText.currentScreen.midlet, "services are being reordered."));
			}
		} else if (c == defaultCommand) {
			try {
				// If the selected entry already has field 18 set, it is only cleared. Otherwise
				// all are cleared and then setDefault(true) is called on it. With no selection,
				// nothing is refreshed.
				if (goText.services[getSelectedIndex()].getInt(18) == 1) {
					ServiceRecord.clearDefault();
				} else {
					ServiceRecord.clearDefault();
					goText.services[getSelectedIndex()].setDefault(true);
				}
				new ServiceListForm();
			} catch (Exception e) {
			}

		} else if (c == copyCommand) {
			if (getSelectedIndex() >= 0) {

				int result = copy(goText.services[getSelectedIndex()]);

				// A negative result is an error code and is shown in the alert.
				if (result >= 0) {
					new ServiceListForm();
				} else {
					TextUtil.showAlert("Lỗi", "Lỗi trong khi chèn dịch vụ (err:"
							+ result + ")", AlertType.ERROR);
				}

			}
		} else if (c == deleteCommand) {
			if (getSelectedIndex() >= 0) {
				// Id 0 comes back as code in onConfirm or onCancel.
				new ConfirmForm(
						this,
						"Bạn có chắc bạn muốn xóa các dịch vụ sau đây:"
								+ goText.services[getSelectedIndex()].getString(0) + "?", 0);
			}

		}
	}

	/**
	 * Stores a copy of the service under its label with the lowest numeric prefix that no service
	 * has, and returns the result of createRecord.
	 */
	static int copy(ServiceRecord service) {
		String originalLabel = service.getString(0);

		try {
			// Cuts the label to 14 characters, leaving room for a prefix of up to two
			// digits within 16. Shorter labels throw and stay whole. For example,
			// "AbcdefghijklmnopQ" becomes "Abcdefghijklmn".
			originalLabel = originalLabel.substring(0, maxLabelLength - 2);
		} catch (IndexOutOfBoundsException e) {
		}

		// find a numeric prefix that makes the label unique
		int number = 1;
		// Counts up from 1. If "1Abc" exists, "2Abc" is tried next.
		while (ServiceRecord.containsName(number+originalLabel)) {
			number++;
		}
		String newlabel = number+originalLabel;

		// copy the record's fields by index
		return ServiceRecord.createRecord(newlabel,
				service.getString(1),
				service.getString(2),
				service.getString(4),
				service.getString(6),
				service.getString(8),
				service.getString(9),
				service.getString(10),
				service.getString(12),
				service.getString(14),
				service.getString(15),
				service.getString(16),
				service.getString(17),
				service.getString(20));
	}

	public void onConfirm(int code) {
		if (code == 0) {
			// Uses the selection at confirm time, which should still be the row named in the
			// dialog.
			ServiceRecord.deleteRecord(goText.services[getSelectedIndex()].getId());
			new ServiceListForm();
		}
	}

	public void onCancel(int code) {
		if (code == 0) {
			goText.display.setCurrent(this);
		}
	}

	public Display getDisplay() {
		return goText.display;
	}
}
