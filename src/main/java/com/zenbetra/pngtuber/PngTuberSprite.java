/*
 * Holds the data for one sprite or group, built from a parsed JSON object by from() or filled in
 * through setters. Each field keeps its default (empty name, visible, both ids -1, not a group,
 * empty children list) when the JSON lacks the matching key.
 */
package com.zenbetra.pngtuber;

import java.util.ArrayList;

import org.json.simple.JSONObject;

public class PngTuberSprite {
	
	private String name = "";
	private boolean isVisible = true;
	/**
	 * Number lets a JSON long or double be stored exactly as it was read.
	 */
	private Number id = -1;
	private Number parentId = -1;
	private boolean isGroup = false;
	private ArrayList<String> children = new ArrayList<String>();
	
	/**
	 * id and parent_id are read as any JSON number, whole or decimal. Children are never filled
	 * from JSON.
	 */
	public static PngTuberSprite from(JSONObject json) {
		PngTuberSprite sprite = new PngTuberSprite();
		
		// Each present key is cast to its expected type, so a value of another type throws
		// ClassCastException, and an explicit null for visible or is_group throws when it is
		// unboxed.
		if (json.containsKey("name")) {
			sprite.setName((String)json.get("name"));
		}
		
		if (json.containsKey("visible")) {
			sprite.setVisible((Boolean)json.get("visible"));
		}
		
		if (json.containsKey("id")) {
			sprite.setId((Number)json.get("id"));
		}
		
		if (json.containsKey("is_group")) {
			sprite.setIsGroup((Boolean)json.get("is_group"));
		}
		
		if (json.containsKey("parent_id")) {
			sprite.setParentId((Number)json.get("parent_id"));
		}
		
		return sprite;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	public Number getId() {
		return id;
	}

	public void setId(Number id) {
		this.id = id;
	}

	public Number getParentId() {
		return parentId;
	}

	public void setParentId(Number parentId) {
		this.parentId = parentId;
	}

	public boolean isGroup() {
		return isGroup;
	}

	public void setIsGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}

	/**
	 * Returns the live list, so any change the caller makes is seen by the sprite.
	 */
	public ArrayList<String> getChildren() {
		return children;
	}

	public void setChildren(ArrayList<String> children) {
		this.children = children;
	}
	
	
	
}
