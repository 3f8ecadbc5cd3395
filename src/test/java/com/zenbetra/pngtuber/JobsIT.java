/*
 * Integration tests that run the built plug-in from the TouchPortal stub, linked to the
 * PngTuberApp stub, and check each action's effect on the stub's avatar, commands and log. start
 * launches the app on port 9321 before the plug-in. It then waits for the state choice list, which
 * the plug-in only sends once linked, so every test begins after the handshake. All tests share
 * one plug-in process and the app's static state, so sprite visibility and the current state carry
 * over from test to test. command and sendsNothing find the command an action produced by its
 * index in PngTuberApp.commands, so they rely on commands reaching the app in the order the
 * actions were sent.
 */
package com.zenbetra.pngtuber;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.PngTuberApp;
import stubs.TouchPortal;

/**
 * The action jobs, each through the built plug-in as the Touch Portal stand-in starts it, linked to
 * the PNGTuber app stand-in: what each action changes in the app's avatar, and what it sends.
 */
class JobsIT {

    /**
     * The build output that holds entry.tp and plugin.jar; the stub reads plugin_start_cmd from it
     * and runs that command in this folder. StartIT reuses it.
     */
    static final File PLUGIN_FOLDER = new File("target/PNGTuber");
    static final String AVATAR = "stubs/avatar.json";
    /**
     * Matched against whole received lines with List.contains, so any change in the plug-in's
     * field order or spacing makes every wait on it time out.
     */
    static final String STATES_CHOICES = "{\"id\":\"ptStatesList\",\"type\":\"choiceUpdate\",\"value\":[\"Neutral\",\"Happy\",\"Sad\"]}";

    static TouchPortal touchPortal;

    @BeforeAll
    static void start() throws Exception {
        // The app listens first so the plug-in's first connect succeeds; restarting the app
        // reloads the avatar and clears its command list.
        PngTuberApp.start(9321, AVATAR);
        touchPortal = new TouchPortal(PLUGIN_FOLDER, Collections.<String>emptyList());
        await(() -> touchPortal.received.contains(STATES_CHOICES));
    }

    @AfterAll
    static void stop() throws Exception {
        // The plug-in is closed before the app stops, so its last messages still reach a live
        // server.
        touchPortal.close();
        PngTuberApp.stop();
    }

    /**
     * Polls every 50 ms for at most 30 s, testing the condition before each sleep, so a condition
     * that already holds returns at once; on timeout the test fails.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            if (condition.getAsBoolean()) return;
        }
        fail("timed out");
    }

    /** An action message as Touch Portal sends it; data holds id, value, id, value... */
    static String action(String actionId, String... data) {
        // Builds the JSON by hand: ids and actionId go in unescaped and values only have their
        // quotes escaped, so neither may hold backslashes. data must have even length, or data[i +
        // 1] throws. For example, action("a", "k", "v") gives
        // {"type":"action","pluginId":"com.zenbetra.pngtuber","actionId":"a","data":[{"id":"k","value":"v"}]}.
        StringBuilder line = new StringBuilder("{\"type\":\"action\",\"pluginId\":\"com.zenbetra.pngtuber\",\"actionId\":\"" + actionId + "\",\"data\":[");
        for (int i = 0; i < data.length; i += 2) {
            line.append(i > 0 ? "," : "").append("{\"id\":\"").append(data[i]).append("\",\"value\":\"")
                    .append(data[i + 1].replace("\"", "\\\"")).append("\"}");
        }
        return line.append("]}").toString();
    }

    /** Sends the action and returns the next command that reaches the app. */
    static JSONObject command(String actionId, String... data) throws Exception {
        // The command list only grows between app restarts, so the first command after this send
        // lands at index before.
        int before = PngTuberApp.commands.size();
        touchPortal.send(action(actionId, data));
        await(() -> PngTuberApp.commands.size() > before);
        // If the action yields no command, the await above times out and fails instead of reaching
        // this line.
        return (JSONObject) new JSONParser().parse(PngTuberApp.commands.get(before));
    }

    static JSONObject sprite(String name) {
        for (JSONObject sprite : PngTuberApp.sprites) {
            // Searches the app's live sprite objects, so the result reflects every change made so
            // far; a missing name throws an AssertionError carrying that name.
            if (sprite.get("name").equals(name)) return sprite;
        }
        throw new AssertionError(name);
    }

    static boolean logged(List<String> log, String text) {
        for (String line : log) {
            // A substring match, so the log line may hold a level tag or other text around the
            // expected words.
            if (line.contains(text)) return true;
        }
        return false;
    }

    /** Sends the action, then a key press, and checks that the key press is the next command. */
    static void sendsNothing(String actionId, String... data) throws Exception {
        touchPortal.send(action(actionId, data));
        // If the first action had sent a command, that command would sit at the index command
        // reads and its event would not be "general", so this check fails.
        assertEquals("general", command("tpPngTuberAction002", "ptKeyName", "x").get("event"));
    }

    @Test
    void switchesCharacterStateTypedAndFromList() throws Exception {
        // The state is switched both by a typed name and by a choice from the list action.
        command("tpPngTuberAction001", "ptCharacterState", "Happy");
        assertEquals("Happy", PngTuberApp.state);
        command("tpPngTuberAction101", "ptStatesList", "Sad");
        assertEquals("Sad", PngTuberApp.state);
    }

    @Test
    void pressesKeyTrimmedAndLowerCased() throws Exception {
        // The plug-in trims and lower-cases the key before sending it, so " SPACE " arrives as
        // "space".
        command("tpPngTuberAction002", "ptKeyName", " SPACE ");
        assertEquals("space", PngTuberApp.keyPressed);
    }

    @Test
    void showsHidesAndTogglesSprite() throws Exception {
        command("tpPngTuberAction003", "ptOption", "Show", "ptSpriteId", "Mouth");
        assertEquals(true, sprite("Mouth").get("visible"));
        // The same sprite is named first by name and then by id 4, its id in the avatar file.
        // Toggling it after the hide brings it back to visible.
        command("tpPngTuberAction003", "ptOption", "Hide", "ptSpriteId", "4");
        assertEquals(false, sprite("Mouth").get("visible"));
        command("tpPngTuberAction003", "ptOption", "Toggle", "ptSpriteId", "4");
        assertEquals(true, sprite("Mouth").get("visible"));
    }

    @Test
    void showsHidesAndTogglesGroup() throws Exception {
        command("tpPngTuberAction004", "ptOption", "Hide", "ptGroupId", "Face");
        assertEquals(false, sprite("Face").get("visible"));
        command("tpPngTuberAction004", "ptOption", "Toggle", "ptGroupId", "2");
        assertEquals(true, sprite("Face").get("visible"));
        // Show on a group that is already visible leaves it visible.
        command("tpPngTuberAction004", "ptOption", "Show", "ptGroupId", "2");
        assertEquals(true, sprite("Face").get("visible"));
    }

    @Test
    void movesSprite() throws Exception {
        // The string values arrive at the app as doubles (10 becomes 10.0). With ptDelay empty, no
        // reset field is sent, and the app copies every field except event and the sprite's id or
        // name.
        command("tpPngTuberAction005", "ptSpriteName", "Eyes", "ptLocX", "10", "ptLocY", "-5.5", "ptDuration", "2", "ptDelay", "");
        assertEquals(10.0, sprite("Eyes").get("x"));
        assertEquals(-5.5, sprite("Eyes").get("y"));
        assertEquals(2.0, sprite("Eyes").get("duration"));
        assertFalse(sprite("Eyes").containsKey("reset"));
    }

    @Test
    void animatesSprite() throws Exception {
        command("tpPngTuberAction006", "ptSpriteName", "Body", "ptScaleX", "1.5", "ptScaleY", "2", "ptRotation", "45", "ptDuration", "1", "ptDelay", "3");
        assertEquals(1.5, sprite("Body").get("scale_x"));
        assertEquals(2.0, sprite("Body").get("scale_y"));
        assertEquals(45.0, sprite("Body").get("rotation"));
        // A delay of 3 adds reset true and reset_delay 3.0, in contrast with the empty delay in
        // movesSprite.
        assertEquals(true, sprite("Body").get("reset"));
        assertEquals(3.0, sprite("Body").get("reset_delay"));
    }

    @Test
    void shakesSprite() throws Exception {
        command("tpPngTuberAction007", "ptSpriteName", "Mouth", "ptIntensity", "7", "ptDuration", "0.5");
        // The app stores the command's event name as motion, so this shows which command the shake
        // action chose.
        assertEquals("shake_sprite", sprite("Mouth").get("motion"));
        assertEquals(7.0, sprite("Mouth").get("intensity"));
    }

    @Test
    void bouncesSprite() throws Exception {
        command("tpPngTuberAction008", "ptSpriteName", "Hat", "ptHeight", "30", "ptDuration", "1");
        assertEquals("bounce_sprite", sprite("Hat").get("motion"));
        assertEquals(30.0, sprite("Hat").get("height"));
    }

    @Test
    void logsSuccessAndFailureReplies() throws Exception {
        command("tpPngTuberAction008", "ptSpriteName", "Eyes", "ptHeight", "5", "ptDuration", "1");
        // The plug-in logs the app's reply. Tail is not in the avatar, so the app answers with
        // result "error" and the error "no such sprite", and the log line quotes the name it was
        // given.
        await(() -> logged(touchPortal.log, "Sprite 'Eyes' Bounce request success."));
        command("tpPngTuberAction003", "ptOption", "Show", "ptSpriteId", "Tail");
        await(() -> logged(touchPortal.log, "Failure [show_sprite]: no such sprite [For] Tail"));
    }

    @Test
    void unknownAndBrokenActionsSendNothing() throws Exception {
        sendsNothing("tpPngTuberAction999", "ptKeyName", "q");
        // Both the unknown action id and the message with no actionId are only logged. After each,
        // the key press is the next command the app sees.
        assertTrue(logged(touchPortal.log, "[WARN] Unknown action triggered"));
        touchPortal.send("{\"type\":\"action\",\"data\":[]}");
        assertEquals("general", command("tpPngTuberAction002", "ptKeyName", "x").get("event"));
        assertTrue(logged(touchPortal.log, "Incoming action message invalid"));
    }

    @Test
    void stateIsSentAsNumberOrUnquotedName() throws Exception {
        // " 3 " is trimmed and sent as a JSON number, which json-simple parses back as Long 3. The
        // app counts states from 1, so 3 picks Sad. A quoted name has its quotes removed and is
        // sent as a string.
        assertEquals(3L, command("tpPngTuberAction001", "ptCharacterState", " 3 ").get("state_name"));
        assertEquals("Sad", PngTuberApp.state);
        assertEquals("Happy", command("tpPngTuberAction101", "ptStatesList", "\"Happy\"").get("state_name"));
    }

    @Test
    void spritesAndGroupsAreNamedByIdOrUnquotedNameAndToggledByDecimalId() throws Exception {
        // Hide sends id 12 as a whole number, but toggle sends it as 12.0, for sprites and groups
        // alike. The option is matched after trimming and ignoring case, and a quoted value is
        // sent as sprite_name.
        assertEquals(12L, command("tpPngTuberAction003", "ptOption", "Hide", "ptSpriteId", "12").get("sprite_id"));
        assertEquals("Hat", command("tpPngTuberAction003", "ptOption", "hide", "ptSpriteId", "\"Hat\"").get("sprite_name"));
        assertEquals(12.0, command("tpPngTuberAction003", "ptOption", " toggle ", "ptSpriteId", "12").get("sprite_id"));
        assertEquals("Face", command("tpPngTuberAction004", "ptOption", "Toggle", "ptGroupId", "Face").get("group_name"));
        assertEquals(2.0, command("tpPngTuberAction004", "ptOption", "Toggle", "ptGroupId", "2").get("group_id"));
        // Anything other than show or toggle hides.
        assertEquals("hide_group", command("tpPngTuberAction004", "ptOption", "", "ptGroupId", "2").get("event"));
    }

    @Test
    void motionsNameTheSpriteByIdOrUnquotedName() throws Exception {
        // A number typed for the sprite is still sent as the string "3": move puts it under
        // sprite_name, while animate and bounce put it under sprite_id.
        assertEquals("3", command("tpPngTuberAction005", "ptSpriteName", "3", "ptLocX", "1", "ptLocY", "1", "ptDuration", "1", "ptDelay", "").get("sprite_name"));
        assertEquals("3", command("tpPngTuberAction006", "ptSpriteName", "3", "ptScaleX", "1", "ptScaleY", "1", "ptRotation", "0", "ptDuration", "1", "ptDelay", "").get("sprite_id"));
        assertEquals("Eyes", command("tpPngTuberAction007", "ptSpriteName", "\"Eyes\"", "ptIntensity", "1", "ptDuration", "1").get("sprite_name"));
        assertEquals("3", command("tpPngTuberAction008", "ptSpriteName", "3", "ptHeight", "1", "ptDuration", "1").get("sprite_id"));
    }

    @Test
    void badNumbersLogAnErrorAndSendNothing() throws Exception {
        // Each bad field, including an empty duration, stops the action before anything is sent.
        // The log text is checked for the first and last cases only.
        sendsNothing("tpPngTuberAction005", "ptSpriteName", "Eyes", "ptLocX", "left", "ptLocY", "1", "ptDuration", "1", "ptDelay", "");
        assertTrue(logged(touchPortal.log, "X component is not a valid number: left"));
        sendsNothing("tpPngTuberAction005", "ptSpriteName", "Eyes", "ptLocX", "1", "ptLocY", "1", "ptDuration", "1", "ptDelay", "soon");
        sendsNothing("tpPngTuberAction006", "ptSpriteName", "Eyes", "ptScaleX", "1", "ptScaleY", "1", "ptRotation", "a lot", "ptDuration", "1", "ptDelay", "");
        sendsNothing("tpPngTuberAction006", "ptSpriteName", "Eyes", "ptScaleX", "1", "ptScaleY", "1", "ptRotation", "0", "ptDuration", "1", "ptDelay", "later");
        sendsNothing("tpPngTuberAction007", "ptSpriteName", "Eyes", "ptIntensity", "strong", "ptDuration", "1");
        sendsNothing("tpPngTuberAction008", "ptSpriteName", "Eyes", "ptHeight", "1", "ptDuration", "");
        assertTrue(logged(touchPortal.log, "duration component is not a valid number"));
    }

    @Test
    void unreadableTouchPortalMessagesAreLoggedAndReadingGoesOn() throws Exception {
        // An unhandled type, a message with no type, and text that is not JSON are each logged.
        // The next action still reaches the app, showing the reading loop kept going.
        touchPortal.send("{\"type\":\"pageChange\"}");
        touchPortal.send("{\"no\":\"type\"}");
        touchPortal.send("not json");
        assertEquals("general", command("tpPngTuberAction002", "ptKeyName", "x").get("event"));
        assertTrue(logged(touchPortal.log, "[WARN] Unhandled message type: pageChange"));
        assertTrue(logged(touchPortal.log, "Unexpected message received: {\"no\":\"type\"}"));
        assertTrue(logged(touchPortal.log, "Message Processing error: not json"));
    }
}
