/*
 * Part of the stand-in for the app's backend (see StubServer): the trial setup wizard of a new
 * society - its units and wings, the bill batch of a month (AccountsRoutes applies its bulk charges
 * and CommunityRoutes takes its e-mail requests).
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TrialRoutes {
    private TrialRoutes() {
    }

    static final String BATCH_EXISTS = "[ERROR:1036] Bill Batch for this Financial Year/Month/Quarter combination already exists for this Society.";

    public static void register(StubServer s) {
        Store st = s.store;

        s.on("GET", "trialflow", call -> flow(st, call.societyId(), st.ofSociety("Units", call.societyId())));
        // UnitUpdateString: one "unitId%23wingId~unitNo$unitTypeId^|" record per unit
        s.on("PUT", "trialflow", call -> {
            List<JSONObject> units = new ArrayList<>();
            for (String record : call.param("UnitUpdateString", "").replace("%23", "#").split("\\^\\|")) {
                if (record.isEmpty()) continue;
                String unitId = record.substring(0, record.indexOf('#'));
                String wingId = record.substring(record.indexOf('#') + 1, record.indexOf('~'));
                JSONObject wing = s.found("Wings", "WingId", wingId);
                JSONObject type = s.found("UnitTypes", "UnitTypeId", record.substring(record.indexOf('$') + 1));
                JSONObject fields = new JSONObject();
                Store.set(fields, "UnitId", unitId);
                Store.set(fields, "WingId", wing.opt("WingId"));
                Store.set(fields, "WingCode", wing.opt("WingCode"));
                Store.set(fields, "WingName", wing.opt("WingName"));
                Store.set(fields, "UnitNo", record.substring(record.indexOf('~') + 1, record.indexOf('$')));
                Store.set(fields, "UnitTypeId", type.opt("UnitTypeId"));
                Store.set(fields, "UnitType", type.opt("UnitTypeDesc"));
                units.add(st.update("Units", "UnitId", fields));
            }
            return flow(st, call.societyId(), units);
        });

        // AccountsRoutes serves the other bill batch calls; a new batch is refused (1036) when the
        // society already has one for that financial year and month, and its bill date is kept in full.
        s.on("POST", "billbatch", call -> {
            JSONObject batch = StubServer.withSociety(call);
            for (JSONObject b : st.ofSociety("BillBatches", call.societyId())) {
                if (Store.same(b.opt("FYId"), batch.opt("FYId")) && Store.same(b.opt("MonthId"), batch.opt("MonthId"))) throw new Fail(BATCH_EXISTS);
            }
            Store.set(batch, "BillDate", batch.optString("BillDate").substring(0, 10) + "T00:00:00");
            return Store.one("BillBatches", st.add("BillBatches", "BillBatchId", AccountsRoutes.period(s, AccountsRoutes.status(batch, 1))));
        });
    }

    static JSONObject flow(Store st, String societyId, List<JSONObject> units) {
        JSONObject flow = new JSONObject();
        Store.set(flow, "SocietyId", societyId);
        Store.set(flow, "Units", new JSONArray(units));
        Store.set(flow, "Wings", new JSONArray(st.ofSociety("Wings", societyId)));
        JSONObject reply = new JSONObject();
        Store.set(reply, "_TrialFlow", flow);
        return reply;
    }
}
