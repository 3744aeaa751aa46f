package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in for the app's backend: the owner home (notifications, vehicles' barrier
 * log, amenity bookings), the reports and online payments. Replies are built from the store.
 */
final class ReportsRoutes {
    private ReportsRoutes() {
    }

    public static void register(StubServer s) {
        Store st = s.store;

        // ---- notifications of the logged-in user ----
        s.on("GET", "usernotification", call -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject n : st.where("UserNotifications", "UserId", call.param("_id", Store.plain(call.user().opt("UserId"))))) {
                if (Store.number(n.opt("SocietyId")) == Store.number(call.societyId())) out.add(n);
            }
            out.sort((a, b) -> b.optString("CreatedDate").compareTo(a.optString("CreatedDate")));
            return Store.list("Notifications", out);
        });
        s.on("PUT", "usernotification", call -> {
            JSONObject fields = new JSONObject();
            Store.set(fields, "NotificationId", call.body.opt("NotificationId"));
            Store.set(fields, "IsRead", String.valueOf(call.body.optBoolean("IsRead", true)));
            return Store.one("Notifications", st.update("UserNotifications", "NotificationId", fields));
        });
        s.on("DELETE", "usernotification", call -> {
            if (st.delete("UserNotifications", "NotificationId", call.id) == 0) throw new Fail("Record not found");
            return new JSONObject();
        });

        // ---- barrier log of one vehicle in a date range (rows may give DaysBack instead of a date) ----
        s.on("GET", "barrierlog", call -> {
            String from = call.param("_DateFrom", "0001-01-01");
            String to = call.param("_DateTo", "9999-12-31");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject log : st.where("BarrierLogs", "UnitVehicleId", call.idOr("id"))) {
                JSONObject row = Store.copy(log);
                if (row.has("DaysBack")) {
                    Store.set(row, "DeviceTime", LocalDates.daysBack(row.optInt("DaysBack")) + "T" + row.optString("Time", "08:00:00"));
                    row.remove("DaysBack");
                }
                String day = row.optString("DeviceTime").length() >= 10 ? row.optString("DeviceTime").substring(0, 10) : "";
                if (day.compareTo(from) >= 0 && day.compareTo(to) <= 0) out.add(row);
            }
            out.sort((a, b) -> b.optString("DeviceTime").compareTo(a.optString("DeviceTime")));
            return Store.list("BarrierLogs", out);
        });

        // ---- amenities, their slots and bookings ----
        s.on("GET", "amenity", call -> Store.list("Amenities", st.ofSociety("Amenities", call.societyId())));
        s.on("GET", "amenityslot", call -> Store.list("Slots", st.where("AmenitySlots", "AmenityId", call.idOr("id"))));
        s.on("GET", "amenitybooking", call -> {
            String from = call.param("_DateFrom", "0001-01-01");
            String to = call.param("_DateTo", "9999-12-31");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject b : st.where("AmenityBookings", "AmenityId", call.idOr("id"))) {
                String day = b.optString("BookingDate").length() >= 10 ? b.optString("BookingDate").substring(0, 10) : "";
                if (day.compareTo(from) >= 0 && day.compareTo(to) <= 0) out.add(b);
            }
            return Store.list("Bookings", out);
        });
        s.on("POST", "amenitybooking", call -> {
            JSONObject booking = StubServer.withSociety(call);
            JSONObject slot = s.found("AmenitySlots", "AmenitySlotId", booking.opt("AmenitySlotId"));
            JSONObject unit = s.found("Units", "UnitId", booking.opt("UnitId"));
            JSONObject user = call.user();
            long sameDay = 0;
            for (JSONObject b : st.where("AmenityBookings", "AmenitySlotId", slot.opt("AmenitySlotId"))) {
                if (b.optString("BookingDate").startsWith(booking.optString("BookingDate")) && Store.number(b.opt("CancelledBy")) == 0) sameDay++;
            }
            if (slot.optInt("MaxBookings") > 0 && sameDay >= slot.optInt("MaxBookings")) throw new Fail("This slot is fully booked on that date");
            // dates and times are kept as the backend keeps them: yyyy-MM-ddTHH:mm:ss
            String day = booking.optString("BookingDate");
            Store.set(booking, "BookingDate", day + "T00:00:00");
            Store.set(booking, "TimingFrom", day + "T" + time(booking.optString("TimingFrom")));
            Store.set(booking, "TimingTo", day + "T" + time(booking.optString("TimingTo")));
            Store.set(booking, "AmenityName", s.found("Amenities", "AmenityId", booking.opt("AmenityId")).opt("AmenityName"));
            Store.set(booking, "SlotName", slot.opt("SlotName"));
            Store.set(booking, "ChargePerUnit", slot.opt("Charge"));
            Store.set(booking, "UnitNo", unit.optString("WingCode") + "/" + unit.optString("UnitNo"));
            Store.set(booking, "CreatedByUser", user.opt("UserName"));
            Store.set(booking, "IsApproved", false);
            Store.set(booking, "CancelledBy", 0);
            Store.set(booking, "CreatedDate", Store.today());
            return Store.one("Bookings", st.add("AmenityBookings", "BookingId", booking));
        });
        s.on("PUT", "amenitybooking", call -> {
            JSONObject booking = s.found("AmenityBookings", "BookingId", call.id);
            JSONObject user = call.user();
            String action = call.param("_Action", "");
            String message;
            if (action.equalsIgnoreCase("approve")) {
                Store.set(booking, "IsApproved", true);
                Store.set(booking, "ApprovedBy", user.opt("UserId"));
                Store.set(booking, "ApprovedByUser", user.opt("UserName"));
                Store.set(booking, "ApprovedDate", Store.today());
                message = "Booking approved";
            } else if (action.equalsIgnoreCase("cancel")) {
                Store.set(booking, "CancelledBy", user.opt("UserId"));
                Store.set(booking, "CancelledByUser", user.opt("UserName"));
                Store.set(booking, "CancelledDate", Store.today());
                message = "Booking cancelled";
            } else if (action.equalsIgnoreCase("charge")) {
                if (Store.number(booking.opt("VoucherId")) > 0) throw new Fail("The charge is already in the unit's ledger");
                JSONObject unit = s.found("Units", "UnitId", booking.opt("UnitId"));
                JSONObject amenity = s.found("Amenities", "AmenityId", booking.opt("AmenityId"));
                JSONObject voucher = new JSONObject();
                Store.set(voucher, "SocietyId", booking.opt("SocietyId"));
                Store.set(voucher, "VoucherTypeDesc", "Journal");
                Store.set(voucher, "VoucherDate", Store.today());
                Store.set(voucher, "Narration", "Amenity booking " + booking.opt("BookingId"));
                JSONArray lines = new JSONArray();
                lines.put(line(unit.opt("UnitLedgerId"), booking.opt("ChargeAmount"), 0));
                lines.put(line(amenity.opt("LedgerId"), 0, booking.opt("ChargeAmount")));
                Store.set(voucher, "VoucherDetails", lines);
                voucher = st.add("Vouchers", "VoucherId", voucher);
                Store.set(booking, "VoucherId", voucher.opt("VoucherId"));
                Store.set(booking, "VoucherNo", "JV-" + voucher.opt("VoucherId"));
                message = "Charge posted to the unit's ledger";
            } else {
                throw new Fail("Unknown action " + action);
            }
            Store.set(booking, "LastUpdatedDate", Store.today());
            JSONObject reply = Store.one("Bookings", booking);
            return Store.set(reply, "StatusMessage", message);
        });
        s.on("DELETE", "amenitybooking", call -> {
            if (st.delete("AmenityBookings", "BookingId", call.id) == 0) throw new Fail("Record not found");
            return Store.set(new JSONObject(), "StatusMessage", "Booking deleted");
        });
    }

    /** "9:05" or "09:05" as "09:05:00". */
    static String time(String hhmm) {
        String[] p = hhmm.split(":");
        if (p.length < 2) throw new Fail("Enter the time as hours:minutes");
        return String.format("%02d:%02d:00", Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()));
    }

    static JSONObject line(Object ledgerId, Object dr, Object cr) {
        JSONObject l = new JSONObject();
        Store.set(l, "LedgerId", ledgerId);
        Store.set(l, "Dr", Store.plain(dr));
        Store.set(l, "Cr", Store.plain(cr));
        return l;
    }

    /** Dates relative to today, as yyyy-MM-dd. */
    static final class LocalDates {
        static String daysBack(int days) {
            return java.time.LocalDate.parse(Store.today()).minusDays(days).toString();
        }
    }
}
