/*
 * Tests storing a parsed push message in the database as a body plus separately saved parts that
 * the data row refers to by id. Reading back by id rebuilds the pub id, trigger package names,
 * precondition, promotion items and notification, and deleteSubData removes those parts. Missing
 * parts are stored with id -1 and read back as null.
 */
package com.elrotix.app.models;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PushMsgStoreTest {

    /** A push message as the server sends it, parsed the way the app parses it. */
    private static final String MESSAGE = "{\"pubId\":7,\"msgType\":2,\"trigCondition\":1,\"startTime\":\"2026-01-01\","
            + "\"trigConditionExtra\":{\"packName\":[\"com.a.keyboard\",\"com.b.keyboard\"]},"
            + "\"preCondition\":{\"kbActive\":1,\"network\":2},"
            + "\"content\":{\"elroTixList\":[{\"pkgname\":\"com.one\",\"title\":\"One\",\"style\":1},"
            + "{\"pkgname\":\"com.two\",\"title\":\"Two\",\"style\":4}],"
            + "\"notification\":{\"title\":\"Hello\",\"subTitle\":\"World\",\"targetInfo\":{}}}}";

    @Test
    public void everyPartIsStoredAndReadBackById() {
        // Parsed with Gson, as the app does, then saved through the body, which also saves each
        // part.
        PushMsgData parsed = new Gson().fromJson(MESSAGE, PushMsgData.class);
        PushMsgBody body = new PushMsgBody(0, "ok", parsed);
        body.save();

        // Reading by the body's id goes through the stored ids to rebuild every part.
        PushMsgData data = PushMsgBody.findById(PushMsgBody.class, body.getId()).getDataFromDB();
        assertEquals(7, data.getPubId());
        assertEquals("2026-01-01", data.getStartTime());
        assertArrayEquals(new String[]{"com.a.keyboard", "com.b.keyboard"},
                data.getTrigConditionExtraDB().getPackNameFromDB());
        assertEquals(2, data.getPreConditionFromDB().getNetwork());
        PushMsgContent content = data.getContentFromDB();
        List<PushMsgContentElroTixList> items = content.getElroTixList();
        assertEquals(2, items.size());
        assertEquals("com.two", items.get(1).getPkgname());
        assertEquals(4, items.get(1).getStyle());
        PushMsgNotification notification = content.getPushMsgNotification();
        assertEquals("World", notification.getSubTitle());
        assertNotNull(notification.getTargetInfo());

        // Deleting the sub-data removes content, precondition, notification and the promotion rows
        // whose SMARTCROSSID equals the pub id, 7.
        data.deleteSubData();
        assertNull(PushMsgContent.findById(PushMsgContent.class, data.getContentId()));
        assertNull(PushMsgPreCondition.findById(PushMsgPreCondition.class, data.getPreConditionId()));
        assertTrue(PushMsgContentElroTixList.find(PushMsgContentElroTixList.class, "SMARTCROSSID = ?", "7").isEmpty());
        assertNull(PushMsgNotification.findById(PushMsgNotification.class, notification.getId()));
    }

    @Test
    public void missingPartsAreStoredAsMinusOneAndReadBackAsNull() {
        // A body with null data stores data id -1, and reading it back gives null.
        PushMsgBody empty = new PushMsgBody(1, "none", null);
        empty.save();
        assertEquals(-1, empty.getDataId());
        assertNull(PushMsgBody.findById(PushMsgBody.class, empty.getId()).getDataFromDB());

        // Data with only a pub id: the missing parts get id -1 and their getters return null.
        PushMsgData parsed = new Gson().fromJson("{\"pubId\":3}", PushMsgData.class);
        PushMsgBody body = new PushMsgBody(0, "ok", parsed);
        body.save();
        PushMsgData data = PushMsgBody.findById(PushMsgBody.class, body.getId()).getDataFromDB();
        assertEquals(-1, data.getPreConditionId());
        assertNull(data.getTrigConditionExtraDB());
        assertNull(data.getPreConditionFromDB());
        assertNull(data.getContentFromDB());
    }
}
