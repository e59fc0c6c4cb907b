// Stand-in for Minecraft's ServerPropertiesHandler (intermediary class_3806) and its WorldGenProperties record.
package net.minecraft;

import com.google.gson.JsonObject;

public class class_3806 {
    /** Mojang DedicatedServerProperties$WorldDimensionData: generator-settings and level-type from server.properties. */
    public record class_7044(JsonObject comp_459, String comp_460) {
        /** Mojang create(RegistryAccess): the dimensions of the chosen world preset; the server stand-in of a later issue builds them. */
        public class_7723 method_41242(class_5455 registries) {
            return null;
        }
    }
}
