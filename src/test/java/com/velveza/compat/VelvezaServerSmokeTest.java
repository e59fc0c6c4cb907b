/*
 * Starts a server with the smoke-check property set and a query waiting on the console. It passes
 * when the server exits with 0, logs the smoke pass and a normal stop, and never replies to the
 * query.
 */
package com.velveza.compat;

import com.velveza.ServerRun;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class VelvezaServerSmokeTest {
    @Test
    void smokeCheckPassesAndStopsTheServer(@TempDir Path folder) throws Exception {
        // The properties text fixes the seed and sets a zero spawn-chunk radius, so little is
        // generated.
        ServerRun run = ServerRun.run(folder, "level-seed=12345\nspawn-chunk-radius=0\n", "velveza query\n", null,
                List.of("-Dvelveza.serverSmoke=true"));
        assertEquals(0, run.exitCode(), run.log());
        assertTrue(run.log().contains("Velveza server smoke passed; stopping cleanly"), run.log());
        assertTrue(run.log().contains("Server stopped"), run.log());
        assertFalse(run.replies().contains("Velveza x="), "it stops before the console is read");
    }
}
