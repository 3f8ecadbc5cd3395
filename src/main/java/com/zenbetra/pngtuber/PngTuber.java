/*
 * Turns loosely typed string inputs into ComMsg commands and hands each one to ConnectionManager's
 * queue; these cover character states, key presses, sprite and group visibility, and sprite
 * motions, and nothing here sends a command or waits for a reply. Most methods follow one pattern:
 * strip double quotes and whitespace from the target, try to parse it as an int, and pick an id
 * key on success or a name key otherwise. Numeric fields are parsed as doubles, and the first one
 * that fails logs an error and returns before anything is queued. The class is all static, so
 * sprites is a single list shared by every caller.
 */
package com.zenbetra.pngtuber;

import com.zenbetra.pngtuber.TouchPortal.Logger;

import java.util.ArrayList;

public class PngTuber {
	
	/**
	 * Filled only through addSprite within this class.
	 */
	public static ArrayList<PngTuberSprite> sprites = new ArrayList<PngTuberSprite>();
	
	public static void addSprite(PngTuberSprite sprite) {
		sprites.add(sprite);
	}
	
	/**
	 * Sends a state command whose state_name value is an Integer when the input parses as one, and
	 * the cleaned string otherwise. The parse uses the trimmed input without quote stripping, so "
	 * 2 " is sent as the number 2 while "\"2\"" fails the parse and is sent as the string "2".
	 * Because -1 also marks a failed parse, an input of -1 goes out as the string "-1".
	 */
	public static void doSwitchCharacterState(String stateId) {
		Logger.get().log("Processing Switch Character State Request...");
		
		int id = -1;
		String cleanId = stateId.replace("\"", "").trim();
		
		try {
			id = Integer.parseInt(stateId.trim());
		}
		catch(Exception e) {}
		
		ComMsg command = new ComMsg("state");
		if (id != -1) {
			Logger.get().log("Processing Switch Character State Request... Integer ID found");
			command.addKeyValPair("state_name", id);
		}
		else {
			Logger.get().log("Processing Switch Character State Request... String ID found");
			command.addKeyValPair("state_name", cleanId);
		}
		
		ConnectionManager.get().addToQueue(command);
	}
	
	/**
	 * Key names are trimmed and lower-cased, so " Space " and "space" produce the same command.
	 */
	public static void doKeyPress(String keyName) {
		ComMsg command = new ComMsg("general", "key", keyName.trim().toLowerCase());
		ConnectionManager.get().addToQueue(command);
	}
	
	/**
	 * Any option other than show or toggle, compared case-insensitively after trimming, hides the
	 * sprite, so an empty or misspelled option still queues hide_sprite.
	 */
	public static void doSpriteVisibility(String option, String spriteId) {
		Logger.get().log("Processing Show / Hide Sprite Request...");
		
		int id = -1;
		String cleanId = spriteId.replace("\"", "").trim();
		
		try {
			id = Integer.parseInt(spriteId.trim());
		}
		catch(Exception e) {}
		
		String identifierKey = "";
		Object value = null;
		// Integer input goes out as sprite_id with an int value, and anything else goes out as
		// sprite_name with the quote-stripped text; for example "\"Hat\"" becomes Hat.
		if (id != -1) {
			identifierKey = "sprite_id";
			value = id;
		}
		else {
			identifierKey = "sprite_name";
			value = cleanId;
		}
		
		if (option.trim().equalsIgnoreCase("show")) {
			ComMsg command = new ComMsg("show_sprite", identifierKey, value);
			ConnectionManager.get().addToQueue(command);
		}
		else {
			if (option.trim().equalsIgnoreCase("toggle")) {
				// For toggle the numeric id is widened to a double, so 5 is sent as 5.0, while
				// show and hide send the int unchanged.
				if (id != -1) {
					ComMsg command = new ComMsg("toggle_sprite", identifierKey, (double) id);
					ConnectionManager.get().addToQueue(command);
				}
				else {
					ComMsg command = new ComMsg("toggle_sprite", identifierKey, value);
					ConnectionManager.get().addToQueue(command);
				}
			}
			else {
				ComMsg command = new ComMsg("hide_sprite", identifierKey, value);
				ConnectionManager.get().addToQueue(command);
			}
		}
	}
	
	/**
	 * Mirrors doSpriteVisibility, using the group_id and group_name keys and the show_group,
	 * toggle_group and hide_group commands; an unknown option again falls through to hide.
	 */
	public static void doGroupVisibility(String option, String groupId) {
		Logger.get().log("Processing Show / Hide Group Request...");
		
		int id = -1;
		String cleanId = groupId.replace("\"", "").trim();
		
		try {
			id = Integer.parseInt(groupId.trim());
		}
		catch(Exception e) {}
		
		String identifierKey = "";
		Object value = null;
		if (id != -1) {
			identifierKey = "group_id";
			value = id;
		}
		else {
			identifierKey = "group_name";
			value = cleanId;
		}
		
		if (option.trim().equalsIgnoreCase("show")) {
			ComMsg command = new ComMsg("show_group", identifierKey, value);
			ConnectionManager.get().addToQueue(command);
		}
		else {
			if (option.trim().equalsIgnoreCase("toggle")) {
				if (id != -1) {
					ComMsg command = new ComMsg("toggle_group", identifierKey, (double) id);
					ConnectionManager.get().addToQueue(command);
				}
				else {
					ComMsg command = new ComMsg("toggle_group", identifierKey, value);
					ConnectionManager.get().addToQueue(command);
				}
			}
			else {
				ComMsg command = new ComMsg("hide_group", identifierKey, value);
				ConnectionManager.get().addToQueue(command);
			}
		}
	}
	
	/**
	 * The target is always sent under sprite_name as the quote-stripped text, even when it is
	 * numeric. x, y and duration are parsed in that order, and the first failure logs which field
	 * was bad and returns without queuing.
	 */
	public static void doMoveSprite(String spriteId, String xStr, String yStr, String durationStr, String resetDelayStr) {
		String cleanName = spriteId.replace("\"", "").trim();

		double x = -1;
		double y = -1;
		double duration = -1;
		
		try {
			x = Double.parseDouble(xStr.trim());
		}
		catch(Exception e) {
			Logger.get().logError("Failed to execute Move Sprite because the X component is not a valid number: " + xStr);
			return;
		}
		
		try {
			y = Double.parseDouble(yStr.trim());
		}
		catch(Exception e) {
			Logger.get().logError("Failed to execute Move Sprite because the Y component is not a valid number: " + yStr);
			return;
		}
		
		try {
			duration = Double.parseDouble(durationStr.trim());
		}
		catch(Exception e) {
			Logger.get().logError("Failed to execute Move Sprite because the duration component is not a valid number: " + durationStr);
			return;
		}
		
		// The command is built before the optional reset fields so they can be appended to it, but
		// it is queued only once the reset delay, if given, has parsed.
		ComMsg command = new ComMsg("move_sprite", "sprite_name", cleanName, "x", x, "y", y, "duration", duration);
		
		// An empty reset delay means no reset. Otherwise reset is set to true and the parsed delay
		// is sent. If parsing fails, the error is logged and nothing is queued.
		if (!resetDelayStr.trim().isEmpty()) {
			double resetDelay = -1;
			try {
				resetDelay = Double.parseDouble(resetDelayStr.trim());
			}
			catch(Exception e) {
				Logger.get().logError("Failed to execute Move Sprite because the reset delay component is not a valid number but also not empty: " + resetDelayStr);
				return;
			}
			
			command.addKeyValPair("reset", true);
			command.addKeyValPair("reset_delay", resetDelay);
		}
		
		ConnectionManager.get().addToQueue(command);
	}
	
	/**
	 * The key follows the integer test, but the value is always the cleaned string, so input 7 is
	 * sent as sprite_id with the text "7". Scale X, scale Y, rotation and duration must all parse
	 * as doubles, in that order, before anything is queued.
	 */
	public static void doAnimateSprite(String spriteId, String scaleXStr, String scaleYStr, String rotateStr, String durationStr, String resetDelayStr) {
		int id = -1;
		String cleanId = spriteId.replace("\"", "").trim();
		
		try {
			id = Integer.parseInt(spriteId.trim());
		}
		catch(Exception e) {}
		
		String identifierKey = "";

		if (id != -1) {
			identifierKey = "sprite_id";
		}
		else {
			identifierKey = "sprite_name";
		}

		double x = -1;
		double y = -1;
		double rotate = -1;
		double duration = -1;
		
		try {
			x = Double.parseDouble(scaleXStr.trim());
		}
		catch(Exception e) {
			Logger.get().logError("Failed to execute Animate Sprite because the scale-X component is not a valid number: " + scaleXStr);
			return;
		}
		
		try {
			y = Double.parseDouble(scaleYStr.trim());
		}
		catch(Exception e) {
			Logger.get().logError("Failed to execute Animate Sprite because the scale-Y component is not a valid number: " + scaleYStr);
			return;
		}
		
		try {
			rotate = Double.parseDouble(rotateStr.trim());
		}
		catch(Exception e) {
			Logger.get().logError("Failed to execute Animate Sprite because the rotation component is not a valid number: " + rotateStr);
			return;
		}
		
		try {
			duration = Double.parseDouble(durationStr.trim());
		}
		catch(Exception e) {
			Logger.get().logError("Failed to execute Animate Sprite because the duration component is not a valid number: " + durationStr);
			return;
		}
		
		ComMsg command = new ComMsg("animate_sprite", identifierKey, cleanId, "scale_x", x, "scale_y", y, "rotation", rotate, "duration", duration);
		
		// Reset handling matches doMoveSprite: if the delay does not parse, nothing is queued.
		if (!resetDelayStr.trim().isEmpty()) {
			double resetDelay = -1;
			try {
				resetDelay = Double.parseDouble(resetDelayStr.trim());
			}
			catch(Exception e) {
				Logger.get().logError("Failed to execute Animate Sprite because the reset delay component is not a valid number but also not empty: " + resetDelayStr);
				return;
			}
			
			command.addKeyValPair("reset", true);
			command.addKeyValPair("reset_delay", resetDelay);
		}
		
		ConnectionManager.get().addToQueue(command);
	}
	
	/**
	 * As in doAnimateSprite, the key depends on the integer test while the value stays the cleaned
	 * string. Intensity is parsed before the key is chosen and duration after it; this order only
	 * decides which error is logged first.
	 */
	public static void doShakeSprite(String spriteId, String intensityStr, String durationStr) {
		int id = -1;
		String cleanId = spriteId.replace("\"", "").trim();
		
		try {
			id = Integer.parseInt(spriteId.trim());
		}
		catch(Exception e) {}
		
		double intensity = -1;
		try {
			intensity = Double.parseDouble(intensityStr.trim());
		}
		catch(Exception e) {
			Logger.get().logError("Failed to execute Shake Sprite because the intensity component is not a valid number: " + intensityStr);
			return;
		}
		
		
		String identifierKey = "";

		if (id != -1) {
			identifierKey = "sprite_id";
		}
		else {
			identifierKey = "sprite_name";
		}

		double duration = -1;
		try {
			duration = Double.parseDouble(durationStr.trim());
		}
		catch(Exception e) {
			Logger.get().logError("Failed to execute Shake Sprite because the duration component is not a valid number: " + durationStr);
			return;
		}
		
		ComMsg command = new ComMsg("shake_sprite", identifierKey, cleanId, "intensity", intensity, "duration", duration);
		ConnectionManager.get().addToQueue(command);
	}
	
	/**
	 * Sends bounce_sprite with height and duration as doubles, and a parse failure in either stops
	 * the method before queuing. Key selection works as in doShakeSprite.
	 */
	public static void doBounceSprite(String spriteId, String heightStr, String durationStr) {
		int id = -1;
		String cleanId = spriteId.replace("\"", "").trim();
		
		try {
			id = Integer.parseInt(spriteId.trim());
		}
		catch(Exception e) {}
		
		
		String identifierKey = "";

		if (id != -1) {
			identifierKey = "sprite_id";
		}
		else {
			identifierKey = "sprite_name";
		}
		
		double height = -1;
		double duration = -1;
		
		try {
			height = Double.parseDouble(heightStr.trim());
		}
		catch(Exception e) {
			Logger.get().logError("Failed to execute Bounce Sprite because the height component is not a valid number: " + heightStr);
			return;
		}
		
		try {
			duration = Double.parseDouble(durationStr.trim());
		}
		catch(Exception e) {
			Logger.get().logError("Failed to execute Bounce Sprite because the duration component is not a valid number: " + durationStr);
			return;
		}
		
		ComMsg command = new ComMsg("bounce_sprite", identifierKey, cleanId, "height", height, "duration", duration);
		ConnectionManager.get().addToQueue(command);
	}
	
}
