/*
 * Starts one server for all tests, with seed 12345, a spawn chunk radius of 1 and a 5 s watchdog.
 * The console lines "velveza query", "apiprobe" and "stop" are fed in, and the server exits when
 * its input ends. The tests only read the replies and log of that single run. The query's reply
 * and the probe's reply are parsed with the two patterns and compared group by group.
 */
package com.velveza.api;

import com.velveza.ServerRun;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.*;

/** The server with the ApiProbe add-on: listeners registered through VelvezaApi, a slow one, and a search left running at stop. */
class VelvezaApiServerTest {
    /**
     * Group 3 is the height the query reports; groups 4 and 5 are its terrain and climate.
     */
    private static final Pattern QUERY = Pattern.compile("Velveza x=(-?\\d+) z=(-?\\d+) y=(-?\\d+) terrain=(\\S+) climate=(\\S+) .*");
    /**
     * Groups, in order: seed, the height the terrain listener saw, terrain, climate, cancelled
     * feature count, log count.
     */
    private static final Pattern PROBE = Pattern.compile("apiprobe terrain seed=(-?\\d+) height=(-?\\d+) terrain=(\\S+) climate=(\\S+) cancelled=(\\d+) logs=(\\d+)");
    private static ServerRun run;

    @BeforeAll
    static void start(@TempDir Path folder) throws Exception {
        // The trailing strings are path and content pairs. Here a single config file sets the
        // watchdog to 5 s, below the probe's 5.1 s sleep.
        run = ServerRun.run(folder, "level-seed=12345\nspawn-chunk-radius=1\n", "velveza query\napiprobe\nstop\n",
                ApiProbe.class.getName(), List.of(), "config/velveza/common.json", "{\"watchdogSeconds\": 5}");
        assertEquals(0, run.exitCode(), run.log());
    }

    @Test
    void listenersSeeTheGeneratorsValuesAndTheirChangesTakeEffect() {
        Matcher query = QUERY.matcher(run.replies().lines().filter(QUERY.asPredicate()).findFirst().orElseThrow(() -> new AssertionError(run.replies())));
        Matcher probe = PROBE.matcher(run.replies().lines().filter(PROBE.asPredicate()).findFirst().orElseThrow(() -> new AssertionError(run.replies())));
        assertTrue(query.matches() && probe.matches());
        assertEquals("12345", probe.group(1));
        // The listener recorded the height before adding 7, so a probe height of 70 must come back
        // as y=77 in the query.
        assertEquals(Integer.parseInt(probe.group(2)) + 7, Integer.parseInt(query.group(3)), "the query shows the listener's height");
        assertEquals(query.group(4), probe.group(3));
        assertEquals(query.group(5), probe.group(4));
        // Every chunk's biome is the listener's; features were offered, all cancelled, so no template tree stands.
        assertEquals(9, run.log().lines().filter(line -> line.contains("Preparing spawn area") && line.endsWith("minecraft:forest")).count(), run.log());
        // At least one feature must have reached the listener; otherwise logs=0 below would prove
        // nothing.
        assertTrue(Integer.parseInt(probe.group(5)) > 0, run.replies());
        assertEquals("0", probe.group(6));
    }

    @Test
    void aStageSlowerThanTheConfiguredWatchdogIsReported() {
        // The pattern accepts 5000 to 5999 ms: the probe's 5100 ms sleep plus whatever the stage
        // itself took.
        assertTrue(Pattern.compile("Velveza watchdog: stage 'feature/\\S+' took 5\\d\\d\\d ms").matcher(run.log()).find(), run.log());
    }

    @Test
    void stoppingCancelsTheRunningSearch() {
        // The probe's search is still running when stop arrives, so exactly one task must be
        // reported as cancelled.
        assertTrue(run.log().contains("Cancelled 1 Velveza compass search task(s) before world save"), run.log());
    }
}
