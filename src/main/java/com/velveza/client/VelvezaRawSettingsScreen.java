/*
 * Lets the user edit settings as raw JSON text. The constructor pretty-prints the given object as
 * the first draft, and every edit in the text box updates draft and clears the status. The
 * validate, format and use buttons all parse the text through parseDraft, which accepts only a
 * JSON object; use passes the result to applyHandler and returns to the parent. Any parse failure
 * shows its message as a warning, and closing asks for confirmation when the draft differs from
 * the initial JSON.
 */
package com.velveza.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_410;
import net.minecraft.class_437;
import net.minecraft.class_7529;

final class VelvezaRawSettingsScreen extends class_437 {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

	private final class_437 parent;
	private final JsonObject initialSettings;
	private final Consumer<JsonObject> applyHandler;
	private class_7529 editor;
	private class_2561 status = class_2561.method_43473();
	private String draft;
	private boolean invalid;

	VelvezaRawSettingsScreen(class_437 parent, JsonObject initialSettings, Consumer<JsonObject> applyHandler) {
		super(class_2561.method_43471("screen.velveza.raw_settings"));
		this.parent = parent;
		// A copy, so the close check compares against the contents at construction even if the
		// caller later changes its object.
		this.initialSettings = initialSettings.deepCopy();
		this.applyHandler = applyHandler;
		draft = GSON.toJson(initialSettings);
	}

	@Override
	protected void method_25426() {
		editor = new class_7529(field_22793, 16, 42, field_22789 - 32, Math.max(80, field_22790 - 94),
			class_2561.method_43471("screen.velveza.raw_settings"),
			class_2561.method_43471("screen.velveza.settings.hint"));
		editor.method_44402(500000);
		// The editor is rebuilt from draft each time method_25426 runs, so edits carry over to the
		// rebuilt editor.
		editor.method_44400(draft);
		// Any edit clears a stale status or error.
		editor.method_44401(value -> {
			draft = value;
			status = class_2561.method_43473();
			invalid = false;
		});
		method_37063(editor);
		var gap = 4;
		// Four buttons and three gaps share the width inside the 16-pixel margins, capped at 120;
		// for example, width 400 gives (400 - 32 - 12) / 4 = 89.
		var width = Math.min(120, (this.field_22789 - 32 - gap * 3) / 4);
		var y = field_22790 - 30;
		method_37063(VelvezaUi.button(class_2561.method_43471("screen.velveza.validate"),
			ignored -> validate()).bounds(16, y, width, 20).build());
		method_37063(VelvezaUi.button(class_2561.method_43471("screen.velveza.format_json"),
			ignored -> format()).bounds(16 + width + gap, y, width, 20).build());
		// The last two buttons are right-aligned: use starts at width - 16 - 2w - gap and cancel
		// at width - 16 - w.
		method_37063(VelvezaUi.button(class_2561.method_43471("screen.velveza.use_settings"),
			ignored -> finish()).bounds(this.field_22789 - 16 - width * 2 - gap, y, width, 20)
			.primary().build());
		method_37063(VelvezaUi.button(class_2561.method_43471("gui.cancel"), ignored -> method_25419())
			.bounds(this.field_22789 - 16 - width, y, width, 20).build());
	}

	private JsonObject parsed() {
		return parseDraft(editor.method_44405());
	}

	/**
	 * Malformed text makes Gson throw a runtime exception, and a valid non-object such as an array
	 * gives IllegalArgumentException; callers catch both as RuntimeException.
	 */
	static JsonObject parseDraft(String draft) {
		var value = JsonParser.parseString(draft);
		if (!value.isJsonObject()) throw new IllegalArgumentException("Expected a JSON object");
		return value.getAsJsonObject();
	}

	private void validate() {
		try {
			parsed();
			invalid = false;
			status = class_2561.method_43471("screen.velveza.valid");
		} catch (RuntimeException error) {
			invalid = true;
			status = class_2561.method_43470("JSON: " + error.getMessage());
		}
	}

	private void format() {
		try {
			// Replaces the text with the pretty-printed form and then validates it, so success
			// shows the valid status.
			editor.method_44400(GSON.toJson(parsed()));
			validate();
		} catch (RuntimeException error) {
			invalid = true;
			status = class_2561.method_43470("JSON: " + error.getMessage());
		}
	}

	private void finish() {
		try {
			// The handler runs before the screen switch; if it throws a RuntimeException, the
			// screen stays open and shows the message.
			applyHandler.accept(parsed());
			field_22787.method_1507(parent);
		} catch (RuntimeException error) {
			invalid = true;
			status = class_2561.method_43470("JSON: " + error.getMessage());
		}
	}

	@Override
	public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
		super.method_25394(graphics, mouseX, mouseY, partialTick);
		graphics.method_27534(field_22793, field_22785, field_22789 / 2, 14, VelvezaUi.TEXT);
		// Shows the hint while the status is blank, in warning colour only when invalid is set.
		VelvezaUi.text(graphics, field_22793, status.getString().isBlank()
			? class_2561.method_43471("screen.velveza.json_hint") : status,
			16, 30, field_22789 - 32, invalid ? VelvezaUi.WARNING : VelvezaUi.MUTED);
	}

	@Override
	public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {
		VelvezaUi.background(graphics, field_22789, field_22790);
		VelvezaUi.panel(graphics, 12, 38, field_22789 - 24, field_22790 - 86);
	}

	@Override
	public void method_25419() {
		// The check compares text, not JSON values; for example, adding one space makes draft
		// differ, so the confirmation appears even though the content is the same.
		if (draft.equals(GSON.toJson(initialSettings))) {
			field_22787.method_1507(parent);
		} else {
			// Confirming returns to the parent; cancelling reopens this same screen, which
			// rebuilds its editor from the current draft.
			field_22787.method_1507(new class_410(confirmed -> field_22787.method_1507(confirmed ? parent : this),
				class_2561.method_43471("screen.velveza.discard_title"),
				class_2561.method_43471("screen.velveza.discard_confirm"),
				class_2561.method_43471("screen.velveza.discard"), class_2561.method_43471("gui.cancel")));
		}
	}
}
