/*
 * Holds one group of contacts in public fields: its numeric id, its name, a creation date string
 * and its contacts list.
 */
package app.common;

import java.util.ArrayList;

public class ContactGroup {

	public int groupId;
	public String name;
	public String createdDate;
	public ArrayList contacts;
	
	public ContactGroup(int groupId, String name, String createdDate,
			ArrayList contacts) {
		
		this.groupId = groupId;
		this.name = name;
		this.createdDate = createdDate;
		this.contacts = contacts;
	}
}
