package com.velveza;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.*;

/** Starts the server program through the loader in a fresh folder, as a separate process. */
class ServerProgramTest {
    private static final Pattern SPAWN = Pattern.compile("Velveza world spawn set to \\[(-?\\d+), (-?\\d+), (-?\\d+)]");
    private static final Pattern QUERY = Pattern.compile("Velveza x=(-?\\d+) z=(-?\\d+) y=(-?\\d+) terrain=(\\S+) .*");

    @TempDir
    Path folder;

    @Test
    @Timeout(value = 5, unit = TimeUnit.MINUTES)
    void generatesAVelvezaWorldAndAnswersTheConsole() throws Exception {
        Files.writeString(folder.resolve("server.properties"), "level-seed=12345\nspawn-chunk-radius=1\n");
        Path stdout = folder.resolve("stdout.txt");
        Path stderr = folder.resolve("stderr.txt");
        Process server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "net.fabricmc.loader.impl.launch.knot.KnotServer")
                .directory(folder.toFile())
                .redirectOutput(stdout.toFile())
                .redirectError(stderr.toFile())
                .start();
        try {
            try (OutputStream console = server.getOutputStream()) {
                console.write("velveza query\nstop\n".getBytes(StandardCharsets.UTF_8));
            }
            assertTrue(server.waitFor(4, TimeUnit.MINUTES), "the server did not stop");
        } finally {
            server.destroyForcibly();
        }
        String replies = Files.readString(stdout);
        String log = Files.readString(stderr);
        assertEquals(0, server.exitValue(), log);

        assertTrue(log.contains("Dedicated server selected Velveza preset 'velveza:default'"), log);
        assertTrue(log.contains("with com.velveza.worldgen.VelvezaChunkGenerator"), log);
        assertTrue(log.contains("Preparing spawn area: 100% (9/9)"), log);
        assertTrue(log.contains("Done ("), log);
        assertTrue(log.contains("Stopping server"), log);

        Matcher spawn = SPAWN.matcher(log);
        assertTrue(spawn.find(), "Velveza did not place the spawn:\n" + log);
        Matcher query = replies.lines().map(QUERY::matcher).filter(Matcher::matches).findFirst()
                .orElseThrow(() -> new AssertionError("no reply to velveza query:\n" + replies));
        // The console stands at the spawn, so the query samples the spawn column: land above sea level.
        assertEquals(spawn.group(1), query.group(1));
        assertEquals(spawn.group(3), query.group(2));
        assertTrue(Integer.parseInt(spawn.group(2)) > Integer.parseInt(query.group(3)), log);
        assertTrue(Integer.parseInt(query.group(3)) >= 63, replies);
        assertFalse(query.group(4).contains("ocean") || query.group(4).contains("river"), replies);
        assertTrue(replies.contains("Stopping the server"), replies);
    }
}
