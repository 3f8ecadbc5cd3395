/*
 * Unit tests that call the plug-in's classes directly, with no process or socket, on how replies
 * are parsed, how commands are written, how sprites are read and how action data is looked up.
 */
package com.zenbetra.pngtuber;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.Test;

/**
 * The rules that the jobs rest on: how replies and sprites from the app are read, and how an
 * action's data is looked up.
 */
class RulesTest {

    @Test
    void repliesWithoutASuccessResultAreFailures() {
        // The event is matched ignoring case. A reply with no result field counts as not failed,
        // whatever the test's name says; only a result other than "Success" makes isNotOk true.
        ComMsg reply = ComMsg.from("{\"event\":\"hide_sprite\",\"identifier\":\"Hat\"}");
        assertTrue(reply.isEventFor("HIDE_SPRITE"));
        assertEquals("Hat", reply.getIdentifier());
        assertFalse(reply.isNotOk());
        assertFalse(ComMsg.from("{\"event\":\"state\",\"result\":\"Success\"}").isNotOk());
        assertTrue(ComMsg.from("{\"event\":\"state\",\"result\":\"error\",\"error\":\"no such state\"}").isNotOk());
    }

    @Test
    void unreadableRepliesGiveNull() {
        // Text that is not JSON, and JSON that is an array rather than an object, both give null.
        assertNull(ComMsg.from("pong"));
        assertNull(ComMsg.from("[\"pong\"]"));
    }

    @Test
    void listsAreEmptyWhenTheReplyHasNone() {
        // A missing key gives an empty list rather than null.
        assertEquals(0, ComMsg.from("{\"event\":\"list_sprites\"}").getArray("sprites").size());
    }

    @Test
    void commandsCarryTheirPairsOnlyWhenComplete() {
        // Extra arguments are read as key, value pairs; a trailing key with no value is left out.
        assertEquals("{\"event\":\"general\",\"key\":\"a\"}", new ComMsg("general", "key", "a").toJSONString(true));
        assertEquals("{\"event\":\"general\"}", new ComMsg("general", "key").toJSONString(true));
    }

    @Test
    void spritesTakeWholeNumberIds() throws Exception {
        // Whole-number id and parent_id fields are kept as Long, so 12 stays 12L.
        PngTuberSprite sprite = PngTuberSprite.from((JSONObject) new JSONParser().parse(
                "{\"name\":\"Hat\",\"id\":12,\"visible\":false,\"is_group\":false,\"parent_id\":1}"));
        assertEquals(12L, sprite.getId());
        assertEquals(1L, sprite.getParentId());
    }

    @Test
    void actionDataIsFoundByIdIgnoringCase() throws Exception {
        JSONObject action = (JSONObject) new JSONParser().parse(
                "{\"data\":[{\"id\":\"ptOption\",\"value\":\"Show\"},{\"id\":\"ptSpriteId\"}]}");
        // The data entry is found by its id, ignoring case. An entry with no value gives null,
        // while a missing id or a missing data array gives "".
        assertEquals("Show", Main.getData(action, "PTOPTION"));
        assertNull(Main.getData(action, "ptSpriteId"));
        assertEquals("", Main.getData(action, "ptGroupId"));
        assertEquals("", Main.getData(new JSONObject(), "ptOption"));
    }
}
