/*
 * Holds a snapshot of settings, name and description so isChanged can compare later values with
 * it; remember deep-copies the settings, and before any remember the baseline is an empty object
 * with empty strings.
 */
package com.velveza.client;

import com.google.gson.JsonObject;

final class VelvezaEditorSession {
	private JsonObject settings = new JsonObject();
	private String name = "";
	private String description = "";

	void remember(JsonObject settings, String name, String description) {
		this.settings = settings.deepCopy();
		this.name = name;
		this.description = description;
	}

	boolean isChanged(JsonObject settings, String name, String description) {
		return !this.settings.equals(settings) || !this.name.equals(name)
			|| !this.description.equals(description);
	}
}
