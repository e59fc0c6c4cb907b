/*
 * Takes over the biome search worker's doWork and runs the search as one asynchronous task from
 * VelvezaCompassSearchService.findBiome, polled once per doWork call. The first call starts the
 * task. Later calls copy any newer Progress into samples, x and z and report a radius through the
 * item's setSearchRadius, and the call that finds the task done writes the Result back and calls
 * succeed or fail. If the task throws, the worker is reset to its start and velveza$fallback makes
 * every later doWork run the worker's own search. stop copies the last progress and cancels the
 * task.
 */
package com.velveza.mixin.compat;

import com.velveza.Velveza;
import com.velveza.compat.VelvezaCompassSearchService;
import com.velveza.worldgen.VelvezaBiomeLocator;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Redirects Nature's Compass' biome scan to Velveza's locator, falling back to
 * the original search path if the lookup fails.
 */
@Pseudo
@Mixin(targets = "com.chaosthedude.naturescompass.util.BiomeSearchWorker", remap = false)
abstract class NaturesCompassBiomeSearchMixin {
    @Shadow @Final private int sampleSpace;
    @Shadow @Final private int maxSamples;
    @Shadow @Final private int maxRadius;
    @Shadow private class_3218 level;
    @Shadow private class_2960 biomeKey;
    @Shadow private class_2338 startPos;
    @Shadow private int samples;
    @Shadow private class_1657 player;
    @Shadow private class_1799 stack;
    @Shadow private int x;
    @Shadow private int z;
    @Shadow private int[] yValues;
    @Shadow private boolean finished;
    @Shadow private List<class_2338> prevPos;
    @Shadow private void succeed() {}
    @Shadow private void fail() {}

    /**
     * Null until the first handled doWork starts the task; set back to null when the task fails
     * and fallback takes over.
     */
    @Unique private Future<VelvezaBiomeLocator.Result> velveza$search;
    @Unique private boolean velveza$fallback;
    /**
     * Last radius passed to setSearchRadius; -1 means none yet, so even a radius of 0 counts as
     * new.
     */
    @Unique private int velveza$publishedRadius = -1;
    /**
     * Written by the search's progress callback, possibly from another thread, so it is volatile;
     * it is read only through velveza$applyProgress.
     */
    @Unique private volatile VelvezaBiomeLocator.Progress velveza$progress;
    /**
     * Last Progress copied into the worker, so an unchanged snapshot is not applied twice.
     */
    @Unique private VelvezaBiomeLocator.Progress velveza$appliedProgress;

    /**
     * Caches setSearchRadius lookups per item class; an empty Optional records that the class
     * lacks the method, so the reflective lookup runs once per class.
     */
    @Unique private static final ConcurrentHashMap<Class<?>, Optional<Method>> velveza$radiusMethods =
            new ConcurrentHashMap<>();
    /**
     * Keeps the warning about a failed reflective call to at most one log entry across all
     * workers.
     */
    @Unique private static final AtomicBoolean velveza$radiusWarning = new AtomicBoolean();

    @Inject(method = "doWork", at = @At("HEAD"), cancellable = true, require = 0)
    private void velveza$runBulkBiomeSearch(CallbackInfoReturnable<Boolean> callback) {
        // With fallback set, or a level the service does not support, the worker's own doWork
        // runs.
        if (velveza$fallback || !VelvezaCompassSearchService.supports(level)) {
            return;
        }

        // A finished worker, or a player that is null or for which method_31481 returns true,
        // cancels the service's task and ends the worker.
        if (finished || player == null || player.method_31481()) {
            VelvezaCompassSearchService.cancel(this);
            finished = true;
            callback.setReturnValue(false);
            return;
        }

        // The first call only starts the task and returns false; findBiome gets the worker's own
        // prevPos list and sampling limits, and the callback stores each Progress for later doWork
        // calls to apply.
        if (velveza$search == null) {
            velveza$search = VelvezaCompassSearchService.findBiome(
                    this,
                    level,
                    startPos,
                    biomeKey,
                    yValues,
                    sampleSpace,
                    maxSamples,
                    maxRadius,
                    prevPos,
                    progress -> velveza$progress = progress
            );
            callback.setReturnValue(false);
            return;
        }

        if (!velveza$search.isDone()) {
            velveza$applyProgress();
            callback.setReturnValue(false);
            return;
        }

        try {
            // The last progress is applied first so its radius is published; the result's samples
            // and last x and z then overwrite the worker's values.
            velveza$applyProgress();
            VelvezaBiomeLocator.Result result = velveza$search.get();
            samples = result.samples();
            x = result.lastX();
            z = result.lastZ();
            // On success x and z become the found position, which is appended to prevPos before
            // succeed runs.
            if (result.found()) {
                class_2338 found = result.position();
                x = found.method_10263();
                z = found.method_10260();
                prevPos.add(found);
                succeed();
            } else {
                fail();
            }
            callback.setReturnValue(false);
        } catch (CancellationException cancelled) {
            finished = true;
            callback.setReturnValue(false);
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
            finished = true;
            callback.setReturnValue(false);
        } catch (ExecutionException error) {
            Velveza.LOGGER.error(
                    "Fast Nature's Compass lookup failed; restoring its original search path",
                    error.getCause()
            );
            // After a failure, x and z equal startPos, so the forced publish sends radius 0,
            // passing the under-500 check unless 0 was already published.
            velveza$progress = null;
            velveza$appliedProgress = null;
            samples = 0;
            x = startPos.method_10263();
            z = startPos.method_10260();
            velveza$publishSearchRadius(true);
            velveza$fallback = true;
            velveza$search = null;
            callback.setReturnValue(false);
        }
    }

    @Unique
    private void velveza$applyProgress() {
        VelvezaBiomeLocator.Progress progress = velveza$progress;
        if (progress == null || progress.equals(velveza$appliedProgress)) {
            return;
        }
        velveza$appliedProgress = progress;
        samples = progress.samples();
        x = progress.lastX();
        z = progress.lastZ();
        velveza$publishSearchRadius(false);
    }

    @Unique
    private void velveza$publishSearchRadius(boolean force) {
        // Straight-line distance from startPos, rounded down to a multiple of 500, computed in
        // long and double so large coordinates do not overflow: dx 1200 and dz 500 give
        // sqrt(1690000) = 1300, then 1000.
        long deltaX = (long) x - startPos.method_10263();
        long deltaZ = (long) z - startPos.method_10260();
        int radius = (int) Math.sqrt((double) deltaX * deltaX + (double) deltaZ * deltaZ);
        radius = radius / 500 * 500;
        // Unforced calls publish nothing below 500 and never repeat the last published value; a
        // null or empty stack, or no player, also skips publishing.
        if ((!force && radius < 500) || radius == velveza$publishedRadius || stack == null
                || stack.method_7960() || player == null) {
            return;
        }

        // The method is looked up by name on the stack's item class, so any item type with a
        // public setSearchRadius(class_1799, int, class_1657) receives the radius.
        Optional<Method> radiusMethod = velveza$radiusMethods.computeIfAbsent(
                stack.method_7909().getClass(),
                type -> {
                    try {
                        return Optional.of(type.getMethod(
                                "setSearchRadius",
                                class_1799.class,
                                int.class,
                                class_1657.class
                        ));
                    } catch (NoSuchMethodException ignored) {
                        return Optional.empty();
                    }
                }
        );
        if (radiusMethod.isEmpty()) {
            return;
        }

        try {
            radiusMethod.get().invoke(stack.method_7909(), stack, radius, player);
            // Recorded only after a successful call, so a radius whose call failed is tried again
            // later.
            velveza$publishedRadius = radius;
        } catch (ReflectiveOperationException | RuntimeException error) {
            if (velveza$radiusWarning.compareAndSet(false, true)) {
                Velveza.LOGGER.warn("Could not publish Velveza biome-search progress to Nature's Compass", error);
            }
        }
    }

    /**
     * Runs before stop's own body: the latest progress is copied into the worker, then the
     * service's task for it is cancelled.
     */
    @Inject(method = "stop", at = @At("HEAD"), require = 0)
    private void velveza$cancelSearch(CallbackInfo callback) {
        velveza$applyProgress();
        VelvezaCompassSearchService.cancel(this);
    }
}
