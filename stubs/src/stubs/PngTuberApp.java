/*
 * Stand-in for the PNGTuber avatar app, which does not run here. It is a WebSocket server on
 * localhost that holds an avatar loaded from a JSON file (stubs/avatar.json unless another is
 * given), answers the plug-in's requests from it and does the work of each command on it,
 * printing each command and the change it made.
 *
 * Usage: java -cp target/test-classes:$(cat target/stubs.classpath) stubs.PngTuberApp [port] [avatar file]
 */
package stubs;

import java.io.FileReader;
import java.io.Reader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.websocket.OnMessage;
import javax.websocket.server.ServerEndpoint;

import org.glassfish.tyrus.server.Server;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

@ServerEndpoint("/")
public class PngTuberApp {

    /** The avatar's sprites and groups, each with what was last done to it. */
    public static final List<JSONObject> sprites = new CopyOnWriteArrayList<>();
    public static final List<String> states = new CopyOnWriteArrayList<>();
    public static volatile String state = "";
    public static volatile String keyPressed = "";
    /** Every command received, as sent. */
    public static final List<String> commands = new CopyOnWriteArrayList<>();

    private static Server server = null;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9321;
        start(port, args.length > 1 ? args[1] : "stubs/avatar.json");
        System.out.println("PNGTuber app stand-in listening on ws://localhost:" + port + " (Ctrl+C stops it)");
        Thread.currentThread().join();
    }

    /** Loads the avatar anew and starts listening on the port. */
    public static void start(int port, String avatarFile) throws Exception {
        JSONObject avatar;
        try (Reader reader = new FileReader(avatarFile)) {
            avatar = (JSONObject) new JSONParser().parse(reader);
        }
        sprites.clear();
        states.clear();
        commands.clear();
        for (Object item : (JSONArray) avatar.get("sprites")) {
            JSONObject sprite = (JSONObject) item;
            // The app writes ids as decimals.
            sprite.put("id", ((Number) sprite.get("id")).doubleValue());
            sprite.put("parent_id", ((Number) sprite.get("parent_id")).doubleValue());
            sprites.add(sprite);
        }
        for (Object item : (JSONArray) avatar.get("states")) {
            states.add((String) ((JSONObject) item).get("name"));
        }
        state = states.get(0);
        server = new Server("localhost", port, "/", null, PngTuberApp.class);
        server.start();
    }

    public static void stop() {
        server.stop();
    }

    @OnMessage
    public String onMessage(String message) throws Exception {
        JSONObject command = (JSONObject) new JSONParser().parse(message);
        commands.add(message);
        JSONObject reply = handle(command);
        System.out.println("PNGTuber app: " + message + " -> " + reply.toJSONString());
        return reply.toJSONString();
    }

    private static synchronized JSONObject handle(JSONObject command) {
        String event = (String) command.get("event");
        JSONObject reply = new JSONObject();
        reply.put("event", event);
        try {
            switch (event) {
                case "ping":
                    reply.put("event", "pong");
                    break;
                case "list_sprites":
                    reply.put("sprites", new JSONArray());
                    ((JSONArray) reply.get("sprites")).addAll(sprites);
                    break;
                case "list_states":
                    JSONArray list = new JSONArray();
                    for (String name : states) {
                        JSONObject item = new JSONObject();
                        item.put("name", name);
                        list.add(item);
                    }
                    reply.put("states", list);
                    break;
                case "state":
                    Object wanted = command.get("state_name");
                    reply.put("identifier", String.valueOf(wanted));
                    // A number picks the state at that place, counting from 1.
                    int place = wanted instanceof Number ? ((Number) wanted).intValue() : states.indexOf(wanted) + 1;
                    if (place < 1 || place > states.size()) {
                        throw new IllegalArgumentException("no such state");
                    }
                    state = states.get(place - 1);
                    System.out.println("PNGTuber app: state is now " + state);
                    break;
                case "general":
                    keyPressed = (String) command.get("key");
                    reply.put("identifier", keyPressed);
                    System.out.println("PNGTuber app: key pressed " + keyPressed);
                    break;
                case "show_sprite":
                case "hide_sprite":
                case "toggle_sprite":
                case "show_group":
                case "hide_group":
                case "toggle_group":
                    String[] parts = event.split("_");
                    JSONObject target = find(command, parts[1], reply);
                    boolean visible = parts[0].equals("toggle") ? !(Boolean) target.get("visible") : parts[0].equals("show");
                    target.put("visible", visible);
                    System.out.println("PNGTuber app: " + target.toJSONString());
                    break;
                case "move_sprite":
                case "animate_sprite":
                case "shake_sprite":
                case "bounce_sprite":
                    JSONObject sprite = find(command, "sprite", reply);
                    // Records the motion asked for: position, scale and rotation, shake or bounce.
                    for (Object key : command.keySet()) {
                        if (!key.equals("event") && !key.equals("sprite_id") && !key.equals("sprite_name")) {
                            sprite.put(key, command.get(key));
                        }
                    }
                    sprite.put("motion", event);
                    System.out.println("PNGTuber app: " + sprite.toJSONString());
                    break;
                default:
                    throw new IllegalArgumentException("unknown command");
            }
        } catch (IllegalArgumentException e) {
            reply.put("result", "error");
            reply.put("error", e.getMessage());
        }
        return reply;
    }

    /** The sprite, or for "group" the group, that the command names by id or by name. */
    private static JSONObject find(JSONObject command, String kind, JSONObject reply) {
        Object id = command.get(kind + "_id");
        Object name = command.get(kind + "_name");
        reply.put("identifier", String.valueOf(id != null ? id : name));
        for (JSONObject sprite : sprites) {
            boolean named = id != null ? Double.parseDouble(id.toString()) == (Double) sprite.get("id") : sprite.get("name").equals(name);
            if (named && (kind.equals("sprite") || (Boolean) sprite.get("is_group"))) {
                reply.put("identifier", sprite.get("name"));
                return sprite;
            }
        }
        throw new IllegalArgumentException("no such " + kind);
    }
}
