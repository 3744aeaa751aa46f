/*
 * Feeds an expandable list from a JSON array of contact groups. Each group object has a Contacts
 * array, and each group shows as a header with its contacts as child rows. The array sits in a
 * static field, so the last adapter constructed decides what the static addContact and
 * removeContact edit, and those must run only after a constructor has set it. Both edit methods
 * change that array and then rebuild MyApplication.contactsResponse around it, so the app-wide
 * response matches what the list shows. The view and count methods read positions straight from
 * the same array.
 */
package app.common;

import obvira.appsociety.MyApplication;
import obvira.appsociety.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Shared by every instance and by the static edit methods. removeContact replaces it with a
     * new array, and later view calls read the new one.
     */
    private static JSONArray contactGroups;
    private Context context;

    public ContactsExpandableAdapter(Context context, JSONArray contactGroups) {
        this.context = context;
        ContactsExpandableAdapter.contactGroups = contactGroups;
    }

    // Add Contact
    public static void addContact(JSONObject contactSearched) {

        try {

            // Appends the contact to each group whose ContactGroupId string equals the contact's.
            // If no group matches, the contact is stored nowhere, but the response is still
            // rebuilt.
            for (int i = 0; i < contactGroups.length(); i++) {

                if (contactGroups.getJSONObject(i).getString("ContactGroupId")
                        .equals(contactSearched.getString("ContactGroupId"))) {

                    contactGroups.getJSONObject(i).getJSONArray("Contacts").put(contactSearched);
                }
            }

            // The rebuilt settings carry only Status, StatusMessage and ContactGroups, so any
            // other key of contactsResponse is dropped.
            JSONObject updatedSettings = new JSONObject();
            updatedSettings.put("Status", MyApplication.contactsResponse.getString("Status"));
            updatedSettings.put("StatusMessage", MyApplication.contactsResponse.get("StatusMessage"));
            updatedSettings.put("ContactGroups", contactGroups);

            MyApplication.contactsResponse = updatedSettings;

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Remove Contact
    public static void removeContact(int group, int pos) {

        try {

            // Looks up the contact by group and position first. An out-of-range index throws
            // JSONException, which is caught below and leaves both the array and the response
            // unchanged.
            JSONObject contactRemoved = contactGroups.getJSONObject(group).getJSONArray("Contacts").getJSONObject(pos);

            // Builds a fresh array rather than deleting in place, so every group is copied,
            // including groups with no match.
            JSONArray contactGroups1 = new JSONArray();

            for (int i = 0; i < contactGroups.length(); i++) {

                JSONArray contacts = new JSONArray();
                JSONObject contactGroup = contactGroups.getJSONObject(i);

                for (int j = 0; j < contactGroup.getJSONArray("Contacts").length(); j++) {

                    JSONObject contact = contactGroup.getJSONArray("Contacts").getJSONObject(j);

                    // When the contact has a ContactId, every contact sharing that id is dropped
                    // from all groups, not only the one at the given position. For example,
                    // removing an entry with ContactId 15 also drops another 15 stored in a
                    // different group.
                    if (contactRemoved.has("ContactId")) {

                        if (!contact.optString("ContactId").equals(contactRemoved.getString("ContactId"))) {
                            contacts.put(contact);
                        }

                    } else { // No ContactId: match by group, firm name and person name

                        // Without an id, a contact is kept if its group id, firm name or person
                        // name differs after lowercasing and trimming, so "Acme " and "acme" count
                        // as the same firm.
                        if (!contact.getString("ContactGroupId").equals(contactRemoved.getString("ContactGroupId"))
                                || !contact.getString("ContactFirmName").toLowerCase().trim().equals(contactRemoved.getString("ContactFirmName").toLowerCase().trim())
                                || !contact.getString("ContactPersonName").toLowerCase().trim().equals(contactRemoved.getString("ContactPersonName").toLowerCase().trim())) {

                            contacts.put(contact);
                        }
                    }
                }

                // Only these five keys are carried into each rebuilt group, and any other key of
                // the original group object is dropped.
                JSONObject contactGroup1 = new JSONObject();
                contactGroup1.put("ContactGroupId", contactGroup.getString("ContactGroupId"));
                contactGroup1.put("ContactGroupName", contactGroup.getString("ContactGroupName"));
                contactGroup1.put("CreatedDate", contactGroup.getString("CreatedDate"));
                contactGroup1.put("LastUpdatedDate", contactGroup.getString("LastUpdatedDate"));
                contactGroup1.put("Contacts", contacts);

                contactGroups1.put(contactGroup1);
            }

            // Swapping the static field makes later getChild and count calls read the rebuilt
            // groups.
            contactGroups = contactGroups1;

            JSONObject updatedSettings = new JSONObject();
            updatedSettings.put("Status", MyApplication.contactsResponse.getString("Status"));
            updatedSettings.put("StatusMessage", MyApplication.contactsResponse.get("StatusMessage"));
            updatedSettings.put("ContactGroups", contactGroups);

            MyApplication.contactsResponse = updatedSettings;

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null when the positions do not resolve, because the exception is only logged.
        JSONObject child = null;

        try {
            child = contactGroups.getJSONObject(groupPosition).getJSONArray("Contacts").getJSONObject(childPosition);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return child;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Parses the ContactId string as a long and falls back to 0 if the JSON lookup fails.
        long childId = 0;

        try {
            childId = Long.parseLong(contactGroups.getJSONObject(groupPosition).getJSONArray("Contacts").getJSONObject(childPosition).getString("ContactId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return childId;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        JSONObject child = (JSONObject) getChild(groupPosition, childPosition);

        // Reuses a recycled row when one is given and inflates a new row only otherwise.
        if (convertView == null) {
            convertView = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.activity_listview_item_texticon, null);
        }

        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView subTitle = (TextView) convertView.findViewById(R.id.subTitle);
        TextView icon = (TextView) convertView.findViewById(R.id.txtIcon);

        try {
            // Types 1 and 2 show the firm name as the title with the person name beneath, and
            // other types swap the two. In both cases the icon takes the trimmed person name's
            // first letter: "  ravi" gives "R", and a blank name leaves the icon empty.
            if (child.getString("ContactTypeId").equals("1") || child.getString("ContactTypeId").equals("2")) {

                title.setText(child.getString("ContactFirmName"));
                subTitle.setText(child.getString("ContactPersonName"));
                String initialSource = subTitle.getText().toString().trim();
                icon.setText(initialSource.isEmpty() ? "" : initialSource.substring(0, 1).toUpperCase());

            } else {

                subTitle.setText(child.getString("ContactFirmName"));
                title.setText(child.getString("ContactPersonName"));
                String initialSource = title.getText().toString().trim();
                icon.setText(initialSource.isEmpty() ? "" : initialSource.substring(0, 1).toUpperCase());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 when the group or its Contacts array cannot be read.
        int count = 0;

        try {
            count = contactGroups.getJSONObject(groupPosition).getJSONArray("Contacts").length();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        JSONObject group = null;

        try {
            group = contactGroups.getJSONObject(groupPosition);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return group;
    }

    @Override
    public int getGroupCount() {
        // Needs a constructor to have set the static array; while it is still null this call
        // cannot return a count.
        return contactGroups.length();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which matches hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.activity_contacts_group, null);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.txtContactsGroup);

        try {
            // Shows only the group name, so the header looks the same whether the group is
            // expanded or collapsed.
            textView.setText(contactGroups.getJSONObject(groupPosition).getString("ContactGroupName"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every contact row accepts clicks.
        return true;
    }
}
