/*
 * Predicates that test one JSON record against a search keyword and return true on a match, false
 * otherwise. Every field is read with getString, so a missing field throws JSONException, which is
 * printed and ends as false. A match is one of three kinds: exact equality on an id field, a
 * substring search over several text fields (most of them case-insensitive), or '#'-separated
 * keyword parts each compared to its own field.
 */
package app.common;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordFilter {

    /**
     * Exact, case-sensitive equality of FYId with the keyword. matchesFinancialYear,
     * matchesYearId, matchesYear and matchesFyRecord apply the same test.
     */
    public boolean matchesFinancialYearId(JSONObject jsonObject, String keyword){

        try {
            if (jsonObject.getString("FYId").equals(keyword)) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Case-insensitive substring search over the owner text, the unit number and the combined
     * "WingCode/UnitNo" label. For example, keyword "a/1" matches WingCode "A" with UnitNo "101",
     * because "a/101" contains it.
     */
    public boolean matchesUnitText(JSONObject jsonObject, String keyword) {

        try {
            if ((jsonObject.getString("PresentOwnerText").toLowerCase().contains(keyword.toLowerCase())) ||
                    (jsonObject.getString("UnitNo").toLowerCase().contains(keyword.toLowerCase())) ||
                    ((jsonObject.getString("WingCode") + "/" + jsonObject.getString("UnitNo")).toLowerCase().contains(keyword.toLowerCase()))) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean matchesWingId(JSONObject jsonObject, String keyword) {

        try {
            // Keyword "0" stands for every wing and returns true before WingId is read, even when
            // the record has no WingId.
            if(keyword.equalsIgnoreCase("0")){
                return true;
            }
            if (jsonObject.getString("WingId").equals(keyword)) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean matchesDocType(JSONObject jsonObject, String keyword){

        try {

            // The keyword must be "typeId#categoryId"; for example, "3#7" requires DocTypeId "3"
            // and DocCategoryId "7". Without a '#', keywords[1] throws
            // ArrayIndexOutOfBoundsException, which this catch does not handle.
            String[] keywords = keyword.split("#");
            keyword = keywords[0];
            String keyword2 = keywords[1];

            if(jsonObject.getString("DocTypeId").equals(keyword) && jsonObject.getString("DocCategoryId").equals(keyword2)){
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean matchesKaTitle(JSONObject jsonObject, String keyword){

        try {
            // A case-sensitive substring test, unlike the lowercased name searches further down.
            if (jsonObject.getString("KATitle").contains(keyword)) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean matchesFinancialYear(JSONObject jsonObject, String keyword){

        try {
            if (jsonObject.getString("FYId").equals(keyword)) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean matchesLedgerGroup(JSONObject jsonObject, String keyword){

        try {
            // A single part compares only LedgerTypeId. With two or more parts, the first is
            // compared to LedgerTypeId and the second to LedgerGroupId (for example, "4#12"), and
            // any further parts are ignored.
            String[] keywords = keyword.split("#");
            if(keywords.length == 1){
                String keyword1 = keywords[0];
                if(jsonObject.getString("LedgerTypeId").equals(keyword1)){
                    return true;
                }
            } else {
                keyword = keywords[0];
                String keyword2 = keywords[1];
                if(jsonObject.getString("LedgerTypeId").equals(keyword) && jsonObject.getString("LedgerGroupId").equals(keyword2)){
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean matchesLedgerType(JSONObject jsonObject, String keyword){

        try {
            if(jsonObject.getString("LedgerTypeId").equals(keyword)){
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    // keyword format: FYId#fromDate#toDate, dates as dd/MM/yyyy
    public boolean matchesDateRange(JSONObject jsonObject, String keyword){
        try {

            // Query dates are day-first, while TrxnDate is year-first. Both formats parse to
            // midnight in the default time zone, so the same calendar day compares equal.
            DateFormat javaFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            DateFormat sqlFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

            String[] keywords;
            Date recDate, fromDate, toDate;

            keywords = keyword.split("#");
            // Fewer than three '#' parts throws ArrayIndexOutOfBoundsException, which is not
            // caught. An unparsable date is printed and yields false.
            String fyId           = keywords[0];
            String qFromDate      = keywords[1];
            String qToDate        = keywords[2];


            String trxnDate       = jsonObject.getString("TrxnDate");
            recDate = sqlFormat.parse(trxnDate);
            fromDate = javaFormat.parse(qFromDate);
            toDate = javaFormat.parse(qToDate);
            String recFYId        = jsonObject.getString("FYId");
            // Both conditions must hold: the record's FYId equals the first part, and TrxnDate
            // lies within the range.
            if(recFYId.equals(fyId)){
                // Inclusive at both ends: equals admits the boundary days that after and before
                // alone would exclude.
                if ((recDate.equals(fromDate) || recDate.after(fromDate)) && (recDate.equals(toDate) || recDate.before(toDate))){
                    return true;
                }
            }
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean matchesMeetingSubject(JSONObject jsonObject, String keyword){

        try {
            // A case-sensitive substring match on the meeting subject.
            if (jsonObject.getString("MeetingSubject").contains(keyword)) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean matchesYearId(JSONObject jsonObject, String keyword){

        try {
            if(jsonObject.getString("FYId").equals(keyword)){
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean matchesYear(JSONObject jsonObject, String keyword){

        try {
            if(jsonObject.getString("FYId").equals(keyword)){
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;

    }

    public boolean matchesVisitorName(JSONObject jsonObject, String keyword){

        try {
            // An exact, case-sensitive name match, unlike the substring search in matchesVisitor.
            if(jsonObject.getString("VisitorName").equals(keyword)){
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean matchesPollStatus(JSONObject jsonObject, String keyword){

        try {
            // Only the keyword is lowercased, so PollStatus must already be stored in lower case.
            // Keyword "Open" matches a stored "open" but not "Open".
            if(jsonObject.getString("PollStatus").equals(keyword.toLowerCase())){
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean matchesOwnerName(JSONObject jsonObject, String keyword){

        try {
            // Matches when the keyword is a case-insensitive substring of any single name part. A
            // keyword spanning two parts, such as a first and last name joined by a space, finds
            // nothing.
            if ((jsonObject.getString("OwnerFirstName").toLowerCase().contains(keyword.toLowerCase())) ||
                    (jsonObject.getString("OwnerMiddleName").toLowerCase().contains(keyword.toLowerCase())) ||
                    (jsonObject.getString("OwnerLastName").toLowerCase().contains(keyword.toLowerCase()))) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean matchesRenterName(JSONObject jsonObject, String keyword){

        try {
            // The same three-part name search as matchesOwnerName, applied to the renter fields.
            if ((jsonObject.getString("RenterFirstName").toLowerCase().contains(keyword.toLowerCase())) ||
                    (jsonObject.getString("RenterMiddleName").toLowerCase().contains(keyword.toLowerCase())) ||
                    (jsonObject.getString("RenterLastName").toLowerCase().contains(keyword.toLowerCase()))) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean matchesVehicleOrUnit(JSONObject jsonObject, String keyword){

        try {
            // Extends the unit search of matchesUnitText with vehicle registration and ParkingNo,
            // all compared case-insensitively.
            if ((jsonObject.getString("VehicleRegnNo").toLowerCase().contains(keyword.toLowerCase())) ||
                    (jsonObject.getString("UnitNo").toLowerCase().contains(keyword.toLowerCase())) ||
                    ((jsonObject.getString("WingCode") + "/" + jsonObject.getString("UnitNo")).toLowerCase().contains(keyword.toLowerCase()))
                    || (jsonObject.getString("ParkingNo").toLowerCase().contains(keyword.toLowerCase()))  ) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean matchesUnitDetails(JSONObject jsonObject, String keyword){

        try {
            // UnitNo is compared case-sensitively, while the other four fields are lowercased
            // first.
            if ((jsonObject.getString("UnitNo").contains(keyword)) ||
                    (jsonObject.getString("PresentOwnerText").toLowerCase().contains(keyword.toLowerCase())) ||
                    (jsonObject.getString("WingCode").toLowerCase().contains(keyword.toLowerCase())) ||
                    (jsonObject.getString("CategoryDesc").toLowerCase().contains(keyword.toLowerCase())) ||
                    (jsonObject.getString("UnitArea").toLowerCase().contains(keyword.toLowerCase()))
            ) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean matchesUnitType(JSONObject jsonObject, String keyword){

        try {
            if(jsonObject.getString("UnitType").equals(keyword)){
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean matchesFyRecord(JSONObject jsonObject, String keyword){

        try {
            if(jsonObject.getString("FYId").equals(keyword))
                return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean matchesVisitor(JSONObject jsonObject, String keyword){

        try {
            // Case-insensitive substring search over the visitor name, the firm name and the
            // "WingCode/UnitNo" label.
            if((jsonObject.getString("VisitorName").toLowerCase().contains(keyword.toLowerCase())) ||
                    (jsonObject.getString("VisitorFirmName").toLowerCase().contains(keyword.toLowerCase())) ||
                    ((jsonObject.getString("WingCode") + "/" + jsonObject.getString("UnitNo")).toLowerCase().contains(keyword.toLowerCase())))
                return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean matchesVoucher(JSONObject jsonObject, String keyword){

        try {

            // VoucherAmount is matched as raw text, so keyword "50" also hits amounts such as
            // "1500".
            if ((jsonObject.getString("VoucherAmount").contains(keyword)) ||
                    (jsonObject.getString("VoucherNo").toLowerCase().contains(keyword.toLowerCase())) ||
                    (jsonObject.getString("LedgerText").toLowerCase().contains(keyword.toLowerCase()))
            ) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;

    }

}
