/*
 * Stand-in for Touch Portal, the host program that loads the plug-in, which does not run here.
 * It does the host's part only: it listens on localhost:12136, starts the plug-in with entry.tp's
 * plugin_start_cmd in the plug-in folder, answers the pair message with each setting's default
 * from entry.tp (NAME=VALUE arguments override one), passes each line typed on standard input to
 * the plug-in as one message and prints each line that the plug-in sends. When the input ends it
 * sends closePlugin and reports whether the plug-in process exits.
 *
 * Usage: java -cp target/test-classes:$(cat target/stubs.classpath) stubs.TouchPortal [plug-in folder] [NAME=VALUE ...]
 */
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class TouchPortal {

    /** The lines that the plug-in sent, and the lines of its log. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    public final List<String> log = new CopyOnWriteArrayList<>();

    private final Process plugin;
    private final Socket socket;
    private final PrintWriter out;

    public static void main(String[] args) throws Exception {
        String folder = "target/PNGTuber";
        List<String> overrides = new ArrayList<>();
        for (String arg : args) {
            if (arg.contains("=")) {
                overrides.add(arg);
            } else {
                folder = arg;
            }
        }
        TouchPortal touchPortal = new TouchPortal(new File(folder), overrides);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            touchPortal.send(line);
        }
        touchPortal.close();
    }

    /** Starts the plug-in in the folder and waits until it connects. */
    public TouchPortal(File folder, List<String> overrides) throws Exception {
        JSONObject entry;
        try (Reader reader = new FileReader(new File(folder, "entry.tp"))) {
            entry = (JSONObject) new JSONParser().parse(reader);
        }
        JSONArray settings = new JSONArray();
        for (Object item : (JSONArray) entry.get("settings")) {
            String name = (String) ((JSONObject) item).get("name");
            JSONObject setting = new JSONObject();
            setting.put(name, ((JSONObject) item).get("default"));
            for (String override : overrides) {
                if (override.startsWith(name + "=")) {
                    setting.put(name, override.substring(name.length() + 1));
                }
            }
            settings.add(setting);
        }
        // Only type and settings are sent here, whereas the info message from Touch Portal itself
        // also carries version fields such as sdkVersion.
        JSONObject info = new JSONObject();
        info.put("type", "info");
        info.put("settings", settings);

        try (ServerSocket server = new ServerSocket(12136, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(30000);
            String command = (String) entry.get("plugin_start_cmd");
            System.out.println("Touch Portal: starting " + command + " in " + folder);
            plugin = new ProcessBuilder(command.split(" ")).directory(folder).redirectErrorStream(true).start();
            follow(plugin.getInputStream(), log, "plug-in log: ", null);
            socket = server.accept();
        }
        out = new PrintWriter(socket.getOutputStream(), true);
        follow(socket.getInputStream(), received, "from plug-in: ", info.toJSONString());
    }

    /** Prints and keeps each line read; the pair message is answered with the info message. */
    private void follow(InputStream stream, List<String> lines, String prefix, String pairReply) {
        Thread thread = new Thread(() -> {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    System.out.println(prefix + line);
                    lines.add(line);
                    if (pairReply != null && "pair".equals(((JSONObject) new JSONParser().parse(line)).get("type"))) {
                        send(pairReply);
                    }
                }
            } catch (Exception e) {
                // The stream closed.
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    public void send(String message) {
        System.out.println("to plug-in: " + message);
        out.println(message);
    }

    /** Sends closePlugin and returns the plug-in's exit code, or null when it did not exit. */
    public Integer close() throws Exception {
        send("{\"type\":\"closePlugin\"}");
        boolean exited = plugin.waitFor(10, TimeUnit.SECONDS);
        socket.close();
        if (!exited) {
            System.out.println("Touch Portal: the plug-in process did not exit after closePlugin; stopping it.");
            plugin.destroyForcibly().waitFor();
            return null;
        }
        System.out.println("Touch Portal: the plug-in process exited with code " + plugin.exitValue());
        return plugin.exitValue();
    }
}
