/*
 * The contact list that the contact forms of this part are given: the ListModContacts list, with
 * the midlet it was opened from as its parent. Making one shows the list read from
 * goText.contacts, and records it as the midlet's list screen that the forms go back to.
 */
package org.renvenia;

public final class ContactListController extends ListModContacts {
    final goText parent;
    final goText midlet;

    public ContactListController(goText midlet) {
        super();
        this.parent = midlet;
        this.midlet = midlet;
        midlet.listScreen = this;
    }
}
