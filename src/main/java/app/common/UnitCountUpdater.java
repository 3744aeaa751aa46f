/*
 * Shows the number of filtered records as the unit total, but only when the triggering action id
 * is action_refreshunits.
 */
package app.common;

import obvira.appsociety.R;

import android.view.View;
import android.widget.TextView;

import java.util.Map;

import org.json.JSONArray;

public class UnitCountUpdater {

    public UnitCountUpdater(){

    }

    public void updateUnitCount(View view, JSONArray filteredData, Map args){

        TextView txtTotalUnits      = (TextView) view.findViewById(R.id.txtTotalUnits);
        int totalUnits = filteredData.length();

        // args must contain actionMenuId; if it is missing, get returns null and the toString call
        // throws NullPointerException.
        int actionId = Integer.parseInt(args.get("actionMenuId").toString());

        if(actionId == R.id.action_refreshunits) {
            txtTotalUnits.setText(" " + String.valueOf(totalUnits) + " Units");
        }

    }

}
