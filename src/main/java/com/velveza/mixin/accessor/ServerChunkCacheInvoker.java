/*
 * Calls getChunkFutureMainThread on class_3215 under the name velveza$scheduleChunk, passing chunk
 * coordinates, a class_2806 status and the requireChunk flag, and returns that method's future as
 * is.
 */
package com.velveza.mixin.accessor;

import java.util.concurrent.CompletableFuture;

import net.minecraft.class_2791;
import net.minecraft.class_2806;
import net.minecraft.class_3215;
import net.minecraft.class_9259;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_3215.class)
public interface ServerChunkCacheInvoker {
    @Invoker("getChunkFutureMainThread")
    CompletableFuture<class_9259<class_2791>> velveza$scheduleChunk(
            int chunkX, int chunkZ, class_2806 status, boolean requireChunk
    );
}
