package com.velveza.engine.settings;

import com.velveza.engine.serialization.annotation.Serializable;

/**
 * All engine settings of one world, read with Gson from the settings object of a preset.
 *
 * <p>Field names are the JSON keys. Every section is created by its field initializer, so a
 * section missing from the JSON keeps its defaults, and so does every key missing inside a
 * section.</p>
 */
@Serializable
public class Settings {
    public WorldSettings world = new WorldSettings();

    public ClimateSettings climate = new ClimateSettings();

    public TerrainSettings terrain = new TerrainSettings();

    public RiverSettings rivers = new RiverSettings();

    public FilterSettings filters = new FilterSettings();
}
