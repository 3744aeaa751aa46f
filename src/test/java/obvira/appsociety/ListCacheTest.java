package obvira.appsociety;

import static org.junit.Assert.assertEquals;

import app.common.JsonListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A row added to or removed from a notice list also changes the reply the Notice screen keeps
 * (MyApplication.primaryListData), so the list stays the same when the screen is drawn again.
 */
@RunWith(RobolectricTestRunner.class)
public class ListCacheTest {

    @Test
    public void addedAndRemovedNoticesReachTheScreensKeptReply() throws Exception {
        JSONArray notices = new JSONArray().put(new JSONObject().put("NoticeId", "1").put("NoticeSubject", "Water cut"));
        MyApplication.primaryListData = new JSONObject().put("PublicNotices", notices);
        JsonListAdapter adapter = new JsonListAdapter(RuntimeEnvironment.getApplication(), notices);
        adapter.listType = "PublicNotice";
        adapter.idKey = "NoticeId";

        adapter.addItem(new JSONObject().put("NoticeId", "2").put("NoticeSubject", "Lift service"));
        assertEquals(2, adapter.getCount());
        assertEquals(2, MyApplication.primaryListData.getJSONArray("PublicNotices").length());

        adapter.removeItem(1);
        JSONArray kept = MyApplication.primaryListData.getJSONArray("PublicNotices");
        assertEquals(1, kept.length());
        assertEquals("Lift service", kept.getJSONObject(0).getString("NoticeSubject"));
    }
}
