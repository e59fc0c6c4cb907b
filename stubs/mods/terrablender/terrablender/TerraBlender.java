// Stand-in for TerraBlender's initializer: sets up its regions for every noise-generated dimension at server start.
package terrablender;

import dev.architectury.event.events.common.LifecycleEvent;

import java.util.Map;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_5321;
import net.minecraft.class_5363;
import net.minecraft.class_7924;
import terrablender.util.LevelUtils;

public final class TerraBlender implements ModInitializer {
    @Override
    public void onInitialize() {
        LifecycleEvent.SERVER_BEFORE_START.register(server -> {
            for (Map.Entry<class_5321<class_5363>, class_5363> stem
                    : server.method_30611().method_30530(class_7924.field_41224).method_29722()) {
                LevelUtils.initializeBiomes(server.method_30611(), stem.getValue().comp_1012(), stem.getKey(),
                        stem.getValue().comp_1013(), server.method_27728().method_28057().method_28028());
            }
        });
    }
}
