/*
 * Tests of the plug-in's build output and life cycle, each starting its own plug-in process, or in
 * one case Main inside this JVM. They share the PngTuberApp stub's static state, so each stops the
 * app in a finally block before the next start replaces its server. Port 9321 is the default from
 * entry.tp. Ports 9400 and 9401 show that a setting picked the port, since the plug-in can only
 * link to them through that setting. Readiness is shown by the state choice list arriving or by
 * log lines, awaited through JobsIT's helpers.
 */
package com.zenbetra.pngtuber;

import static com.zenbetra.pngtuber.JobsIT.AVATAR;
import static com.zenbetra.pngtuber.JobsIT.PLUGIN_FOLDER;
import static com.zenbetra.pngtuber.JobsIT.STATES_CHOICES;
import static com.zenbetra.pngtuber.JobsIT.await;
import static com.zenbetra.pngtuber.JobsIT.logged;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.tools.ToolProvider;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.Test;

import com.zenbetra.pngtuber.TouchPortal.annotations.TppBuilderProcessor;

import stubs.PngTuberApp;
import stubs.TouchPortal;

/**
 * The jobs of the plug-in's life: its build, its start, its settings, its link to the app and its
 * end.
 */
class StartIT {

    @Test
    void buildLeavesPluginFolderWithEntryTp() throws Exception {
        // Reads entry.tp as built. It maps each setting's name to its default, and each action id
        // to its data ids joined by spaces in order, so an added, removed or reordered field fails
        // the test.
        assertTrue(new File(PLUGIN_FOLDER, "plugin.jar").isFile());
        assertTrue(new File(PLUGIN_FOLDER, "info.json").isFile());
        JSONObject entry = (JSONObject) new JSONParser().parse(new FileReader(new File(PLUGIN_FOLDER, "entry.tp")));
        assertEquals("com.zenbetra.pngtuber", entry.get("id"));
        // The TouchPortal stub splits this command on spaces and runs it in the plug-in folder, so
        // only the end of the command is fixed here.
        assertTrue(((String) entry.get("plugin_start_cmd")).endsWith("-jar -Dapp.id=com.zenbetra.pngtuber plugin.jar"));
        Map<String, Object> settings = new HashMap<>();
        for (Object setting : (JSONArray) entry.get("settings")) {
            settings.put((String) ((JSONObject) setting).get("name"), ((JSONObject) setting).get("default"));
        }
        Map<String, Object> expected = new HashMap<>();
        expected.put("OBS Websocket Port", "9321");
        expected.put("Enable Extended logging", "Off");
        assertEquals(expected, settings);

        // Only the first category is checked; its actions must match the list below exactly.
        JSONObject category = (JSONObject) ((JSONArray) entry.get("categories")).get(0);
        assertEquals("PNGTuber", category.get("name"));
        Map<String, String> actions = new HashMap<>();
        for (Object item : (JSONArray) category.get("actions")) {
            StringBuilder dataIds = new StringBuilder();
            for (Object data : (JSONArray) ((JSONObject) item).get("data")) {
                dataIds.append(((JSONObject) data).get("id")).append(' ');
            }
            actions.put((String) ((JSONObject) item).get("id"), dataIds.toString().trim());
        }
        Map<String, String> expectedActions = new HashMap<>();
        expectedActions.put("tpPngTuberAction001", "ptCharacterState");
        expectedActions.put("tpPngTuberAction101", "ptStatesList");
        expectedActions.put("tpPngTuberAction002", "ptKeyName");
        expectedActions.put("tpPngTuberAction003", "ptOption ptSpriteId");
        expectedActions.put("tpPngTuberAction004", "ptOption ptGroupId");
        expectedActions.put("tpPngTuberAction005", "ptSpriteName ptLocX ptLocY ptDuration ptDelay");
        expectedActions.put("tpPngTuberAction006", "ptSpriteName ptScaleX ptScaleY ptRotation ptDuration ptDelay");
        expectedActions.put("tpPngTuberAction007", "ptSpriteName ptIntensity ptDuration");
        expectedActions.put("tpPngTuberAction008", "ptSpriteName ptHeight ptDuration");
        assertEquals(expectedActions, actions);
    }

    @Test
    void choiceStatesKeepTheirChoicesInEntryTp() throws Exception {
        // Compiles a one-class probe in a temporary folder with the annotation processor, so a
        // choice state's value list can be checked apart from the plug-in's own entry.tp.
        File folder = Files.createTempDirectory("entry").toFile();
        File source = new File(folder, "Probe.java");
        String annotations = "@com.zenbetra.pngtuber.TouchPortal.annotations.";
        Files.write(source.toPath(), (annotations + "TPCategory(id = \"c\", name = \"en:C\", imagepath = \"\") class Probe { "
                + annotations + "TPState(id = \"s\", name = \"S\", type = \"choice\", valueChoices = {\"A\", \"B\"}, categoryId = \"c\") int s; }").getBytes());
        // Builds the classpath from the processor's and json-simple's own locations, so the probe
        // compiles against what this test runs with.
        String classpath = TppBuilderProcessor.class.getProtectionDomain().getCodeSource().getLocation().getPath()
                + File.pathSeparator + JSONObject.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        // Needs a JDK, since getSystemJavaCompiler gives null on a bare runtime. Null streams use
        // the standard ones, and 0 means the compile succeeded. The processor writes entry.tp into
        // the -d folder.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", folder.getPath(), "-cp", classpath,
                "-processor", TppBuilderProcessor.class.getName(), source.getPath()));
        JSONObject entry = (JSONObject) new JSONParser().parse(new FileReader(new File(folder, "entry.tp")));
        JSONObject category = (JSONObject) ((JSONArray) entry.get("categories")).get(0);
        assertEquals(Arrays.asList("A", "B"), ((JSONObject) ((JSONArray) category.get("states")).get(0)).get("valueChoices"));
    }

    @Test
    void pairingAppliesTheSettings() throws Exception {
        PngTuberApp.start(9400, AVATAR);
        // The NAME=VALUE overrides replace entry.tp's defaults in the info reply. The choice list
        // can only arrive if the plug-in linked on 9400.
        TouchPortal touchPortal = new TouchPortal(PLUGIN_FOLDER, Arrays.asList("OBS Websocket Port=9400", "Enable Extended logging=On"));
        try {
            await(() -> touchPortal.received.contains(STATES_CHOICES));
            // Extended logging shows the connect.
            assertTrue(logged(touchPortal.log, "Connecting to ws://localhost:9400"));
        } finally {
            touchPortal.close();
            PngTuberApp.stop();
        }
    }

    @Test
    void changedSettingsReconnectToTheNewPort() throws Exception {
        PngTuberApp.start(9401, AVATAR);
        // The plug-in starts on the default port, while the app waits on 9401. The choice list
        // only arrives after the settings message below moves the plug-in to 9401.
        TouchPortal touchPortal = new TouchPortal(PLUGIN_FOLDER, Collections.<String>emptyList());
        try {
            await(() -> logged(touchPortal.log, "Plugin Initialized!"));
            // Settings arrive as an array of one-key objects, one per setting.
            touchPortal.send("{\"type\":\"settings\",\"values\":[{\"OBS Websocket Port\":\"9401\"},{\"Enable Extended logging\":\"On\"}]}");
            await(() -> touchPortal.received.contains(STATES_CHOICES));
            assertTrue(logged(touchPortal.log, "Settings - Updated Port"));
            assertTrue(logged(touchPortal.log, "updateChoiceList send: ptStatesList"));
        } finally {
            touchPortal.close();
            PngTuberApp.stop();
        }
    }

    @Test
    void handshakeFillsSpritesAndStateChoices() throws Exception {
        // Runs Main inside this JVM, with a raw socket playing Touch Portal, so the static
        // PngTuber.sprites list can be inspected.
        PngTuberApp.start(9321, AVATAR);
        try (ServerSocket server = new ServerSocket(12136, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> Main.main(new String[0])).start();
            Socket socket = server.accept();
            // With a 30 s read timeout, a plug-in that never writes fails the test instead of
            // blocking it.
            socket.setSoTimeout(30000);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            assertEquals("{\"id\":\"com.zenbetra.pngtuber\",\"type\":\"pair\"}", in.readLine());
            // An info reply with no settings. The plug-in still links on port 9321, where the app
            // listens.
            new PrintWriter(socket.getOutputStream(), true).println("{\"type\":\"info\",\"settings\":[]}");
            assertEquals(STATES_CHOICES, in.readLine());
            // The sprites follow the avatar file's order. Ids come back as doubles such as 12.0
            // because the app writes them as decimals.
            assertEquals(5, PngTuber.sprites.size());
            assertEquals("Hat", PngTuber.sprites.get(4).getName());
            assertEquals(12.0, PngTuber.sprites.get(4).getId());
            assertEquals(false, PngTuber.sprites.get(4).isVisible());
            assertEquals(true, PngTuber.sprites.get(1).isGroup());
            assertEquals(2.0, PngTuber.sprites.get(2).getParentId());
            socket.close();
        } finally {
            // Closes the link Main opened in this JVM before the app stops.
            ConnectionManager.get().close();
            PngTuberApp.stop();
        }
    }

    @Test
    void linksWhenTheAppStartsLateAndAgainAfterItCloses() throws Exception {
        // The plug-in starts with no app listening, and an action is sent while it is unlinked.
        // The app only starts after 5 s, so the link and the choice list show that the plug-in
        // kept trying to connect.
        TouchPortal touchPortal = new TouchPortal(PLUGIN_FOLDER, Collections.<String>emptyList());
        try {
            await(() -> logged(touchPortal.log, "Plugin Initialized!"));
            touchPortal.send(JobsIT.action("tpPngTuberAction001", "ptCharacterState", "Happy"));
            Thread.sleep(5000);
            PngTuberApp.start(9321, AVATAR);
            await(() -> touchPortal.received.contains(STATES_CHOICES));
            assertTrue(logged(touchPortal.log, "Connection open and verified."));

            // Restarting clears the app's command list, so seeing list_states again shows that the
            // plug-in reconnected on its own. The key press then shows that actions flow again.
            PngTuberApp.stop();
            PngTuberApp.start(9321, AVATAR);
            await(() -> PngTuberApp.commands.contains("{\"event\":\"list_states\"}"));
            touchPortal.send(JobsIT.action("tpPngTuberAction002", "ptKeyName", "Enter"));
            await(() -> "enter".equals(PngTuberApp.keyPressed));
        } finally {
            touchPortal.close();
            PngTuberApp.stop();
        }
    }

    @Test
    void closePluginEndsTheProcess() throws Exception {
        PngTuberApp.start(9321, AVATAR);
        TouchPortal touchPortal = new TouchPortal(PLUGIN_FOLDER, Collections.<String>emptyList());
        try {
            await(() -> touchPortal.received.contains(STATES_CHOICES));
            // close returns the exit code only if the process ended within 10 s after closePlugin.
            // The log lines are still awaited because the reader thread may lag behind the exit.
            assertEquals(Integer.valueOf(0), touchPortal.close());
            await(() -> logged(touchPortal.log, "Closing WebSocket"));
            await(() -> logged(touchPortal.log, "Closing down plugin SUCCESS!"));
        } finally {
            PngTuberApp.stop();
        }
    }
}
