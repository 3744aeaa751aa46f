/*
 * Fills already-inflated list and card views from JSON records: each bind method looks up child
 * views by id, writes text, icons and colours, and returns the same view it was given. Dates
 * arrive as yyyy-MM-dd or yyyy-MM-ddTHH:mm:ss and are shown as dd/MM/yyyy, sometimes with an hh:mm
 * a time. Most amounts pass through SocietyActivity.formatNumber, and status codes or colour names
 * pick labels, drawables and colours. A JSONException or ParseException is only printed, so the
 * view keeps whatever was written before the failing step. Views may be recycled rows, which is
 * why several methods reset text, listeners or child containers first. The shared actions helper
 * loads images, shows dialogs, checks permissions and opens the file picker, while handlers read
 * and write static MyApplication fields; createContactItem and createLabelValueRow build the
 * contact rows used by the owner and renter methods.
 */
package app.common;

import obvira.appsociety.Attachment;
import obvira.appsociety.MyApplication;
import obvira.appsociety.R;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ListRowBinder {
    /**
     * Helper instance shared by every bind method and by the click listeners they attach. It is
     * used for image loading, image dialogs, file picking, permission checks and index lookups. It
     * is created once per ListRowBinder with new, and all calls on the same binder reuse it.
     */
    SocietyActivity actions = new SocietyActivity();
    public ListRowBinder() {
    }

    /**
     * Fills a voucher row from VoucherDate, VoucherNo, the type and collection descriptions, the
     * instrument number and date, and Amount. Dates arrive as yyyy-MM-dd and are shown as
     * dd/MM/yyyy, so 2024-03-15 becomes 15/03/2024. Amount is shown exactly as the JSON string,
     * without the formatNumber call that the ledger rows use. If a key is missing or a date does
     * not parse, the remaining fields keep what the view held before, because the catch only
     * prints the trace.
     */
    public View bindVoucherRow(final View view, final JSONObject object) {
        final TextView txtTrxnDate = view.findViewById(R.id.txtTrxnDate);
        final TextView txtVoucherNo = view.findViewById(R.id.txtVoucherNo);
        final TextView txtVoucherType = view.findViewById(R.id.txtVoucherType);
        TextView txtInstNo = view.findViewById(R.id.txtInstNo);
        TextView txtInstDate = view.findViewById(R.id.txtInstDate);
        TextView txtAmount = view.findViewById(R.id.txtAmount);
        TextView txtCollectionType = view.findViewById(R.id.txtCollectionType);

        try {
            // sp only needs a leading yyyy-MM-dd: SimpleDateFormat.parse(String) need not consume
            // the whole text, so a value such as 2024-03-15T00:00:00 also parses, to midnight of
            // that day.
            SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat dp = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

            txtTrxnDate.setText(dp.format(sp.parse(object.getString("VoucherDate"))));
            txtVoucherNo.setText(object.getString("VoucherNo"));
            txtVoucherType.setText(object.getString("VoucherTypeDesc"));
            txtCollectionType.setText(object.getString("CollectionTypeDesc"));
            txtInstNo.setText(object.getString("InstrumentNo"));
            // An empty instrument number is replaced by N/A. The check reads the TextView back, so
            // it tests exactly the text just set.
            if (txtInstNo.getText().equals("")) txtInstNo.setText("N/A");
            txtInstDate.setText(dp.format(sp.parse(object.getString("InstrumentDate"))));
            // The instrument date is compared after formatting, so an input of 0001-01-01 or
            // 1900-01-01 arrives here as 01/01/0001 or 01/01/1900, and either one is replaced by
            // N/A.
            if (txtInstDate.getText().equals("01/01/0001") || txtInstDate.getText().equals("01/01/1900")) txtInstDate.setText("N/A");
            txtAmount.setText(object.getString("Amount"));

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return view;
    }
    /**
     * Fills a visitor row with name, visit type, an approval status line, a multi-line summary of
     * expected arrival, arrival and departure, and a photo from AttachmentURL that opens larger on
     * tap. The list position is stored as the image tag and also handed to the loader. The view
     * may be a recycled row, so the image, its click listener, the status and the check text are
     * reset before this record's values go in.
     */
    public View bindVisitorEntry(final View view, final JSONObject object, int position) {
        TextView txtVisitorName = view.findViewById(R.id.txtVisitorName);
        TextView txtVisitType = view.findViewById(R.id.txtVisitType);
        TextView txtCheckInfo = view.findViewById(R.id.txtCheckInfo);
        TextView txtEntryStatus = view.findViewById(R.id.txtEntryStatus);
        ImageView imgVisitor = view.findViewById(R.id.imgVisitor);

        // The tag is set before any load starts, and the same position is passed to
        // loadImageIfTagged below, so the loader gets both the view and the position it was bound
        // for.
        imgVisitor.setTag(position);
        imgVisitor.setImageBitmap(MyApplication.logoBitmap);
        // Clearing the listener stops a recycled row that last showed an attachment from opening
        // that old image when this record has none.
        imgVisitor.setOnClickListener(null);

        try {
            // sp reads full timestamps such as 2024-03-15T17:05:00; dp then gives 15/03/2024 and
            // tp gives 05:05 PM. sp and tp are built without a locale, so they follow the device
            // default, including the AM/PM marker.
            SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            SimpleDateFormat dp = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            SimpleDateFormat tp = new SimpleDateFormat("hh:mm a");

            txtVisitorName.setText(object.getString("VisitorName"));
            txtVisitType.setText(object.getString("VisitTypeDesc"));


            // AuthorisedBy and RejectedBy must be numeric strings. Long.parseLong throws
            // NumberFormatException otherwise, and that exception is not among the types caught at
            // the end of this method.
            long AuthorisedBy = Long.parseLong(object.getString("AuthorisedBy"));
            long RejectedBy = Long.parseLong(object.getString("RejectedBy"));

            // The gray Not Authorised state is written first, so a recycled row does not keep the
            // previous record's status when neither id is above zero.
            txtEntryStatus.setText("Not Authorised");
            txtEntryStatus.setTextColor(view.getResources().getColor(R.color.colorGray));

            // Approval is tested first and rejection only in the else branch, so a record with
            // both ids above zero shows Approved in green here. bindExpectedVisitor and
            // bindArrivedVisitor test both ids independently, so there the rejection wins.
            if (AuthorisedBy > 0) {
                txtEntryStatus.setText("Approved on " + dp.format(sp.parse(object.getString("AuthorisedDate"))));
                txtEntryStatus.setTextColor(view.getResources().getColor(R.color.colorgreen));
            } else {
                if (RejectedBy > 0) {
                    txtEntryStatus.setText("Rejected on " + dp.format(sp.parse(object.getString("RejectedDate"))));
                    txtEntryStatus.setTextColor(view.getResources().getColor(R.color.colorred));
                }
            }

            // txtCheckInfo is built up in steps: it is cleared, then given the expected line, then
            // \nArrived, then \nLeft at. Each step appends to the current text, so the order of
            // these blocks sets the order of the lines.
            txtCheckInfo.setText("");
            // The expected line is skipped when ExpectedCheckInDate is JSON null or the literal
            // text null. ExpectedCheckInTime is parsed with the full timestamp pattern, so it must
            // also carry a date part; 2024-03-15T10:30:00 shows as 10:30 AM.
            if (!object.isNull("ExpectedCheckInDate") && !object.getString("ExpectedCheckInDate").equals(("null"))) {
                txtCheckInfo.setText("Expected " + dp.format(sp.parse(object.getString("ExpectedCheckInDate"))) + " at " + tp.format(sp.parse(object.getString("ExpectedCheckInTime"))));
            }
            // The arrival line needs a CheckInDate that is present and non-empty. With no expected
            // line before it, the text begins with the newline of \nArrived.
            if (!object.isNull("CheckInDate") && !object.getString("CheckInDate").equals("")) {
                txtCheckInfo.setText(txtCheckInfo.getText().toString() + "\nArrived " + dp.format(sp.parse(object.getString("CheckInDate"))) + " at " + tp.format(sp.parse(object.getString("CheckInTime"))));
            }

            // A non-empty AttachmentURL loads the photo and wires a tap to enlarge it. An empty
            // string leaves the logo set above, and a JSON null sets the logo again in the else
            // branch.
            if (!object.isNull("AttachmentURL")) {
                if (!object.getString("AttachmentURL").equals("")) {
                    SocietyActivity my = new SocietyActivity();
                    // The auth token and society id are appended with '&', so they extend a query
                    // string already present in AttachmentURL. A separate SocietyActivity is
                    // created for this load, while the click handler below uses the shared actions
                    // field.
                    my.loadImageIfTagged(object.getString("AttachmentURL") + "&authtoken=" + MyApplication.authToken + "&societyid=" + MyApplication.societyId, imgVisitor, position, view.getContext());
                    imgVisitor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // The URL is rebuilt at click time from the captured record and
                                // the MyApplication token and id as they are at that moment, not
                                // as they were when the row was bound.
                                actions.showGlideImageDialog(view, object.getString("AttachmentURL") + "&authtoken=" + MyApplication.authToken + "&societyid=" + MyApplication.societyId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } else {
                imgVisitor.setImageBitmap(MyApplication.logoBitmap);
            }

            if (!object.isNull("CheckOutDate")) {
                // The checkout timestamp is put into a Calendar only to read its year.
                Calendar c = Calendar.getInstance();
                c.setTime(sp.parse(object.getString("CheckOutDate")));
                int year = c.get(Calendar.YEAR);
                // a year of 1 means the visitor has not checked out yet
                if (year > 1) {
                    // This appends to the text built above, giving for example Expected 15/03/2024
                    // at 10:30 AM, then Arrived and Left at on their own lines. CheckOutTime must
                    // be a full timestamp for sp to parse it.
                    txtCheckInfo.setText(txtCheckInfo.getText() + "\nLeft at " + dp.format(sp.parse(object.getString("CheckOutDate"))) + " at " + tp.format(sp.parse(object.getString("CheckOutTime"))));
                }
            }
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Fills an owner block with a photo, the unit, the owner's name, an ownership line and one
     * contact item per usable phone or email. A tap on the photo opens it in a dialog. A long
     * press stores the record in MyApplication.selectedOwner and calls pickFile with 1, but only
     * when canEdit("UO") allows it.
     */
    public View bindOwnerSection(final View view, final JSONObject object, View convertView) {
        TextView txtOwnerName = view.findViewById(R.id.txtOwnerName);
        TextView txtOwnershipEndDate = view.findViewById(R.id.txtOwnershipEndDate);
        LinearLayout tblData = view.findViewById(R.id.tblData);
        ImageView imgOwner = view.findViewById(R.id.imgOwner);
        final TextView txtUnitNo = view.findViewById(R.id.txtUnitNo);

        try {

            String memberImageURL = "";
            // A JSON null ImageBaseURL is replaced by an empty string here, so loadMemberImage
            // receives a non-null URL together with the owner kind and UnitOwnerId.
            if (!object.isNull("ImageBaseURL")) {
                memberImageURL = object.getString("ImageBaseURL");
            }
            actions.loadMemberImage(memberImageURL, "owner", object.getString("UnitOwnerId"), imgOwner);

            imgOwner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The dialog gets the same owner kind and UnitOwnerId as the thumbnail
                        // load, read from the captured record at click time.
                        actions.showImageDialog(v, "owner", object.getString("ImageBaseURL"), object.getString("UnitOwnerId"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            imgOwner.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false when editing is not allowed leaves the long press
                    // unconsumed; returning true marks it handled. selectedOwner is assigned
                    // before pickFile runs, so the record is already in place when the picker
                    // opens.
                    if (actions.canEdit("UO")) {
                        MyApplication.selectedOwner = object;
                        actions.pickFile(v.getContext(), 1);
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            // The unit shows as WingCode/UnitNo, for example A/101. The three name parts are
            // joined with single spaces exactly as received.
            txtUnitNo.setText(object.getString("WingCode") + "/" + object.getString("UnitNo"));
            txtOwnerName.setText(object.getString("OwnerFirstName") + " " + object.getString("OwnerMiddleName") + " " + object.getString("OwnerLastName"));

            SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat dp = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

            // The end date is formatted first so that the test below can compare the dd/MM/yyyy
            // text.
            txtOwnershipEndDate.setText(dp.format(sp.parse(object.getString("OwnershipEndDate"))));

            // 01/01/1900 marks an ownership that has not ended
            if (txtOwnershipEndDate.getText().equals("01/01/1900")) {
                txtOwnershipEndDate.setText("Present Owner since " +  dp.format(sp.parse(object.getString("EffectiveDate"))));
            } else {
                // Any other end date, past or future, shows as a previous ownership. Unlike the
                // renter blocks, there is no comparison with the current date.
                txtOwnershipEndDate.setText("Previous Owner (Ownership ended on " +  dp.format(sp.parse(object.getString("OwnershipEndDate"))) + ")");
            }


            // The container is cleared first so a recycled view does not collect contact items
            // from earlier records.
            tblData.removeAllViews();

            // A mobile number is skipped only when it is exactly 0, a landline when it is empty or
            // 0, and an email only when it is empty. Phone entries pass isCall=true to show the
            // call button, and emails pass false to show the email button. Items are added in the
            // order mobiles, landlines, emails.
            if (!object.getString("OwnerMobile1").equals("0")) {
                tblData.addView(createContactItem(object.getString("OwnerMobile1"), true, view.getContext()));
            }
            if (!object.getString("OwnerMobile2").equals("0")) {
                tblData.addView(createContactItem(object.getString("OwnerMobile2"), true, view.getContext()));
            }
            if (!object.getString("OwnerLandLine1").equals("") && !object.getString("OwnerLandLine1").equals("0")) {
                tblData.addView(createContactItem(object.getString("OwnerLandLine1"), true, view.getContext()));
            }
            if (!object.getString("OwnerLandLine2").equals("") && !object.getString("OwnerLandLine2").equals("0")) {
                tblData.addView(createContactItem(object.getString("OwnerLandLine2"), true, view.getContext()));
            }
            if (!object.getString("OwnerEmail1").equals("")) {
                tblData.addView(createContactItem(object.getString("OwnerEmail1"), false, view.getContext()));
            }
            if (!object.getString("OwnerEmail2").equals("")) {
                tblData.addView(createContactItem(object.getString("OwnerEmail2"), false, view.getContext()));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Fills a ledger row with LedgerName and its Dr and Cr totals, and stores LedgerId as the
     * row's tag so it can be read back from the view. Each amount goes through Double.valueOf and
     * String.valueOf before formatNumber, so 1500 reaches it as 1500.0 and 1e3 as 1000.0. A
     * non-numeric amount throws NumberFormatException, which the JSONException catch does not
     * cover.
     */
    public View bindLedgerItem(final View view, final JSONObject object) {
        final TextView txtItemName = view.findViewById(R.id.txtItemName);
        TextView txtDr = view.findViewById(R.id.txtDr);
        TextView txtCr = view.findViewById(R.id.txtCr);
        try {
            view.setTag(object.getString("LedgerId"));
            txtItemName.setText(object.getString("LedgerName"));
            txtDr.setText(SocietyActivity.formatNumber(String.valueOf(Double.valueOf(object.getString("Dr"))), 2));
            txtCr.setText(SocietyActivity.formatNumber(String.valueOf(Double.valueOf(object.getString("Cr"))), 2));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Does the same work as bindLedgerItem, keyed on LedgerGroupId and LedgerGroupDesc. The row
     * tag therefore holds a group id rather than a ledger id, so code that reads the tag must know
     * which binder filled the row.
     */
    public View bindLedgerGroupItem(final View view, final JSONObject object) {
        final TextView txtItemName = view.findViewById(R.id.txtItemName);
        TextView txtDr = view.findViewById(R.id.txtDr);
        TextView txtCr = view.findViewById(R.id.txtCr);
        try {
            view.setTag(object.getString("LedgerGroupId"));
            txtItemName.setText(object.getString("LedgerGroupDesc"));
            txtDr.setText(SocietyActivity.formatNumber(String.valueOf(Double.valueOf(object.getString("Dr"))), 2));
            txtCr.setText(SocietyActivity.formatNumber(String.valueOf(Double.valueOf(object.getString("Cr"))), 2));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Fills a voucher entry row with the date, type, number and formatted Dr and Cr, and tags the
     * row with VoucherId. A TrxnDate of 2023-04-01 shows as 01/04/2023. The tag is set first, so
     * it is in place even if a later field fails.
     */
    public View bindVoucherEntry(final View view, final JSONObject object) {
        final TextView txtTrxnDate = view.findViewById(R.id.txtTrxnDate);
        TextView txtVoucherType = view.findViewById(R.id.txtVoucherType);
        TextView txtVoucherNo = view.findViewById(R.id.txtVoucherNo);
        TextView txtDr = view.findViewById(R.id.txtDr);
        TextView txtCr = view.findViewById(R.id.txtCr);

        try {
            view.setTag(object.getString("VoucherId"));
            SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat dp = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

            txtTrxnDate.setText(dp.format(sp.parse(object.getString("TrxnDate"))));
            txtVoucherType.setText(object.getString("VoucherTypeDesc"));
            txtVoucherNo.setText(object.getString("VoucherNo"));
            txtDr.setText(SocietyActivity.formatNumber(String.valueOf(Double.valueOf(object.getString("Dr"))), 2));
            txtCr.setText(SocietyActivity.formatNumber(String.valueOf(Double.valueOf(object.getString("Cr"))), 2));
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * A third ledger row variant, keyed on LedgerTypeId and LedgerTypeDesc, so the row tag holds
     * the type id. The Dr and Cr conversion matches bindLedgerItem.
     */
    public View bindLedgerTypeItem(final View view, final JSONObject object) {
        final TextView txtItemName = view.findViewById(R.id.txtItemName);
        TextView txtDr = view.findViewById(R.id.txtDr);
        TextView txtCr = view.findViewById(R.id.txtCr);
        try {
            view.setTag(object.getString("LedgerTypeId"));
            txtItemName.setText(object.getString("LedgerTypeDesc"));
            txtDr.setText(SocietyActivity.formatNumber(String.valueOf(Double.valueOf(object.getString("Dr"))), 2));
            txtCr.setText(SocietyActivity.formatNumber(String.valueOf(Double.valueOf(object.getString("Cr"))), 2));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Shows one poll response: the question, the unit, the responding user prefixed with By, the
     * last update date and time, and the chosen option text.
     */
    public View bindPollDetails(final View view, final JSONObject row) {
        TextView txtPollQuestion = view.findViewById(R.id.txtPollQuestion);
        TextView txtUnit = view.findViewById(R.id.txtUnit);
        TextView txtUser = view.findViewById(R.id.txtUser);
        TextView txtPollTime = view.findViewById(R.id.txtPollTime);
        TextView txtOption = view.findViewById(R.id.txtOptionText);

        try {
            SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat dp = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            SimpleDateFormat sptime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            SimpleDateFormat tp = new SimpleDateFormat("hh:mm a");

            txtPollQuestion.setText(row.getString("PollQuestion"));
            txtUnit.setText(row.getString("UnitNo"));
            txtUser.setText("By " + row.getString("UserName"));
            // LastUpdatedDate is parsed twice: sp takes the date and sptime the 24-hour clock.
            txtPollTime.setText(dp.format(sp.parse(row.getString("LastUpdatedDate"))) + " " + tp.format(sptime.parse(row.getString("LastUpdatedDate"))));
            txtOption.setText("Option Selected: " + row.getString("OptionText"));
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Shows a poll's question, its code and type joined by a semicolon, the last update time and
     * ResponseCount as raw text. The date uses the same two-pass parse as bindPollDetails, so
     * 2024-01-02T09:30:00 becomes Last Updated: 02/01/2024 09:30 AM.
     */
    public View bindPollSummary(final View view, final JSONObject row) {
        TextView txtPollQuestion = view.findViewById(R.id.txtPollQuestion);
        TextView txtPollAttributes = view.findViewById(R.id.txtPollAttributes);
        TextView txtPollTime = view.findViewById(R.id.txtPollTime);
        TextView txtResponses = view.findViewById(R.id.txtResponses);

        try {
            SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat dp = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            SimpleDateFormat sptime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            SimpleDateFormat tp = new SimpleDateFormat("hh:mm a");

            txtPollQuestion.setText(row.getString("PollQuestion"));
            txtPollAttributes.setText(row.getString("PollCode") + "; " + row.getString("PollTypeDesc"));
            txtPollTime.setText("Last Updated: " + dp.format(sp.parse(row.getString("LastUpdatedDate"))) + " " + tp.format(sptime.parse(row.getString("LastUpdatedDate"))));
            txtResponses.setText(row.getString("ResponseCount"));
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Fills a row for a visitor announced in advance, with name, type, unit, expected arrival,
     * photo and status. The expected line is always written here, so ExpectedCheckInDate and
     * ExpectedCheckInTime must both be full yyyy-MM-ddTHH:mm:ss timestamps; otherwise the
     * ParseException stops the binding at that point.
     */
    public View bindExpectedVisitor(final View view, final JSONObject object, int position) {
        TextView txtVisitorName = view.findViewById(R.id.txtVisitorName);
        TextView txtVisitType = view.findViewById(R.id.txtVisitType);
        TextView txtCheckInfo = view.findViewById(R.id.txtCheckInfo);
        TextView txtUnitNo = view.findViewById(R.id.txtUnitNo);
        TextView txtEntryStatus = view.findViewById(R.id.txtEntryStatus);
        ImageView imgVisitor = view.findViewById(R.id.imgVisitor);

        imgVisitor.setImageBitmap(MyApplication.logoBitmap);

        try {
            SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            SimpleDateFormat dp = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            SimpleDateFormat tp = new SimpleDateFormat("hh:mm a");

            txtVisitorName.setText(object.getString("VisitorName"));
            txtVisitType.setText(object.getString("VisitTypeDesc"));

            txtCheckInfo.setText("");
            txtCheckInfo.setText("Expected on " + dp.format(sp.parse(object.getString("ExpectedCheckInDate"))) + " at " + tp.format(sp.parse(object.getString("ExpectedCheckInTime"))));
            // An empty UnitNo shows N/A; any other value shows as WingCode/UnitNo.
            if (object.getString("UnitNo").equals(""))
                txtUnitNo.setText("N/A");
            else
                txtUnitNo.setText(object.getString("WingCode") + "/" + object.getString("UnitNo"));

            if (!object.isNull("AttachmentURL")) {
                if (!object.getString("AttachmentURL").equals("")) {
                    // This method calls loadImage rather than loadImageIfTagged and sets no
                    // position tag on the image.
                    actions.loadImage(object.getString("AttachmentURL") + "&authtoken=" + MyApplication.authToken + "&societyid=" + MyApplication.societyId, imgVisitor);
                    imgVisitor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                actions.showGlideImageDialog(v, object.getString("AttachmentURL") + "&authtoken=" + MyApplication.authToken + "&societyid=" + MyApplication.societyId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } else {
                imgVisitor.setImageBitmap(MyApplication.logoBitmap);
            }

            long AuthorisedBy = Long.parseLong(object.getString("AuthorisedBy"));
            long RejectedBy = Long.parseLong(object.getString("RejectedBy"));

            txtEntryStatus.setText("Not Authorised");
            txtEntryStatus.setTextColor(view.getResources().getColor(R.color.colorGray));
            if (AuthorisedBy > 0) {
                txtEntryStatus.setText("Approved on " + dp.format(sp.parse(object.getString("AuthorisedDate"))));
                txtEntryStatus.setTextColor(view.getResources().getColor(R.color.colorgreen));
            }
            // Rejection is tested after approval, so when both ids are above zero the rejected
            // text and red colour overwrite the approved ones.
            if (RejectedBy > 0) {
                txtEntryStatus.setText("Rejected on " + dp.format(sp.parse(object.getString("RejectedDate"))));
                txtEntryStatus.setTextColor(view.getResources().getColor(R.color.colorred));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Fills a notice row. The icon letter is the upper-cased first character of NoticeCategory,
     * the title is NoticeSubject, and the subtitle is the date followed by the category, such as
     * 15/03/2024 - General. NoticeCategory must not be empty, because substring(0, 1) on an empty
     * string throws StringIndexOutOfBoundsException, which neither catch handles.
     */
    public View bindNoticeItem(final View view, final JSONObject object) {
        TextView txtIcon = view.findViewById(R.id.txtIcon);
        TextView title = view.findViewById(R.id.title);
        TextView subTitle = view.findViewById(R.id.subTitle);

        try {
            txtIcon.setText(object.getString("NoticeCategory").substring(0, 1).toUpperCase());
            title.setText(object.getString("NoticeSubject"));
            SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat dp = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            subTitle.setText(dp.format(sp.parse(object.getString("NoticeDate"))) + " - " + object.getString("NoticeCategory"));
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
        return view;
    }


    /**
     * Fills a reminder row with a fixed R icon, the reminder date and the cut-off amount with its
     * as-of date, such as Exceeding Rs. 5000 As Of 31/03/2024. CutOffAmount is shown as received,
     * with no number formatting.
     */
    public View bindReminderItem(final View view, final JSONObject object) {
        TextView title = view.findViewById(R.id.title);
        TextView subTitle = view.findViewById(R.id.subTitle);
        TextView txtIcon = view.findViewById(R.id.txtIcon);

        try {
            txtIcon.setText("R");
            SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat dp = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            title.setText("Reminder on " + dp.format(sp.parse(object.getString("ReminderDate"))));
            subTitle.setText("Exceeding Rs. " + object.getString("CutOffAmount") + " As Of " + dp.format(sp.parse(object.getString("OutstandingAsOfDate"))));
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
        return view;
    }
    /**
     * Fills a renter block much as bindOwnerSection does, but with no long-press upload, and with
     * contacts shown as label and value rows from createLabelValueRow instead of call and email
     * items. The agreement line has three outcomes. An end date of 1900-01-01 shows Present Renter
     * since EffectiveDate, a date after now shows Present Renter with the end date, and anything
     * else shows Previous Renter.
     */
    public View bindRenterSection(final View view, final JSONObject object) {
        TextView txtRenterName = view.findViewById(R.id.txtRenterName);
        TextView txtAgreementEndDate = view.findViewById(R.id.txtAgreementEndDate);
        LinearLayout tblData = view.findViewById(R.id.tblData);
        ImageView imgRenter = view.findViewById(R.id.imgRenter);
        TextView txtUnitNo = view.findViewById(R.id.txtUnitNo);

        try {
            String memberImageURL = "";
            if (!object.isNull("ImageBaseURL")) {
                memberImageURL = object.getString("ImageBaseURL");
            }
            actions.loadMemberImage(memberImageURL, "renter", object.getString("UnitRenterId"), imgRenter);

            imgRenter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        actions.showImageDialog(v, "renter", object.getString("ImageBaseURL"), object.getString("UnitRenterId"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            txtUnitNo.setText(object.getString("WingCode") + "/" + object.getString("UnitNo"));
            txtRenterName.setText(object.getString("RenterFirstName") + " " + object.getString("RenterMiddleName") + " " + object.getString("RenterLastName"));

            SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat dp = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            txtAgreementEndDate.setText(dp.format(sp.parse(object.getString("AgreementEndDate"))));

            // The test works on the formatted text, so only an end date of exactly 1900-01-01
            // counts as open-ended.
            if (txtAgreementEndDate.getText().equals("01/01/1900")) {
                txtAgreementEndDate.setText("Present Renter since " +  dp.format(sp.parse(object.getString("EffectiveDate"))));
            } else {
                // The end date parses to midnight at its start. An agreement ending today is
                // therefore already before the current time and shows as Previous Renter, while
                // one ending tomorrow shows as Present Renter.
                if (sp.parse(object.getString("AgreementEndDate")).after(new Date()))
                    txtAgreementEndDate.setText("Present Renter (Agreement ending on " +  dp.format(sp.parse(object.getString("AgreementEndDate"))) + ")");
                else
                    txtAgreementEndDate.setText("Previous Renter (Agreement ended on " +  dp.format(sp.parse(object.getString("AgreementEndDate"))) + ")");
            }

            // The container is cleared so a recycled view does not keep rows from earlier records.
            // The same empty and 0 filters as the owner contacts decide which rows appear.
            tblData.removeAllViews();

            if (!object.getString("RenterMobile1").equals("0")) {
                // tblData is passed as the parent, so each new row takes its context and layout
                // params. The labels are fixed text such as Mobile 1: and Email 2:.
                tblData.addView(createLabelValueRow(tblData, "Mobile 1:", object.getString("RenterMobile1")));
            }
            if (!object.getString("RenterMobile2").equals("0")) {
                tblData.addView(createLabelValueRow(tblData, "Mobile 2:", object.getString("RenterMobile2")));
            }
            if (!object.getString("RenterLandLine1").equals("") && !object.getString("RenterLandLine1").equals("0")) {
                tblData.addView(createLabelValueRow(tblData, "Landline 1:", object.getString("RenterLandLine1")));
            }
            if (!object.getString("RenterLandLine2").equals("") && !object.getString("RenterLandLine2").equals("0")) {
                tblData.addView(createLabelValueRow(tblData, "Landline 2:", object.getString("RenterLandLine2")));
            }
            if (!object.getString("RenterEmail1").equals("")) {
                tblData.addView(createLabelValueRow(tblData, "Email 1:", object.getString("RenterEmail1")));
            }
            if (!object.getString("RenterEmail2").equals("")) {
                tblData.addView(createLabelValueRow(tblData, "Email 2:", object.getString("RenterEmail2")));
            }


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Fills a request row. The icon is the first letter of RequestNature, the title is UnitNo -
     * RequestSubject, the subtitle is the created date plus the nature, and a coloured status word
     * is chosen from LastStatusColor. These two formatters use the device default locale, while
     * most other methods use Locale.US.
     */
    public View bindRequestStatus(final View view, final JSONObject object) {
        TextView txtIcon = view.findViewById(R.id.txtIcon);
        TextView title = view.findViewById(R.id.title);
        TextView subTitle = view.findViewById(R.id.subTitle);
        TextView status = view.findViewById(R.id.status);
        TextView subStatus = view.findViewById(R.id.subStatus);

        try {
            String RequestNature = object.getString("RequestNature");
            txtIcon.setText(RequestNature.substring(0, 1).toUpperCase());
            title.setText(object.getString("UnitNo") + " - " + object.getString("RequestSubject"));

            SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            SimpleDateFormat dp = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            subTitle.setText(dp.format(sp.parse(object.getString("CreatedDate"))) + " - " + object.getString("RequestNature"));

            // The mapping has two steps: the colour string picks an index, then the index picks a
            // colour and label. red gives Open, orange gives In Progress, green gives Closed and
            // gray gives Cancelled. Any other string leaves i at -1, so status keeps its previous
            // text and colour.
            int i = -1;
            switch (object.getString("LastStatusColor")) {
                case "red": i = 0; break;
                case "orange": i = 1; break;
                case "green": i = 2; break;
                case "gray": i = 3; break;
            }

            switch (i) {
                case 0:
                    status.setTextColor(view.getContext().getResources().getColor(R.color.colorred)); status.setText("Open"); break;
                case 1:
                    status.setTextColor(view.getContext().getResources().getColor(R.color.colorOrange)); status.setText("In Progress"); break;
                case 2:
                    status.setTextColor(view.getContext().getResources().getColor(R.color.colorgreen)); status.setText("Closed"); break;
                case 3:
                    status.setTextColor(view.getContext().getResources().getColor(R.color.colorGray)); status.setText("Cancelled"); break;
            }

            // subStatus is cleared on every pass that gets this far, so nothing from a recycled
            // row remains in it.
            subStatus.setText("");

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Fills one entry of a request's status history with a timestamp and weekday, a status badge,
     * the user and the remarks. All four formatters use the Calendar's default time zone, so
     * parsing and output share one zone and the clock time matches CreatedDate. In an English
     * locale, 2024-03-15T17:05:00 shows as 15/03/2024 Friday 17:05.
     */
    public View bindStatusHistory(final View view, final JSONObject object) {
        TextView txtStatusDate = view.findViewById(R.id.txtStatusDate);
        TextView txtUserName = view.findViewById(R.id.txtUserName);
        TextView txtStatusRemarks = view.findViewById(R.id.txtStatusRemarks);

        try {
            Calendar c = Calendar.getInstance();
            TimeZone timeZone = c.getTimeZone();

            final SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            sp.setTimeZone(timeZone);
            final SimpleDateFormat dp = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            dp.setTimeZone(timeZone);

            final SimpleDateFormat dw = new SimpleDateFormat("EEEE");
            dw.setTimeZone(timeZone);
            final SimpleDateFormat tp = new SimpleDateFormat("HH:mm");
            tp.setTimeZone(timeZone);

            c.setTime(sp.parse(object.getString("CreatedDate")));

            txtStatusDate.setText(dp.format(sp.parse(object.getString("CreatedDate"))) + " " + dw.format(sp.parse(object.getString("CreatedDate"))) + " " + tp.format(sp.parse(object.getString("CreatedDate"))));

            TextView txtStatus = view.findViewById(R.id.txtStatus);

            // StatusColor picks the badge drawable: red gives statusnew, orange statusinprogress,
            // green statuscloseddone and gray statusclosedcancelled. Any other value keeps the
            // current background. The badge text comes from Status, not from the colour.
            int i = -1;
            switch (object.getString("StatusColor")) {
                case "red": i = 0; break;
                case "orange": i = 1; break;
                case "green": i = 2; break;
                case "gray": i = 3; break;
            }
            switch (i) {
                case 0: txtStatus.setBackgroundResource(R.drawable.drawable_statusnew); break;
                case 1: txtStatus.setBackgroundResource(R.drawable.drawable_statusinprogress); break;
                case 2: txtStatus.setBackgroundResource(R.drawable.drawable_statuscloseddone); break;
                case 3: txtStatus.setBackgroundResource(R.drawable.drawable_statusclosedcancelled); break;
            }
            txtStatus.setText("Status changed to " + object.getString("Status"));
            txtUserName.setText("By " + object.getString("UserName"));
            txtStatusRemarks.setText("Remarks: " + object.getString("Remarks"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Fills a vehicle block with the registration number and an icon that is 4W when VehicleTypeId
     * is 1 and 2W for any other id. Up to three lines are then built into tblVehicleData: colour,
     * make and model; then WingCode/UnitNo; then the parking number. A part that is null or empty
     * is left out, and a line with no parts is not added.
     */
    public View bindVehicleSection(final View view, final JSONObject object) {
        ImageView imgVehicleType = view.findViewById(R.id.imgVehicleType);
        TextView txtVehicleRegnNo = view.findViewById(R.id.txtVehicleRegnNo);
        LinearLayout tblData = view.findViewById(R.id.tblVehicleData);

        try {
            txtVehicleRegnNo.setText(object.getString("VehicleRegnNo"));
            if (object.getString("VehicleTypeId").equals("1")) {
                imgVehicleType.setImageResource(R.drawable.ic_4w);
            } else {
                imgVehicleType.setImageResource(R.drawable.ic_2w);
            }
            tblData.removeAllViews();

            // Each part is a new TextView in the Subtitle2 style. Each non-empty part ends with a
            // space, so parts placed side by side read as separate words.
            final TextView txtParkingNo = new  TextView(view.getContext(), null, 0, R.style.TextAppearance_MdcTypographyStyles_Subtitle2);
            if (!object.isNull("ParkingNo") && !object.getString("ParkingNo").equals("")) {
                txtParkingNo.setText("Parking No. " + object.getString("ParkingNo") + " ");
            } else {
                txtParkingNo.setText("");
            }
            final TextView txtColour = new  TextView(view.getContext(), null, 0, R.style.TextAppearance_MdcTypographyStyles_Subtitle2);
            if (!object.isNull("Colour") && !object.getString("Colour").equals("")) {
                txtColour.setText(object.getString("Colour") + " ");
            } else {
                txtColour.setText("");
            }
            final TextView txtModel = new  TextView(view.getContext(), null, 0, R.style.TextAppearance_MdcTypographyStyles_Subtitle2);
            if (!object.isNull("Model") && !object.getString("Model").equals("")) {
                txtModel.setText(object.getString("Model") + " ");
            } else {
                txtModel.setText("");
            }
            final TextView txtMake = new  TextView(view.getContext(), null, 0, R.style.TextAppearance_MdcTypographyStyles_Subtitle2);
            if (!object.isNull("Make") && !object.getString("Make").equals("")) {
                txtMake.setText(object.getString("Make") + " ");
            } else {
                txtMake.setText("");
            }
            final TextView txtUnitNo = new  TextView(view.getContext(), null, 0, R.style.TextAppearance_MdcTypographyStyles_Subtitle2);
            // The unit line depends only on WingCode being present and non-empty; UnitNo is not
            // checked on its own.
            if (!object.isNull("WingCode") && !object.getString("WingCode").equals("")) {
                txtUnitNo.setText(object.getString("WingCode") + "/" + object.getString("UnitNo"));
            } else {
                txtUnitNo.setText("");
            }

            final LinearLayout col1 = new LinearLayout(view.getContext());
            final LinearLayout row1 = new LinearLayout(view.getContext());
            row1.setOrientation(LinearLayout.HORIZONTAL);

            // Parts are added in the order colour, make, model, which is their order on screen.
            // col1 only wraps row1, so both are dropped when all three parts are empty.
            if (!txtColour.getText().equals("")) row1.addView(txtColour);
            if (!txtMake.getText().equals("")) row1.addView(txtMake);
            if (!txtModel.getText().equals("")) row1.addView(txtModel);
            if (row1.getChildCount() > 0) col1.addView(row1);

            if (col1.getChildCount() > 0) tblData.addView(col1);

            final LinearLayout col2 = new LinearLayout(view.getContext());
            if (!txtUnitNo.getText().equals("")) col2.addView(txtUnitNo);
            if (col2.getChildCount() > 0) tblData.addView(col2);

            final LinearLayout col3 = new LinearLayout(view.getContext());
            if (!txtParkingNo.getText().equals("")) col3.addView(txtParkingNo);
            if (col3.getChildCount() > 0) tblData.addView(col3);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }


    /**
     * Fills a selectable unit row and sets its checkbox from MyApplication.selectedUnits. The box
     * is checked when findIndexByValue finds this UnitId under the UnitId key, that is when it
     * returns 0 or more. A null list leaves the box unchecked. No change listener is attached in
     * this method.
     */
    public View bindUnitSelection(final View convertView, final JSONObject object) {
        TextView txtUnitNo = convertView.findViewById(R.id.txtUnitNo);
        TextView txtOwner = convertView.findViewById(R.id.txtOwner);
        TextView txtAreaCategory = convertView.findViewById(R.id.txtAreaCategory);
        CheckBox chkUnit = convertView.findViewById(R.id.chkUnit);

        try {
            txtUnitNo.setText(object.getString("WingCode") + "/" + object.getString("UnitNo"));
            txtOwner.setText(object.getString("PresentOwnerText"));

            // The area and its unit are always shown. The category is appended after ' - ' only
            // when it is non-empty, giving either 850 SqFt - Residential or just 850 SqFt.
            String area = object.getString("UnitArea") + " " + object.getString("AreaUnit");
            if (!object.getString("CategoryDesc").equals("")) area += " - " + object.getString("CategoryDesc");
            txtAreaCategory.setText(area);

            if (MyApplication.selectedUnits == null) {
                chkUnit.setChecked(false);
            } else {
                chkUnit.setChecked((actions.findIndexByValue(MyApplication.selectedUnits, "UnitId", object.getString("UnitId")) >= 0));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }
    /**
     * Fills an admin row. The icon is the upper-cased first letter of AdminFirstName, the title
     * joins the first, middle and last names, and the subtitle is AdminEmail. Empty middle or last
     * parts are skipped, so a first name A with an empty middle name and a last name B gives A B
     * with a single space.
     */
    public View bindAdminItem(final View view, final JSONObject object) {
        TextView txtIcon = view.findViewById(R.id.txtIcon);
        TextView title = view.findViewById(R.id.title);
        TextView subTitle = view.findViewById(R.id.subTitle);

        try {
            txtIcon.setText(object.getString("AdminFirstName").substring(0, 1).toUpperCase());
            String name = object.getString("AdminFirstName");
            if (!object.getString("AdminMiddleName").equals("")) name += " " + object.getString("AdminMiddleName");
            if (!object.getString("AdminLastName").equals("")) name += " " + object.getString("AdminLastName");
            title.setText(name);
            subTitle.setText(object.getString("AdminEmail"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Builds the name the same way as bindAdminItem, using the Manager keys, and puts the
     * upper-cased first letter into txtManagerCode.
     */
    public View bindManagerItem(final View view, final JSONObject object) {
        TextView txtManagerCode = view.findViewById(R.id.txtManagerCode);
        TextView txtManagerName = view.findViewById(R.id.txtManagerName);
        TextView txtManagerEmail = view.findViewById(R.id.txtManagerEmail);
        try {
            txtManagerCode.setText(object.getString("ManagerFirstName").substring(0, 1).toUpperCase());
            String name = object.getString("ManagerFirstName");
            if (!object.getString("ManagerMiddleName").equals("")) name += " " + object.getString("ManagerMiddleName");
            if (!object.getString("ManagerLastName").equals("")) name += " " + object.getString("ManagerLastName");
            txtManagerName.setText(name);
            txtManagerEmail.setText(object.getString("ManagerEmail"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Fills a ledger row with four formatted amounts: the opening balance OB, Dr, Cr and the
     * closing balance CB. Each is converted through Double.valueOf as in bindLedgerItem, and the
     * row tag is LedgerId. The closing figure is read from the JSON, not computed from the other
     * three.
     */
    public View bindLedgerBalanceItem(final View view, final JSONObject object) {
        final TextView txtItemName = view.findViewById(R.id.txtItemName);
        TextView txtOB = view.findViewById(R.id.txtOB);
        TextView txtDr = view.findViewById(R.id.txtDr);
        TextView txtCr = view.findViewById(R.id.txtCr);
        TextView txtCB = view.findViewById(R.id.txtCB);
        try {
            view.setTag(object.getString("LedgerId"));
            txtItemName.setText(object.getString("LedgerName"));
            txtOB.setText(SocietyActivity.formatNumber(String.valueOf(Double.valueOf(object.getString("OB"))), 2));
            txtDr.setText(SocietyActivity.formatNumber(String.valueOf(Double.valueOf(object.getString("Dr"))), 2));
            txtCr.setText(SocietyActivity.formatNumber(String.valueOf(Double.valueOf(object.getString("Cr"))), 2));
            txtCB.setText(SocietyActivity.formatNumber(String.valueOf(Double.valueOf(object.getString("CB"))), 2));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Does the same work as bindVoucherEntry: it tags the row with VoucherId, shows the yyyy-MM-dd
     * date as dd/MM/yyyy, and shows the formatted Dr and Cr.
     */
    public View bindVoucherEntryWithTag(final View view, final JSONObject object) {
        final TextView txtTrxnDate = view.findViewById(R.id.txtTrxnDate);
        TextView txtVoucherType = view.findViewById(R.id.txtVoucherType);
        TextView txtVoucherNo = view.findViewById(R.id.txtVoucherNo);
        TextView txtDr = view.findViewById(R.id.txtDr);
        TextView txtCr = view.findViewById(R.id.txtCr);

        try {
            view.setTag(object.getString("VoucherId"));
            SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat dp = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

            txtTrxnDate.setText(dp.format(sp.parse(object.getString("TrxnDate"))));
            txtVoucherType.setText(object.getString("VoucherTypeDesc"));

            txtVoucherNo.setText(object.getString("VoucherNo"));
            txtDr.setText(SocietyActivity.formatNumber(String.valueOf(Double.valueOf(object.getString("Dr"))), 2));
            txtCr.setText(SocietyActivity.formatNumber(String.valueOf(Double.valueOf(object.getString("Cr"))), 2));
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Fills a ledger group row and rebuilds the tblItem table with one row holding a gray type
     * label. Only records with Level 1 get amounts and a type. For any other level the text views
     * keep what they showed before and the label row is empty. The table is rebuilt after the try,
     * so it happens even when reading the JSON fails.
     */
    public View bindLedgerGroupRow(final View view, final JSONObject object) {
        final TextView txtItemName = view.findViewById(R.id.txtItemName);
        TextView txtOB = view.findViewById(R.id.txtOB);
        TextView txtDr = view.findViewById(R.id.txtDr);
        TextView txtCr = view.findViewById(R.id.txtCr);
        TextView txtCB = view.findViewById(R.id.txtCB);

        // The label is created before the try, so it exists for the table rebuild below whether or
        // not the JSON reads succeed.
        final TextView txtGroupType = new TextView(view.getContext(), null, 0, R.style.TextAppearance_MdcTypographyStyles_Body1);
        txtGroupType.setTextColor(ContextCompat.getColor(view.getContext(), R.color.colorLightGray));

        try {
            view.setTag(object.getString("LedgerGroupId"));

            if (object.getString("Level").equals("1")) {
                txtItemName.setText(object.getString("LedgerGroupDesc"));
                txtOB.setText(SocietyActivity.formatNumber(String.valueOf(Double.valueOf(object.getString("OB"))), 2));
                txtDr.setText(SocietyActivity.formatNumber(String.valueOf(Double.valueOf(object.getString("Dr"))), 2));
                txtCr.setText(SocietyActivity.formatNumber(String.valueOf(Double.valueOf(object.getString("Cr"))), 2));
                txtCB.setText(SocietyActivity.formatNumber(String.valueOf(Double.valueOf(object.getString("CB"))), 2));

                // Sequence 1 to 4 maps to Asset, Liability, Income and Expense in that order. Any
                // other value leaves the label blank.
                int i = -1;
                switch (object.getString("Sequence")) {
                    case "1":
                        i = 0;
                        break;
                    case "2":
                        i = 1;
                        break;
                    case "3":
                        i = 2;
                        break;
                    case "4":
                        i = 3;
                        break;
                }
                switch (i) {
                    case 0: txtGroupType.setText("Asset"); break;
                    case 1: txtGroupType.setText("Liability"); break;
                    case 2: txtGroupType.setText("Income"); break;
                    case 3: txtGroupType.setText("Expense"); break;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // removeAllViews keeps exactly one label row in tblItem, however many times the same view
        // is bound.
        TableLayout tblItem = view.findViewById(R.id.tblItem);
        tblItem.removeAllViews();
        TableRow tblRow = new TableRow(view.getContext());
        tblRow.addView(txtGroupType);
        tblItem.addView(tblRow);

        return view;
    }


    /**
     * Shows a set of charges: the date they take effect, the total as INR text, and one line per
     * entry in UnitChargeDetails. Lines are joined with newlines and the last one has none, so two
     * entries give Maintenance: INR 1200, a newline, then Water: INR 300. A JSON null array shows
     * No Charge Details, and an empty array shows empty text.
     */
    public View bindCharges(final View view, final JSONObject object) {
        TextView txtTotalCharges = view.findViewById(R.id.txtTotalCharges);
        TextView txtEffectiveFrom = view.findViewById(R.id.txtEffectiveFrom);
        TextView txtCharges = view.findViewById(R.id.txtCharges);

        try {
            SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat dp = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

            txtEffectiveFrom.setText("Effective From " + dp.format(sp.parse(object.getString("EffectiveDate"))));
            txtTotalCharges.setText("INR " + object.getString("TotalCharges"));

            String charges = "";
            if (!object.isNull("UnitChargeDetails")) {
                // The array is looked up again on each pass and for the last-index test. That test
                // decides whether a newline follows the entry.
                for (int i = 0; i < object.getJSONArray("UnitChargeDetails").length(); i++) {
                    JSONObject obj = object.getJSONArray("UnitChargeDetails").getJSONObject(i);
                    if (i == object.getJSONArray("UnitChargeDetails").length() - 1) {
                        charges = charges + obj.getString("ChargeDescription") + ": INR " + obj.getString("Amount");
                    } else {
                        charges = charges + obj.getString("ChargeDescription") + ": INR " + obj.getString("Amount") + "\n";
                    }
                }
                txtCharges.setText(charges);
            } else {
                txtCharges.setText("No Charge Details");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return view;
    }


    /**
     * Fills a document row with the description, the category, the last-updated time and an
     * attachment icon. An empty AttachmentURL hides the icon with INVISIBLE, which keeps its space
     * in the layout. A tap checks canView("DL"). If that allows it, the document is stored in
     * MyApplication and the Attachment activity opens with SOURCE set to doclib; otherwise a toast
     * appears.
     */
    public View bindDocumentItem(View view, final JSONObject object, final Context context) {
        TextView txtDocDescription = view.findViewById(R.id.txtDocDescription);
        TextView txtDocCategory = view.findViewById(R.id.txtDocCategory);
        TextView txtUploadedDate = view.findViewById(R.id.txtUploadedDate);
        ImageView imgAttachment = view.findViewById(R.id.imgAttachment);

        try {
            SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat dp = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            SimpleDateFormat sptime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            SimpleDateFormat tp = new SimpleDateFormat("hh:mm a");

            // The unit suffix depends on WingCode alone, giving for example Minutes [A/101]. With
            // an empty WingCode only the description appears.
            txtDocDescription.setText((object.getString("DocDescription")) + (!object.getString("WingCode").equals("") ? " [" + object.getString("WingCode") + "/" + object.getString("UnitNo") + "]" : ""));
            txtDocCategory.setText(object.getString("DocCategoryDesc"));
            // CreatedDate is read twice. sp takes the date part and sptime the 24-hour clock part,
            // so "2024-03-15T17:05:00" shows "15/03/2024 05:05 PM".
            txtUploadedDate.setText("Last Updated: " + dp.format(sp.parse(object.getString("CreatedDate"))) + " " + tp.format(sptime.parse(object.getString("CreatedDate"))));

            if (object.getString("AttachmentURL").equals("")) {
                imgAttachment.setVisibility(View.INVISIBLE);
            } else {
                imgAttachment.setVisibility(View.VISIBLE);

                imgAttachment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (actions.canView("DL")) {
                                // attachmentSource, attachmentSourceId and selectedDocument are
                                // set before startActivity, so they are in place when the
                                // Attachment screen starts. DocId must parse as a long.
                                MyApplication.attachmentSource = "document";
                                MyApplication.attachmentSourceId = Long.parseLong(object.getString("DocId"));
                                MyApplication.selectedDocument = object;
                                Intent a = new Intent(view.getContext(), Attachment.class);
                                a.putExtra("SOURCE", "doclib");
                                // The activity is started with the context passed into the binder.
                                // The clicked view's context is used only to build the Intent.
                                context.startActivity(a);
                            } else {
                                Toast.makeText(view.getContext(), "You don't have permission to view documents", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return view;
    }
    /**
     * Fills a nominee block: the name, which can be long-pressed to copy, then a vertical group in
     * tblNomineeData with the owner, the relationship and the nomination date. A null or empty
     * owner or relationship line is left out. The date line always has text, so the group is added
     * whenever NominationDate parses.
     */
    public View bindNominee(final View view, final JSONObject object) {
        TextView txtNomineeName = view.findViewById(R.id.txtNomineeName);
        // The listener reads the name when the press happens, so it copies whatever the field
        // shows at that moment.
        txtNomineeName.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager eCon = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                eCon.setPrimaryClip(ClipData.newPlainText("text", txtNomineeName.getText()));
                Toast.makeText(view.getContext(), "Copied to clipboard", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        LinearLayout tblData = view.findViewById(R.id.tblNomineeData);

        try {
            txtNomineeName.setText(object.getString("NomineeName"));
            tblData.removeAllViews();

            final TextView txtOwnerName = new  TextView(view.getContext(), null, 0, R.style.TextAppearance_MdcTypographyStyles_Subtitle2);
            if (!object.isNull("OwnerFirstName") && !object.getString("OwnerFirstName").equals("")) {
                // The owner name is built from the first name plus any non-empty middle and last
                // names, so empty parts leave no double spaces. With no first name the whole owner
                // line is left out, even if the other parts exist.
                String ownerName = object.getString("OwnerFirstName");
                if (!object.isNull("OwnerMiddleName") && !object.getString("OwnerMiddleName").equals("")) {
                    ownerName += " " + object.getString("OwnerMiddleName");
                }
                if (!object.isNull("OwnerLastName") && !object.getString("OwnerLastName").equals("")) {
                    ownerName += " " + object.getString("OwnerLastName");
                }
                txtOwnerName.setText("Nominee of : " + ownerName);
            } else {
                txtOwnerName.setText("");
            }
            final TextView txtRelationship = new  TextView(view.getContext(), null, 0, R.style.TextAppearance_MdcTypographyStyles_Subtitle2);
            if (!object.isNull("UnitOwnerRelationship") && !object.getString("UnitOwnerRelationship").equals("")) {
                txtRelationship.setText("Relationship with Owner : " + object.getString("UnitOwnerRelationship") + " ");
            } else {
                txtRelationship.setText("");
            }
            // The date uses StyleText_Charge rather than Subtitle2, so it is styled apart from the
            // two lines above it.
            final TextView txtNominationDate = new  TextView(view.getContext(), null, 0, R.style.StyleText_Charge);
            SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat dp = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            txtNominationDate.setText("Nomination Date : " + dp.format(sp.parse(object.getString("NominationDate"))));

            // col1 is a TableRow and row1 a vertical LinearLayout, so the lines that are present
            // stack in the order owner, relationship, date.
            final TableRow col1 = new TableRow(view.getContext());
            final LinearLayout row1 = new LinearLayout(view.getContext());
            row1.setOrientation(LinearLayout.VERTICAL);

            if (!txtOwnerName.getText().equals("")) row1.addView(txtOwnerName);
            if (!txtRelationship.getText().equals("")) row1.addView(txtRelationship);
            if (!txtNominationDate.getText().equals("")) row1.addView(txtNominationDate);
            if (row1.getChildCount() > 0) col1.addView(row1);

            if (col1.getChildCount() > 0) tblData.addView(col1);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return view;
    }


    /**
     * Runs the same steps as bindOwnerSection for an owner card layout. These are the photo load
     * with a tap dialog, and a long press gated by canEdit("UO") that stores selectedOwner and
     * calls pickFile with 1. Then come the unit, the name, the ownership line and the filtered
     * contact items.
     */
    public View bindOwnerCard(final View view, final JSONObject object) {
        final TextView txtUnitNo = view.findViewById(R.id.txtUnitNo);
        TextView txtOwnerName = view.findViewById(R.id.txtOwnerName);
        TextView txtOwnershipEndDate = view.findViewById(R.id.txtOwnershipEndDate);
        LinearLayout tblData = view.findViewById(R.id.tblData);
        ImageView imgOwner = view.findViewById(R.id.imgOwner);

        try {

            String memberImageURL = "";
            if (!object.isNull("ImageBaseURL")) {
                memberImageURL = object.getString("ImageBaseURL");
            }
            actions.loadMemberImage(memberImageURL, "owner", object.getString("UnitOwnerId"), imgOwner);

            imgOwner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        actions.showImageDialog(v, "owner", object.getString("ImageBaseURL"), object.getString("UnitOwnerId"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            imgOwner.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (actions.canEdit("UO")) {
                        MyApplication.selectedOwner = object;
                        actions.pickFile(v.getContext(), 1);
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            txtUnitNo.setText(object.getString("WingCode") + "/" + object.getString("UnitNo"));
            txtOwnerName.setText(object.getString("OwnerFirstName") + " " + object.getString("OwnerMiddleName") + " " + object.getString("OwnerLastName"));

            SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat dp = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

            txtOwnershipEndDate.setText(dp.format(sp.parse(object.getString("OwnershipEndDate"))));

            // As in bindOwnerSection, an end date of 1900-01-01 shows Present Owner since
            // EffectiveDate, and any other date shows Previous Owner with that end date.
            if (txtOwnershipEndDate.getText().equals("01/01/1900")) {
                txtOwnershipEndDate.setText("Present Owner since " +  dp.format(sp.parse(object.getString("EffectiveDate"))));
            } else {
                txtOwnershipEndDate.setText("Previous Owner (Ownership ended on " +  dp.format(sp.parse(object.getString("OwnershipEndDate"))) + ")");
            }


            tblData.removeAllViews();

            if (!object.getString("OwnerMobile1").equals("0")) {
                tblData.addView(createContactItem(object.getString("OwnerMobile1"), true, view.getContext()));
            }
            if (!object.getString("OwnerMobile2").equals("0")) {
                tblData.addView(createContactItem(object.getString("OwnerMobile2"), true, view.getContext()));
            }
            if (!object.getString("OwnerLandLine1").equals("") && !object.getString("OwnerLandLine1").equals("0")) {
                tblData.addView(createContactItem(object.getString("OwnerLandLine1"), true, view.getContext()));
            }
            if (!object.getString("OwnerLandLine2").equals("") && !object.getString("OwnerLandLine2").equals("0")) {
                tblData.addView(createContactItem(object.getString("OwnerLandLine2"), true, view.getContext()));
            }
            if (!object.getString("OwnerEmail1").equals("")) {
                tblData.addView(createContactItem(object.getString("OwnerEmail1"), false, view.getContext()));
            }
            if (!object.getString("OwnerEmail2").equals("")) {
                tblData.addView(createContactItem(object.getString("OwnerEmail2"), false, view.getContext()));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Inflates one contact item and fills it with contactValue. Only one button is visible: the
     * call button when isCall is true, the email button otherwise, although both listeners are
     * attached. The item is inflated with a null root, so the layout_ attributes on its XML root
     * are not applied, and the container supplies default params when the item is added.
     */
    protected View createContactItem(String contactValue, boolean isCall, final Context mContext) {
        LinearLayout dataItem = (LinearLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_unit_details_contact_item, null);

        final TextView txtContactValue = dataItem.findViewById(R.id.txtContactValue);
        TextView btnCall = dataItem.findViewById(R.id.btnCall);
        TextView btnEmail = dataItem.findViewById(R.id.btnEmail);

        txtContactValue.setText(contactValue);

        // The listener reads the TextView rather than contactValue, so it copies the text
        // currently shown.
        txtContactValue.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ClipboardManager eCon = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                eCon.setPrimaryClip(ClipData.newPlainText("text", txtContactValue.getText()));
                Toast.makeText(mContext, "Copied to clipboard", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // ACTION_CALL places the call to tel:<value> directly instead of opening the
                    // dialer. An ActivityNotFoundException is printed and otherwise ignored.
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + txtContactValue.getText().toString()));
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException activityException) {
                    activityException.printStackTrace();
                }
            }
        });
        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // EXTRA_EMAIL takes an array of addresses, so the value goes in as a one-element
                // array. The user then picks a mail app from the chooser titled Send mail....
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { txtContactValue.getText().toString() });
                mContext.startActivity(Intent.createChooser(intent, "Send mail..."));
            }
        });
        if (isCall) {
            btnCall.setVisibility(View.VISIBLE);
            btnEmail.setVisibility(View.GONE);
        } else {
            btnCall.setVisibility(View.GONE);
            btnEmail.setVisibility(View.VISIBLE);
        }
        return dataItem;
    }


    /**
     * Renter card counterpart of bindRenterSection. Here contacts become call and email items
     * through createContactItem, and a long press on the photo stores selectedRenter and calls
     * pickFile with 2 when canEdit("UR") allows it. No unit number is set in this method. The
     * agreement line has the same three outcomes, and an end date of today counts as ended.
     */
    public View bindRenterCard(final View view, final JSONObject object) {
        TextView txtRenterName = view.findViewById(R.id.txtRenterName);
        TextView txtAgreementEndDate = view.findViewById(R.id.txtAgreementEndDate);
        LinearLayout tblData = view.findViewById(R.id.tblData);
        ImageView imgRenter = view.findViewById(R.id.imgRenter);

        try {
            String memberImageURL = "";
            if (!object.isNull("ImageBaseURL")) {
                memberImageURL = object.getString("ImageBaseURL");
            }
            actions.loadMemberImage(memberImageURL, "renter", object.getString("UnitRenterId"), imgRenter);

            imgRenter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        actions.showImageDialog(v, "renter", object.getString("ImageBaseURL"), object.getString("UnitRenterId"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            imgRenter.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Follows the same contract as the owner long press: false leaves the press
                    // unhandled, and true comes after the renter is stored and the picker is
                    // opened.
                    if (actions.canEdit("UR")) {
                        MyApplication.selectedRenter = object;
                        actions.pickFile(v.getContext(), 2);
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            txtRenterName.setText(object.getString("RenterFirstName") + " " + object.getString("RenterMiddleName") + " " + object.getString("RenterLastName"));

            SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat dp = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            txtAgreementEndDate.setText(dp.format(sp.parse(object.getString("AgreementEndDate"))));

            if (txtAgreementEndDate.getText().equals("01/01/1900")) {
                txtAgreementEndDate.setText("Present Renter since " +  dp.format(sp.parse(object.getString("EffectiveDate"))));
            } else {
                if (sp.parse(object.getString("AgreementEndDate")).after(new Date()))
                    txtAgreementEndDate.setText("Present Renter (Agreement ending on " +  dp.format(sp.parse(object.getString("AgreementEndDate"))) + ")");
                else
                    txtAgreementEndDate.setText("Previous Renter (Agreement ended on " +  dp.format(sp.parse(object.getString("AgreementEndDate"))) + ")");
            }

            tblData.removeAllViews();

            if (!object.getString("RenterMobile1").equals("0")) {
                tblData.addView(createContactItem(object.getString("RenterMobile1"), true, view.getContext()));
            }
            if (!object.getString("RenterMobile2").equals("0")) {
                tblData.addView(createContactItem(object.getString("RenterMobile2"), true, view.getContext()));
            }
            // As in the owner blocks and bindRenterSection, a landline of "" or "0" is skipped.
            if (!object.getString("RenterLandLine1").equals("") && !object.getString("RenterLandLine1").equals("0")) {
                tblData.addView(createContactItem(object.getString("RenterLandLine1"), true, view.getContext()));
            }
            if (!object.getString("RenterLandLine2").equals("") && !object.getString("RenterLandLine2").equals("0")) {
                tblData.addView(createContactItem(object.getString("RenterLandLine2"), true, view.getContext()));
            }
            if (!object.getString("RenterEmail1").equals("")) {
                tblData.addView(createContactItem(object.getString("RenterEmail1"), false, view.getContext()));
            }
            if (!object.getString("RenterEmail2").equals("")) {
                tblData.addView(createContactItem(object.getString("RenterEmail2"), false, view.getContext()));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Builds a horizontal row of two TextViews, label then value, both WRAP_CONTENT and in the
     * Subtitle2 style. The row reuses the parent's layout params object, so the parent must
     * already have params, since setLayoutParams rejects null. Long-pressing the value copies it
     * to the clipboard.
     */
    protected View createLabelValueRow(View parent, String label, String value) {
        LinearLayout dataRow = new LinearLayout(parent.getContext());
        dataRow.setLayoutParams(parent.getLayoutParams());
        TextView txtLabel = new TextView(parent.getContext());
        TextView txtValue = new TextView(parent.getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        txtLabel.setLayoutParams(lp);
        txtValue.setLayoutParams(lp);
        // The two-argument setTextAppearance is used below API 23 (M) and the one-argument form
        // from M onward, because the one-argument form only exists from M.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            txtLabel.setTextAppearance(parent.getContext(), R.style.TextAppearance_MdcTypographyStyles_Subtitle2);
            txtValue.setTextAppearance(parent.getContext(), R.style.TextAppearance_MdcTypographyStyles_Subtitle2);
        } else {
            txtLabel.setTextAppearance(R.style.TextAppearance_MdcTypographyStyles_Subtitle2);
            txtValue.setTextAppearance(R.style.TextAppearance_MdcTypographyStyles_Subtitle2);
        }

        txtLabel.setText(label);
        txtValue.setText(value);

        txtValue.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ClipboardManager eCon = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                eCon.setPrimaryClip(ClipData.newPlainText("text", txtValue.getText()));
                Toast.makeText(view.getContext(), "Copied to clipboard", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        dataRow.addView(txtLabel);
        dataRow.addView(txtValue);

        return dataRow;
    }

    /**
     * Vehicle card variant of bindVehicleSection. A long press on the registration number copies
     * it, there is no unit line, and the parking line sits in its own TableRow. The parking test
     * only checks for JSON null, so an empty ParkingNo still produces the text Parking No. and
     * that line is shown.
     */
    public View bindVehicleCard(final View view, final JSONObject object) {
        final TextView txtVehicleRegnNo = view.findViewById(R.id.txtVehicleRegnNo);
        txtVehicleRegnNo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager eCon = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                eCon.setPrimaryClip(ClipData.newPlainText("text", txtVehicleRegnNo.getText()));
                Toast.makeText(view.getContext(), "Copied to clipboard", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        ImageView imgVehicleType = view.findViewById(R.id.imgVehicleType);
        LinearLayout tblData = view.findViewById(R.id.tblVehicleData);

        try {
            txtVehicleRegnNo.setText(object.getString("VehicleRegnNo"));
            if (object.getString("VehicleTypeId").equals("1")) {
                imgVehicleType.setImageResource(R.drawable.ic_4w);
            } else {
                imgVehicleType.setImageResource(R.drawable.ic_2w);
            }
            tblData.removeAllViews();

            final TextView txtColour = new  TextView(view.getContext(), null, 0, R.style.TextAppearance_MdcTypographyStyles_Subtitle2);
            if (!object.isNull("Colour") && !object.getString("Colour").equals("")) {
                txtColour.setText(object.getString("Colour") + " ");
            } else {
                txtColour.setText("");
            }
            final TextView txtModel = new  TextView(view.getContext(), null, 0, R.style.TextAppearance_MdcTypographyStyles_Subtitle2);
            if (!object.isNull("Model") && !object.getString("Model").equals("")) {
                txtModel.setText(object.getString("Model") + " ");
            } else {
                txtModel.setText("");
            }
            final TextView txtMake = new  TextView(view.getContext(), null, 0, R.style.TextAppearance_MdcTypographyStyles_Subtitle2);
            if (!object.isNull("Make") && !object.getString("Make").equals("")) {
                txtMake.setText(object.getString("Make") + " ");
            } else {
                txtMake.setText("");
            }
            final TextView txtParkingNo = new  TextView(view.getContext(), null, 0, R.style.TextAppearance_MdcTypographyStyles_Subtitle2);
            if (!object.isNull("ParkingNo")) {
                txtParkingNo.setText("Parking No. " + object.getString("ParkingNo"));
            } else {
                txtParkingNo.setText("");
            }

            final LinearLayout col1 = new LinearLayout(view.getContext());
            final LinearLayout row1 = new LinearLayout(view.getContext());
            row1.setOrientation(LinearLayout.HORIZONTAL);

            if (!txtColour.getText().equals("")) row1.addView(txtColour);
            if (!txtMake.getText().equals("")) row1.addView(txtMake);
            if (!txtModel.getText().equals("")) row1.addView(txtModel);
            if (row1.getChildCount() > 0) col1.addView(row1);

            if (col1.getChildCount() > 0) tblData.addView(col1);

            final TableRow col2 = new TableRow(view.getContext());
            final LinearLayout row2 = new LinearLayout(view.getContext());
            if (!txtParkingNo.getText().equals("")) row2.addView(txtParkingNo);
            if (row2.getChildCount() > 0) col2.addView(row2);

            if (col2.getChildCount() > 0) tblData.addView(col2);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Fills a bill row with a fixed B icon, WingCode/UnitNo as the title and VoucherNo below it.
     * The voucher date and Rs. NetAmount go on the status side, with NetAmount shown as received.
     */
    public View bindBill(View view, final JSONObject object) {
        TextView txtIcon = view.findViewById(R.id.txtIcon);
        TextView subTitle = view.findViewById(R.id.subTitle);
        TextView subStatus = view.findViewById(R.id.subStatus);
        TextView title = view.findViewById(R.id.title);
        TextView status = view.findViewById(R.id.status);

        try {
            txtIcon.setText("B");
            subTitle.setText(object.getString("VoucherNo"));
            SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat dp = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            subStatus.setText(dp.format(sp.parse(object.getString("VoucherDate"))));
            title.setText(object.getString("WingCode") + "/" + object.getString("UnitNo"));
            status.setText("Rs. " + object.getString("NetAmount"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Fills an outstanding-dues row for one unit, numbered from 1 by list position, so position 0
     * shows 1. The balance is red above 0 and green at 0 or below. The last payment is shown as an
     * absolute value, or N/A. AgeInDays above 30 turns red, while 30 or less, or N/A, uses the
     * primary colour.
     */
    public View bindOutstandingUnit(View view, final JSONObject object, int position) {
        final TextView txtSequence = view.findViewById(R.id.txtSequence);
        final TextView txtUnitNo = view.findViewById(R.id.txtUnitNo);
        TextView txtOwner = view.findViewById(R.id.txtOwner);
        TextView txtBalance = view.findViewById(R.id.txtBalance);
        TextView txtLastPayment = view.findViewById(R.id.txtLastPayment);
        TextView txtLastPaymentDate = view.findViewById(R.id.txtLastPaymentDate);
        TextView txtAge = view.findViewById(R.id.txtAge);
        TextView txtCollectionType = view.findViewById(R.id.txtCollectionType);

        try {
            txtSequence.setText(String.valueOf(position + 1));
            txtUnitNo.setText(object.getString("WingCode") + "/" + object.getString("UnitNo"));
            txtOwner.setText(object.getString("PresentOwnerText"));
            txtCollectionType.setText(object.getString("CollectionTypeDesc"));

            // A JSON null balance becomes 0, so the unit shows as settled: formatNumber receives
            // 0.0 and the text is green.
            Double Balance = object.isNull("CurrentBalance") ? 0 : Double.valueOf(object.getString("CurrentBalance"));
            String LastPayment = "N/A";
            if (!object.isNull("LastPayment")) {
                if (!object.getString("LastPayment").equals("N/A")) {
                    // Math.abs drops any sign, so -2500 reaches formatNumber as 2500.0. A
                    // LastPayment of the literal text N/A stays as N/A.
                    LastPayment = SocietyActivity.formatNumber(String.valueOf(Math.abs(Double.valueOf(object.getString("LastPayment")))), 2);
                }
            }
            // The formatter names are swapped compared with the other methods: here sptime reads
            // yyyy-MM-dd and sp writes dd/MM/yyyy.
            SimpleDateFormat sp = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            SimpleDateFormat sptime = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

            txtBalance.setText(SocietyActivity.formatNumber(String.valueOf(Balance), 2));
            if (Balance > 0) txtBalance.setTextColor(ContextCompat.getColor(view.getContext(), R.color.colorred));
            else txtBalance.setTextColor(ContextCompat.getColor(view.getContext(), R.color.colorgreen));

            txtLastPayment.setText(LastPayment);
            // A LastPaymentDate of 0001-01-01 formats as 01/01/0001 and is shown as N/A; any other
            // date is shown formatted.
            if (sp.format(sptime.parse(object.getString("LastPaymentDate"))).equals("01/01/0001"))
                txtLastPaymentDate.setText("N/A");
            else
                txtLastPaymentDate.setText(sp.format(sptime.parse(object.getString("LastPaymentDate"))));

            String age = object.getString("AgeInDays");
            txtAge.setText(age);
            // For example, 45 is red, 30 uses the primary colour, and N/A uses the primary colour
            // without being parsed.
            if (!age.equals("N/A")) {
                if (Integer.parseInt(age) > 30) {
                    txtAge.setTextColor(ContextCompat.getColor(view.getContext(), R.color.colorred));
                } else {
                    txtAge.setTextColor(ContextCompat.getColor(view.getContext(), R.color.colorPrimary));
                }
            } else {
                txtAge.setTextColor(ContextCompat.getColor(view.getContext(), R.color.colorPrimary));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Fills a bill period row. The title is the most specific period present: MonthName when
     * MonthId is non-zero, otherwise QuarterDescription when QuarterId is non-zero, otherwise
     * HYDesc. The icon is the title's first character. A BillStatus of Posted is green and any
     * other status is red. NoOfBills shows as, for example, 12 Bills.
     */
    public View bindBillPeriod(View view, final JSONObject object) {
        TextView txtIcon = view.findViewById(R.id.txtIcon);
        final TextView title = view.findViewById(R.id.title);
        TextView subTitle = view.findViewById(R.id.subTitle);
        TextView status = view.findViewById(R.id.status);
        TextView subStatus = view.findViewById(R.id.subStatus);

        try {
            if (Long.parseLong(object.getString("MonthId")) == 0 || object.getString("MonthId") == null) {
                if (Long.parseLong(object.getString("QuarterId")) == 0 || object.getString("QuarterId") == null) {
                    title.setText(object.getString("HYDesc"));
                } else {
                    title.setText(object.getString("QuarterDescription"));
                }
            } else {
                title.setText(object.getString("MonthName"));
            }
            txtIcon.setText(title.getText().toString().substring(0, 1));

            subTitle.setText(object.getString("FYShortDesc"));
            status.setText(object.getString("BillStatus"));
            if (status.getText().equals("Posted")) {
                status.setTextColor(ContextCompat.getColor(view.getContext(), R.color.colorgreen));
            } else {
                status.setTextColor(ContextCompat.getColor(view.getContext(), R.color.colorred));
            }
            subStatus.setText(object.getString("NoOfBills") + " Bills");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Fills a payment row with a fixed P icon and the title WingCode/UnitNo - UserModeDesc. The
     * payment date and Rs. amount go on the status side, and RefNo goes below, with (Attachment)
     * appended when RefURL is non-empty. WingCode is read with get rather than getString, so
     * string concatenation turns its value into text.
     */
    public View bindPayment(View view, final JSONObject object) {
        TextView txtIcon = view.findViewById(R.id.txtIcon);
        TextView title = view.findViewById(R.id.title);
        TextView subTitle = view.findViewById(R.id.subTitle);
        TextView subStatus = view.findViewById(R.id.subStatus);
        TextView status = view.findViewById(R.id.status);

        try {
            SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat dp = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

            txtIcon.setText("P");
            title.setText(object.get("WingCode") + "/" + object.getString("UnitNo") + " - " + object.getString("UserModeDesc"));
            subStatus.setText(dp.format(sp.parse(object.getString("PaymentDate"))));
            status.setText("Rs. " + object.getString("PaymentAmount"));
            subTitle.setText(object.getString("RefNo"));
            if (!object.getString("RefURL").equals("")) {
                subTitle.setText(subTitle.getText().toString() + " (Attachment)");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Fills a charge line. The icon is the first character of ChargeDescription exactly as
     * written, not upper-cased. The subtitle is ChargeCode, the sub-status is Rate x Quantity such
     * as 150 x 2, and Amount is shown as received rather than computed from rate and quantity.
     */
    public View bindCharge(View view, final JSONObject object) {
        TextView txtIcon = view.findViewById(R.id.txtIcon);
        TextView title = view.findViewById(R.id.title);
        TextView subTitle = view.findViewById(R.id.subTitle);
        TextView subStatus = view.findViewById(R.id.subStatus);
        TextView status = view.findViewById(R.id.status);

        try {
            txtIcon.setText(object.getString("ChargeDescription").substring(0, 1));
            title.setText(object.getString("ChargeDescription"));
            subTitle.setText(object.getString("ChargeCode"));
            subStatus.setText(object.getString("Rate") + " x " + object.getString("Quantity"));
            status.setText(object.getString("Amount"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Fills an alert channel row. AlertModeId 1 shows the SMS icon and 2 the email icon; other ids
     * keep the current image. The title is AlertValue, and the subtitle lists the flags whose
     * value is the string true.
     */
    public View bindAlertMode(View view, final JSONObject object) {
        ImageView icon = view.findViewById(R.id.icon);
        TextView title = view.findViewById(R.id.title);
        TextView subTitle = view.findViewById(R.id.subTitle);

        try {
            String AlertModeId = object.getString("AlertModeId");
            int i = -1;
            switch (AlertModeId) {
                case "1":
                    i = 0;
                    break;
                case "2":
                    i = 1;
                    break;
            }
            switch (i) {
                case 0:
                    icon.setImageResource(R.drawable.ic_alert_sms);
                    break;
                case 1:
                    icon.setImageResource(R.drawable.ic_alert_email);
                    break;
            }
            title.setText(object.getString("AlertValue"));
            String subtitletext = "";
            if (object.getString("ForAccounting").equals("true")) {
                subtitletext += "Accounting | ";
            }
            if (object.getString("ForVisitor").equals("true")) {
                subtitletext += "Visitor | ";
            }
            // Each flag adds its name plus ' | ', and cutting the last two characters removes the
            // final '| '. With both flags true, Accounting | Visitor | becomes Accounting |
            // Visitor with a trailing space; with neither, the text is empty.
            if (subtitletext.length() > 0) subtitletext = subtitletext.substring(0, subtitletext.length() - 2);
            subTitle.setText(subtitletext);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Fills a bill summary row. The title comes from the first non-zero of MonthId, QuarterId and
     * HYId, giving MonthName, QuarterDescription or HYDesc; when all three are 0 the title keeps
     * its previous text. A BillStatusId of 4 shows Final and any other value Draft. The subtitle
     * puts VoucherNo and the voucher date on two lines.
     */
    public View bindBillSummary(View view, final JSONObject object) {
        TextView txtIcon = view.findViewById(R.id.txtIcon);
        TextView subTitle = view.findViewById(R.id.subTitle);
        TextView status = view.findViewById(R.id.status);
        TextView title = view.findViewById(R.id.title);
        TextView subStatus = view.findViewById(R.id.subStatus);

        try {
            txtIcon.setText("B");
            if (Long.parseLong(object.getString("MonthId")) != 0) {
                title.setText(object.getString("MonthName"));
            } else {
                if (Long.parseLong(object.getString("QuarterId")) != 0) {
                    title.setText(object.getString("QuarterDescription"));
                } else {
                    if (Long.parseLong(object.getString("HYId")) != 0) {
                        title.setText(object.getString("HYDesc"));
                    }
                }
            }
            SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat dp = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            subTitle.setText(((object.getString("VoucherNo") + "\n" + dp.format(sp.parse(object.getString("VoucherDate"))))));
            if (object.getString("BillStatusId").equals("4")) {
                subStatus.setText("Final");
            } else {
                subStatus.setText("Draft");
            }
            status.setText("Rs. " + object.getString("NetAmount"));

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Produces the same output as bindNoticeItem for another layout: the upper-cased category
     * initial, the subject, and the date followed by the category.
     */
    public View bindNoticeSummary(View view, final JSONObject object) {
        TextView txtIcon = view.findViewById(R.id.txtIcon);
        TextView title = view.findViewById(R.id.title);
        TextView subTitle = view.findViewById(R.id.subTitle);

        try {
            txtIcon.setText(object.getString("NoticeCategory").substring(0, 1).toUpperCase());
            title.setText(object.getString("NoticeSubject"));
            SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat dp = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            subTitle.setText(dp.format(sp.parse(object.getString("NoticeDate"))) + " - " + object.getString("NoticeCategory"));
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Fills a charge master row with the upper-cased initial of ChargeDescription as the icon, the
     * description as the title and ChargeCode below it.
     */
    public View bindChargeItem(View view, final JSONObject object) {
        TextView txtIcon = view.findViewById(R.id.txtIcon);
        TextView subTitle = view.findViewById(R.id.subTitle);
        TextView title = view.findViewById(R.id.title);

        try {
            txtIcon.setText(object.getString("ChargeDescription").substring(0, 1).toUpperCase());
            title.setText(object.getString("ChargeDescription"));
            subTitle.setText(object.getString("ChargeCode"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Fills a row for a visitor who has arrived. The arrival line is always written from
     * CheckInDate and CheckInTime, then come the unit, the photo, the departure and the status.
     * The status rules match bindExpectedVisitor, where rejection overrides approval. position is
     * stored as the image tag and passed to loadImageIfTagged, as in bindVisitorEntry.
     */
    public View bindArrivedVisitor(final View view, final JSONObject object, int position) {
        TextView txtVisitorName = view.findViewById(R.id.txtVisitorName);
        TextView txtVisitType = view.findViewById(R.id.txtVisitType);
        TextView txtCheckInfo = view.findViewById(R.id.txtCheckInfo);
        TextView txtUnitNo = view.findViewById(R.id.txtUnitNo);
        TextView txtEntryStatus = view.findViewById(R.id.txtEntryStatus);
        ImageView imgVisitor = view.findViewById(R.id.imgVisitor);

        imgVisitor.setTag(position);
        imgVisitor.setImageBitmap(MyApplication.logoBitmap);

        try {
            SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            SimpleDateFormat dp = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            SimpleDateFormat tp = new SimpleDateFormat("hh:mm a");

            txtVisitorName.setText(object.getString("VisitorName"));
            txtVisitType.setText(object.getString("VisitTypeDesc"));

            txtCheckInfo.setText("");
            txtCheckInfo.setText("Arrived " + dp.format(sp.parse(object.getString("CheckInDate"))) + " at " + tp.format(sp.parse(object.getString("CheckInTime"))));
            if (object.getString("UnitNo").equals(""))
                txtUnitNo.setText("N/A");
            else
                txtUnitNo.setText(object.getString("WingCode") + "/" + object.getString("UnitNo"));

            if (!object.isNull("AttachmentURL")) {
                if (!object.getString("AttachmentURL").equals("")) {
                    // The logo set above is cleared when a photo URL exists, so the logo does not
                    // stay on a row that has its own photo.
                    imgVisitor.setImageBitmap(null);
                    actions.loadImageIfTagged(object.getString("AttachmentURL") + "&authtoken=" + MyApplication.authToken + "&societyid=" + MyApplication.societyId, imgVisitor, position, view.getContext());
                    imgVisitor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                actions.showGlideImageDialog(v, object.getString("AttachmentURL") + "&authtoken=" + MyApplication.authToken + "&societyid=" + MyApplication.societyId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } else {
                imgVisitor.setImageBitmap(MyApplication.logoBitmap);
            }

            if (!object.isNull("CheckOutDate")) {
                Calendar c = Calendar.getInstance();
                c.setTime(sp.parse(object.getString("CheckOutDate")));
                int year = c.get(Calendar.YEAR);
                // Departure is appended only when CheckOutDate is present and its year is above 1,
                // the same rule as in bindVisitorEntry.
                if (year > 1) {
                    txtCheckInfo.setText(txtCheckInfo.getText() + "\nLeft at " + dp.format(sp.parse(object.getString("CheckOutDate"))) + " at " + tp.format(sp.parse(object.getString("CheckOutTime"))));
                }
            }

            long AuthorisedBy = Long.parseLong(object.getString("AuthorisedBy"));
            long RejectedBy = Long.parseLong(object.getString("RejectedBy"));

            txtEntryStatus.setText("Not Authorised");
            txtEntryStatus.setTextColor(view.getResources().getColor(R.color.colorGray));
            if (AuthorisedBy > 0) {
                txtEntryStatus.setText("Approved on " + dp.format(sp.parse(object.getString("AuthorisedDate"))));
                txtEntryStatus.setTextColor(view.getResources().getColor(R.color.colorgreen));
            }
            if (RejectedBy > 0) {
                txtEntryStatus.setText("Rejected on " + dp.format(sp.parse(object.getString("RejectedDate"))));
                txtEntryStatus.setTextColor(view.getResources().getColor(R.color.colorred));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return view;
    }
    /**
     * Fills a member group row with a fixed C icon and DateFrom to DateTo as the title. The
     * subtitle is the length of the Members array followed by Members, or No Members when the
     * array is JSON null; an empty array shows 0 Members.
     */
    public View bindMemberGroup(View view, final JSONObject object) {
        TextView txtIcon = view.findViewById(R.id.txtIcon);
        TextView subTitle = view.findViewById(R.id.subTitle);
        TextView title = view.findViewById(R.id.title);

        try {
            SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat dp = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

            txtIcon.setText("C");
            title.setText(dp.format(sp.parse(object.getString("DateFrom"))) + " to " + dp.format(sp.parse(object.getString("DateTo"))));
            if (object.isNull("Members")) {
                subTitle.setText("No Members");
            } else {
                subTitle.setText(object.getJSONArray("Members").length() + " Members");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Fills a voucher summary row. The icon is the first character of VoucherTypeDesc, followed by
     * the number with its date, the posted state and the amount. Posted equal to the string true
     * shows a green Posted; anything else shows a red Not Posted.
     */
    public View bindVoucherSummary(View view, final JSONObject object) {
        TextView txtIcon = view.findViewById(R.id.txtIcon);
        TextView txtVoucherNo = view.findViewById(R.id.txtVoucherNo);
        TextView txtAmount = view.findViewById(R.id.txtVoucherAmount);
        TextView txtMainLedger = view.findViewById(R.id.txtMainLedger);
        TextView txtStatus = view.findViewById(R.id.txtStatus);

        try {
            txtIcon.setText(object.getString("VoucherTypeDesc").substring(0, 1));
            SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat dp = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            txtVoucherNo.setText(object.getString("VoucherNo") + " dtd. " + dp.format(sp.parse(object.getString("VoucherDate"))));

            if (object.getString("Posted").equals("true")) {
                txtStatus.setText("Posted");
                txtStatus.setTextColor(ContextCompat.getColor(view.getContext(), R.color.colorgreen));
            } else {
                txtStatus.setText("Not Posted");
                txtStatus.setTextColor(ContextCompat.getColor(view.getContext(), R.color.colorred));
            }

            // The amount is parsed to a double and concatenated directly, without formatNumber, so
            // 1500 shows as Rs. 1500.0 and 12.5 as Rs. 12.5.
            txtAmount.setText("Rs. " + Double.parseDouble(object.getString("VoucherAmount")));
            // A JSON null LedgerText is replaced by a prompt to open the voucher details.
            if (!object.isNull("LedgerText")) {
                txtMainLedger.setText(object.getString("LedgerText"));
            } else {
                txtMainLedger.setText("Click to see voucher details");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Fills a post holder row. The title has two lines, the post name and then owner - unit, and
     * the icon is the post name's first character. The subtitle is From <date> when only
     * EffectiveDate is set, From <date> to <date> when EndDate is also set, and empty when
     * EffectiveDate is null. EndDate on its own is ignored.
     */
    public View bindPostItem(View view, final JSONObject object) {
        TextView txtIcon = view.findViewById(R.id.txtIcon);
        TextView subTitle = view.findViewById(R.id.subTitle);
        TextView title = view.findViewById(R.id.title);

        try {
            SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat dp = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

            txtIcon.setText(object.getString("PostName").substring(0, 1));
            title.setText(object.getString("PostName") + "\n" + object.getString("UnitOwnerName") + " - " + object.getString("UnitNo"));
            if (!object.isNull("EffectiveDate")) {
                subTitle.setText("From " + dp.format(sp.parse(object.getString("EffectiveDate"))));
                if (!object.isNull("EndDate")) {
                    subTitle.setText("From " + dp.format(sp.parse(object.getString("EffectiveDate"))) + " to "+ dp.format(sp.parse(object.getString("EndDate"))));
                }
            } else {
                subTitle.setText("");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Fills a unit row with a strip of owner thumbnails. lvImages is cleared first. Then each
     * UnitOwners entry with a non-empty ImageBaseURL gets a bordered 120 by 120 image, loaded
     * through loadMemberImage, with a tap that opens its image dialog; owners without a URL get no
     * thumbnail. A UnitType of Flat shows the home icon, and any other type the factory icon.
     */
    public View bindUnitOwners(View view, final JSONObject object) {
        ImageView imgUnitType = view.findViewById(R.id.imgUnitType);
        TextView txtUnitNo = view.findViewById(R.id.txtUnitNo);
        TextView txtOwner = view.findViewById(R.id.txtOwner);
        LinearLayout lvImages = view.findViewById(R.id.lvImages);
        lvImages.removeAllViews();

        try {
            txtUnitNo.setText(object.getString("WingCode") + "/" + object.getString("UnitNo"));
            txtOwner.setText(object.getString("PresentOwnerText"));
            if (object.getString("UnitType").equals("Flat")) {
                imgUnitType.setImageResource(R.drawable.baseline_home_20);
            } else {
                imgUnitType.setImageResource(R.drawable.baseline_factory_20);
            }
            if (!object.isNull("UnitOwners")) {
                for (int i = 0; i < object.getJSONArray("UnitOwners").length(); i++) {
                    // ownerObject is final inside the loop body, so each thumbnail's click
                    // listener keeps its own owner rather than the last one in the array.
                    final JSONObject ownerObject = object.getJSONArray("UnitOwners").getJSONObject(i);
                    if (!ownerObject.isNull("ImageBaseURL") && !ownerObject.getString("ImageBaseURL").equals("")) {
                        ImageView newImage = new ImageView(view.getContext());
                        // LayoutParams, margins and padding are in raw pixels, so thumbnail size
                        // does not scale with screen density. The 3 px left margin separates
                        // neighbouring thumbnails.
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(120,120);
                        lp.setMargins(3, 0, 0, 0);
                        newImage.setLayoutParams(lp);
                        newImage.setMaxWidth(120);
                        newImage.setMaxHeight(120);
                        newImage.setPadding(3,3,3,3);
                        newImage.setBackground(view.getContext().getResources().getDrawable(R.drawable.drawable_all_border));
                        newImage.setScaleType(ImageView.ScaleType.FIT_XY);

                        actions.loadMemberImage(ownerObject.getString("ImageBaseURL"), "owner", ownerObject.getString("UnitOwnerId"), newImage);
                        newImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    actions.showImageDialog(v, "owner", ownerObject.getString("ImageBaseURL"), ownerObject.getString("UnitOwnerId"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        lvImages.addView(newImage);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Uses the same fields and formatting as bindDocumentItem. A tap on the attachment sets the
     * MyApplication document fields and opens the Attachment activity directly, with no canView
     * check in this method.
     */
    public View bindDocumentEntry(View view, final JSONObject object, final Context context) {
        TextView txtDocDescription = view.findViewById(R.id.txtDocDescription);
        TextView txtDocCategory = view.findViewById(R.id.txtDocCategory);
        TextView txtUploadedDate = view.findViewById(R.id.txtUploadedDate);
        ImageView imgAttachment = view.findViewById(R.id.imgAttachment);

        try {
            SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat dp = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            SimpleDateFormat sptime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            SimpleDateFormat tp = new SimpleDateFormat("hh:mm a");

            txtDocDescription.setText(object.getString("DocDescription") + (!object.getString("WingCode").equals("") ? " [" + object.getString("WingCode") + "/" + object.getString("UnitNo")+ "]" : ""));
            txtDocCategory.setText(object.getString("DocCategoryDesc"));
            // Same double parse as bindDocumentItem.
            txtUploadedDate.setText("Last Updated: " + dp.format(sp.parse(object.getString("CreatedDate"))) + " " + tp.format(sptime.parse(object.getString("CreatedDate"))));

            if (object.getString("AttachmentURL").equals("")) {
                imgAttachment.setVisibility(View.INVISIBLE);
            } else {
                imgAttachment.setVisibility(View.VISIBLE);
                imgAttachment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            MyApplication.attachmentSource = "document";
                            MyApplication.attachmentSourceId = Long.parseLong(object.getString("DocId"));
                            MyApplication.selectedDocument = object;
                            Intent a = new Intent(view.getContext(), Attachment.class);
                            a.putExtra("SOURCE", "doclib");
                            context.startActivity(a);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Fills a file row with a fixed file icon, FileName, and FileSize above a timestamp. CreatedOn
     * is epoch milliseconds, turned into a Date and printed as MM/dd/yyyy HH:mm:ss, month first,
     * unlike the dd/MM/yyyy used elsewhere. On a device set to UTC, 0 prints as 01/01/1970
     * 00:00:00.
     */
    public View bindFileItem(View view, final JSONObject object) {
        ImageView icon = view.findViewById(R.id.icon);
        TextView subTitle = view.findViewById(R.id.subTitle);
        TextView title = view.findViewById(R.id.title);

        try {
            icon.setImageResource(R.drawable.ic_file);
            title.setText(object.getString("FileName"));
            subTitle.setText(object.getString("FileSize") + "\n" + android.text.format.DateFormat.format("MM/dd/yyyy HH:mm:ss", new Date(Long.parseLong(object.getString("CreatedOn")))).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Fills a help article row with KATitle, the update date as Last Updated On dd/MM/yyyy, and a
     * fixed help icon. The icon is set after the date parse, so a ParseException leaves the icon
     * unset.
     */
    public View bindHelpArticle(View view, final JSONObject object) {
        ImageView icon = view.findViewById(R.id.icon);
        TextView title = view.findViewById(R.id.title);
        TextView subTitle = view.findViewById(R.id.subTitle);

        try {
            title.setText(object.getString("KATitle"));
            SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat dp = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            subTitle.setText("Last Updated On " + dp.format(sp.parse(object.getString("LastUpdatedDate"))));
            icon.setImageResource(R.drawable.baseline_help_outline_24);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Fills a menu row from a ContactGroup. The lower-cased name picks one of five icons, so
     * matching ignores case; report payments and my receipts share the voucher icon, and any other
     * name keeps the current image. The title and subtitle are the group's name and createdDate as
     * given.
     */
    public View bindMenuItem(View view, final ContactGroup group) {
        ImageView icon = view.findViewById(R.id.icon);
        TextView title = view.findViewById(R.id.title);
        TextView subTitle = view.findViewById(R.id.subTitle);

        switch (group.name.toLowerCase()) {
            case "report payments": icon.setImageResource(R.drawable.ic_voucher); break;
            case "pay online": icon.setImageResource(R.drawable.ic_onlinepayment); break;
            case "my ledger": icon.setImageResource(R.drawable.ic_ledger); break;
            case "my receipts": icon.setImageResource(R.drawable.ic_voucher); break;
            case "my maintenance": icon.setImageResource(R.drawable.ic_maintenance); break;
        }
        title.setText(group.name);
        subTitle.setText(group.createdDate);
        return view;
    }

    /**
     * Fills an outstanding summary card. It first writes the defaults N/A, Last Bill Amount and
     * Last Bill Due Date, then overwrites each only when data is present, so a recycled card does
     * not keep an older record's values. A date whose formatted text contains 0001 counts as
     * absent. The balance turns red only when now is past the due date and CurrentBalance is above
     * 0; otherwise it uses the accent colour, and with no due date the colour is not set at all.
     */
    public View bindOutstanding(View view, final JSONObject object) {
        final TextView txtUnitNo = view.findViewById(R.id.txtUnitNo);
        TextView txtCurrentBalance = view.findViewById(R.id.txtCurrentBalance);
        TextView txtAsOnDate = view.findViewById(R.id.txtAsOnDate);
        TextView txtLastBillAmount = view.findViewById(R.id.txtLastBillAmount);
        TextView txtLastBillDate = view.findViewById(R.id.txtLastBillDate);
        final TextView txtLastBillDueDate = view.findViewById(R.id.txtLastBillDueDate);

        try {
            txtUnitNo.setText("Outstanding for " + object.getString("WingCode") + "/" + object.getString("UnitNo") + " - " + object.getString("CollectionTypeDesc"));

            SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat dp = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            SimpleDateFormat dp1 = new SimpleDateFormat("dd/MM/yy", Locale.US);

            txtCurrentBalance.setText("Rs. " + SocietyActivity.formatNumber(String.valueOf(Double.valueOf(object.getString("CurrentBalance"))), 2));
            txtAsOnDate.setText("As on " + dp.format(sp.parse(object.getString("AsOnDate"))));
            txtLastBillAmount.setText("N/A");
            txtLastBillDate.setText("Last Bill Amount");
            txtLastBillDueDate.setText("Last Bill Due Date");

            if (!object.isNull("LastBillAmount"))
                txtLastBillAmount.setText("Rs. " + SocietyActivity.formatNumber(String.valueOf(Double.valueOf(object.getString("LastBillAmount"))), 2));
            // The test looks for 0001 anywhere in the dd/MM/yyyy text, which catches 0001-01-01. A
            // real date is shown as, for example, Last Bill As of 15/03/2024.
            if (!dp.format(sp.parse(object.getString("LastBillDate"))).contains("0001"))
                txtLastBillDate.setText("Last Bill As of " + dp.format(sp.parse(object.getString("LastBillDate"))));
            if (!dp.format(sp.parse(object.getString("LastBillDueDate"))).contains("0001")) {
                // The due date uses dp1 with a two-digit year, so 2024-03-31 shows as 31/03/24. It
                // parses to midnight, so once the due day has begun, a positive balance already
                // counts as overdue.
                txtLastBillDueDate.setText(dp1.format(sp.parse(object.getString("LastBillDueDate"))));
                if (new Date().after(sp.parse(object.getString("LastBillDueDate"))) && Double.valueOf(object.getString("CurrentBalance")) > 0) {
                    txtCurrentBalance.setTextColor(ContextCompat.getColor(view.getContext(), R.color.colorred));
                } else {
                    txtCurrentBalance.setTextColor(ContextCompat.getColor(view.getContext(), R.color.colorAccent));
                }
            } else {
                txtLastBillDueDate.setText("N/A");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Fills a unit details row whose first line combines the unit, the area and the category, with
     * the owner text below it. A UnitType of Flat shows the flat icon, and any other type the shop
     * icon.
     */
    public View bindUnitDetails(View view, final JSONObject object) {
        ImageView imgUnitType = view.findViewById(R.id.imgUnitType);
        TextView txtUnitNo = view.findViewById(R.id.txtUnitNo);
        TextView txtOwner = view.findViewById(R.id.txtOwner);

        try {
            String area = object.getString("UnitArea");
            String categoryId = object.getString("UnitCategoryId");

            // Double.valueOf accepts decimals such as 850.5, and an area of 0 or less shows (Area
            // N/A). UnitCategoryId must be a whole number for Long.parseLong, and 0 or less shows
            // (Category N/A).
            if (Double.valueOf(area) > 0) area = " (" + area + " " + object.getString("AreaUnit") + ")";
            else area = " (Area N/A)";

            if (Long.parseLong(categoryId) > 0) categoryId = " (" + object.getString("CategoryDesc") + ")";
            else categoryId = " (Category N/A)";

            // For example, WingCode A, UnitNo 101, area 850 SqFt and category Residential give
            // A/101 (850 SqFt) (Residential).
            txtUnitNo.setText(object.getString("WingCode") + "/" + object.getString("UnitNo") + area + categoryId);
            txtOwner.setText(object.getString("PresentOwnerText"));
            if (object.getString("UnitType").equals("Flat")) {
                imgUnitType.setImageResource(R.drawable.ic_flat);
            } else {
                imgUnitType.setImageResource(R.drawable.ic_shop);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Fills a service menu row. Both view visitors and invite and pre-authorize, matched without
     * regard to case, use the visitor icon; any other name keeps the current icon. The title and
     * subtitle come from the group's name and createdDate.
     */
    public View bindServiceItem(View view, final ContactGroup group) {
        ImageView icon = view.findViewById(R.id.icon);
        TextView title = view.findViewById(R.id.title);
        TextView subTitle = view.findViewById(R.id.subTitle);

        switch (group.name.toLowerCase()) {
            case "view visitors": icon.setImageResource(R.drawable.ic_visitor); break;
            case "invite and pre-authorize": icon.setImageResource(R.drawable.ic_visitor); break;
        }
        title.setText(group.name);
        subTitle.setText(group.createdDate);
        return view;
    }

    public View bindInterestBill(View view, final JSONObject object) {
        TextView txtIcon = view.findViewById(R.id.txtIcon);
        TextView title = view.findViewById(R.id.title);
        TextView status = view.findViewById(R.id.status);
        TextView subTitle = view.findViewById(R.id.subTitle);
        TextView subStatus = view.findViewById(R.id.subStatus);

        try {
            txtIcon.setText("I");
            subStatus.setText("");
            SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat dp = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            status.setText(dp.format(sp.parse(object.getString("BillDate"))));
            title.setText(object.getString("UnitNo"));
            subTitle.setText("Principal (Rs." + object.getString("Principal") + ") \nInterest Arrear (Rs." + object.getString("InterestArrear") + ") \nInterest (Rs." + object.getString("Interest") + ")");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Shows totals for one label: debit and credit totals and the balance, each prefixed with INR
     * and shown as received, plus the debit and credit counts. The badge is the label's first
     * character, so LabelName must not be empty.
     */
    public View bindLabelTotals(View view, final JSONObject object) {
        TextView txtLabelName = view.findViewById(R.id.txtLabelName);
        TextView txtTotalDebits = view.findViewById(R.id.txtTotalDebits);
        TextView txtTotalCredits = view.findViewById(R.id.txtTotalCredits);
        TextView txtBalance = view.findViewById(R.id.txtBalance);
        TextView txtDrCount = view.findViewById(R.id.txtDrCount);
        TextView txtCrCount = view.findViewById(R.id.txtCrCount);
        TextView txtLabelType = view.findViewById(R.id.txtLabelType);

        try {
            txtLabelName.setText(object.getString("LabelName"));
            txtTotalDebits.setText("INR " + object.getString("TotalDebits"));
            txtTotalCredits.setText("INR " + object.getString("TotalCredits"));
            txtBalance.setText("INR " + object.getString("Balance"));
            txtDrCount.setText(object.getString("DebitCount"));
            txtCrCount.setText(object.getString("CreditCount"));
            txtLabelType.setText(object.getString("LabelName").substring(0, 1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Fills a ledger group balance row with a type letter, the group name, and the balance with
     * its date. A negative balance shows its absolute value tagged Cr; zero or positive is tagged
     * Dr. Balance -1500 with BalanceDate 2024-03-31 passes 1500.0 to formatNumber and ends with Cr
     * (31/03/2024). A JSON null balance counts as 0 and shows Dr.
     */
    public View bindLedgerBalanceType(View view, final JSONObject object) {
        TextView txtIcon = view.findViewById(R.id.txtIcon);
        TextView title = view.findViewById(R.id.title);
        TextView subTitle = view.findViewById(R.id.subTitle);

        try {
            // The mapping from LedgerTypeId to icon letter has two steps: 1 gives A, 2 gives I, 3
            // gives L and 4 gives E. Any other id leaves the icon text unchanged.
            int i = -1;
            switch (object.getString("LedgerTypeId")) {
                case "1":
                    i = 0;
                    break;
                case "2":
                    i = 1;
                    break;
                case "3":
                    i = 2;
                    break;
                case "4":
                    i = 3;
                    break;
            }
            switch (i) {
                case 0:
                    txtIcon.setText("A");
                    break;
                case 1:
                    txtIcon.setText("I");
                    break;
                case 2:
                    txtIcon.setText("L");
                    break;
                case 3:
                    txtIcon.setText("E");
                    break;
            }

            title.setText(object.getString("LedgerGroupDesc"));

            Double Balance = object.isNull("Balance") ? 0 : Double.valueOf(object.getString("Balance"));

            SimpleDateFormat dp = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

            subTitle.setText(((Balance < 0) ? "Rs. " + SocietyActivity.formatNumber(String.valueOf(Math.abs(Balance)), 2) + " Cr" : "Rs. " + SocietyActivity.formatNumber(String.valueOf(Math.abs(Balance)), 2) + " Dr") + " (" + dp.format(sp.parse(object.getString("BalanceDate"))) + ")");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Fills a per-ledger balance row with the same type letter mapping as bindLedgerBalanceType,
     * the ledger and group names, and an As on date. The balance is shown as an absolute amount,
     * tagged Cr when negative and Dr otherwise, zero included.
     */
    public View bindLedgerBalanceSummary(View view, final JSONObject object) {
        TextView txtIcon = view.findViewById(R.id.txtIcon);
        TextView title = view.findViewById(R.id.title);
        TextView subTitle = view.findViewById(R.id.subTitle);
        TextView subStatus = view.findViewById(R.id.subStatus);
        TextView status = view.findViewById(R.id.status);

        try {
            int i = -1;
            switch (object.getString("LedgerTypeId")) {
                case "1":
                    i = 0; break;
                case "2":
                    i = 1; break;
                case "3":
                    i = 2; break;
                case "4":
                    i = 3; break;
            }
            switch (i) {
                case 0: txtIcon.setText("A"); break;
                case 1: txtIcon.setText("I"); break;
                case 2: txtIcon.setText("L"); break;
                case 3: txtIcon.setText("E"); break;
            }

            title.setText(object.getString("LedgerName"));
            subTitle.setText(object.getString("LedgerGroupDesc"));

            SimpleDateFormat dp = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

            subStatus.setText("As on " + dp.format(sp.parse(object.getString("BalanceDate"))));

            // Balance is read without a null default here, so the JSON value must be a numeric
            // string.
            double Balance = Double.valueOf(object.getString("Balance"));
            status.setText((Balance < 0) ?
                    "Rs. " + SocietyActivity.formatNumber(String.valueOf(Math.abs(Balance)), 2) + " Cr" : "Rs. " + SocietyActivity.formatNumber(String.valueOf(Math.abs(Balance)), 2) + " Dr");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Fills a transaction row with a running balance: date, number, type, and formatted Dr, Cr and
     * Balance. As a side effect it writes this row's VoucherTypeDesc to
     * MyApplication.selectedVoucherType. After a list is bound, that field therefore holds the
     * type of the row bound most recently.
     */
    public View bindTransactionBalance(View view, final JSONObject object) {
        TextView txtTrxnDate = view.findViewById(R.id.txtTrxnDate);
        TextView txtVoucherNo = view.findViewById(R.id.txtVoucherNo);
        TextView txtVoucherType = view.findViewById(R.id.txtVoucherType);
        TextView txtDr = view.findViewById(R.id.txtDr);
        TextView txtCr = view.findViewById(R.id.txtCr);
        TextView txtBal = view.findViewById(R.id.txtBal);

        try {
            SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat dp = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

            txtTrxnDate.setText(dp.format(sp.parse(object.getString("TrxnDate"))));
            txtVoucherNo.setText(object.getString("VoucherNo"));
            txtVoucherType.setText(object.getString("VoucherTypeDesc"));
            txtDr.setText(SocietyActivity.formatNumber(String.valueOf(Double.valueOf(object.getString("Dr"))), 2));
            txtCr.setText(SocietyActivity.formatNumber(String.valueOf(Double.valueOf(object.getString("Cr"))), 2));
            txtBal.setText(SocietyActivity.formatNumber(String.valueOf(Double.valueOf(object.getString("Balance"))), 2));

            Long.parseLong(object.getString("VoucherId"));
            MyApplication.selectedVoucherType = object.getString("VoucherTypeDesc");

        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Fills a meeting row. The icon is the first character of MeetingTypeDesc, the title is the
     * type, the subtitle is the subject, the meeting date goes on the status side, and the
     * creating user goes below it.
     */
    public View bindMeeting(View view, final JSONObject object) {
        TextView txtIcon = view.findViewById(R.id.txtIcon);
        TextView title = view.findViewById(R.id.title);
        TextView subTitle = view.findViewById(R.id.subTitle);
        TextView status = view.findViewById(R.id.status);
        TextView subStatus = view.findViewById(R.id.subStatus);

        try {
            txtIcon.setText(object.getString("MeetingTypeDesc").substring(0, 1));
            SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat dp = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            title.setText(object.getString("MeetingTypeDesc"));
            subTitle.setText(object.getString("MeetingSubject"));
            status.setText(dp.format(sp.parse(object.getString("MeetingDate"))));
            subStatus.setText("Created by " + object.getString("CreatedByUser"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return view;
    }


    /**
     * Fills a unit row with WingCode/UnitNo, PresentOwnerText, and the area with its unit such as
     * 850 SqFt, without the category that bindUnitSelection appends.
     */
    public View bindUnitArea(View view, final JSONObject object) {
        final TextView txtUnitNo = view.findViewById(R.id.txtUnitNo);
        TextView txtOwner = view.findViewById(R.id.txtOwner);
        TextView txtAreaCategory = view.findViewById(R.id.txtAreaCategory);

        try {
            txtUnitNo.setText(object.getString("WingCode") + "/" + object.getString("UnitNo"));
            txtOwner.setText(object.getString("PresentOwnerText"));
            txtAreaCategory.setText(object.getString("UnitArea") + " " + object.getString("AreaUnit"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Shows the same fields as bindTransactionBalance, without writing
     * MyApplication.selectedVoucherType.
     */
    public View bindTransactionRow(View view, final JSONObject object) {
        TextView txtTrxnDate = view.findViewById(R.id.txtTrxnDate);
        TextView txtVoucherNo = view.findViewById(R.id.txtVoucherNo);
        TextView txtVoucherType = view.findViewById(R.id.txtVoucherType);
        TextView txtDr = view.findViewById(R.id.txtDr);
        TextView txtCr = view.findViewById(R.id.txtCr);
        TextView txtBal = view.findViewById(R.id.txtBal);

        try {
            SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat dp = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

            txtTrxnDate.setText(dp.format(sp.parse(object.getString("TrxnDate"))));
            txtVoucherNo.setText(object.getString("VoucherNo"));
            txtVoucherType.setText(object.getString("VoucherTypeDesc"));
            txtDr.setText(SocietyActivity.formatNumber(String.valueOf(Double.valueOf(object.getString("Dr"))), 2));
            txtCr.setText(SocietyActivity.formatNumber(String.valueOf(Double.valueOf(object.getString("Cr"))), 2));
            txtBal.setText(SocietyActivity.formatNumber(String.valueOf(Double.valueOf(object.getString("Balance"))), 2));
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Fills a payment status row. The title is UserModeDesc dtd. <date>, the sub-status is
     * PmtStatusDesc, then come the Rs. amount and RefNo, with (Attachment) added when RefURL is
     * non-empty.
     */
    public View bindPaymentStatus(View view, final JSONObject object) {
        TextView txtIcon = view.findViewById(R.id.txtIcon);
        TextView title = view.findViewById(R.id.title);
        TextView status = view.findViewById(R.id.status);
        TextView subTitle = view.findViewById(R.id.subTitle);
        TextView subStatus = view.findViewById(R.id.subStatus);

        try {
            SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat dp = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            title.setText(object.getString("UserModeDesc") + " dtd. " + dp.format(sp.parse(object.getString("PaymentDate"))));
            subStatus.setText(object.getString("PmtStatusDesc"));
            status.setText("Rs. " + object.getString("PaymentAmount"));
            subTitle.setText(object.getString("RefNo"));
            if (!object.getString("RefURL").equals("")) {
                subTitle.setText(subTitle.getText().toString() + " (Attachment)");
            }
            // The icon is set last, from the upper-cased first character of the finished title, so
            // it is the first letter of UserModeDesc.
            txtIcon.setText(title.getText().toString().substring(0, 1).toUpperCase());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return view;
    }
}
