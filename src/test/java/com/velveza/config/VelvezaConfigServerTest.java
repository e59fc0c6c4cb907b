/*
 * Runs a server whose common.json picks the lite preset and turns the profiler off, then checks
 * that both settings took effect. The log must name the lite preset even though the properties
 * give no generator-settings. The debug command must report no timings although the one spawn
 * chunk was generated.
 */
package com.velveza.config;

import com.velveza.ServerRun;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** config/velveza/common.json read by the server program (watchdogSeconds and profileSampleLimit: VelvezaApiServerTest, VelvezaCommandsServerTest). */
class VelvezaConfigServerTest {
    @Test
    void defaultPresetAndProfilerSwitchTakeEffect(@TempDir Path folder) throws Exception {
        ServerRun run = ServerRun.run(folder, "level-seed=12345\nspawn-chunk-radius=0\n", "velveza debug\n", null, List.of(),
                "config/velveza/common.json", "{\"defaultPreset\": \"velveza:lite\", \"profilerEnabled\": false}");
        assertEquals(0, run.exitCode(), run.log());
        assertTrue(run.log().contains("Dedicated server selected Velveza preset 'velveza:lite'"), "generator-settings names none");
        assertTrue(run.log().contains("Preparing spawn area: 100% (1/1)"), run.log());
        assertEquals("No Velveza debug timings have been recorded yet.", run.replies().strip(), "a chunk was generated, but unprofiled");
    }
}
