package com.velveza;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** One run of the server program in a folder, as a subprocess: console lines in, then the input ends (the server finishes its pending work and stops). */
public record ServerRun(String replies, String log, int exitCode) {
    /**
     * Writes server.properties and the files given as relative path, content pairs, then runs. A
     * non-null mainEntrypoint puts a test mod with that main entrypoint on the class path.
     */
    public static ServerRun run(Path folder, String properties, String console, String mainEntrypoint, List<String> jvmOptions,
            String... files) throws Exception {
        Files.writeString(folder.resolve("server.properties"), properties);
        for (int i = 0; i < files.length; i += 2) {
            Files.createDirectories(folder.resolve(files[i]).getParent());
            Files.writeString(folder.resolve(files[i]), files[i + 1]);
        }
        String classPath = System.getProperty("java.class.path");
        if (mainEntrypoint != null) {
            Path mod = Files.createDirectories(folder.resolve("test-mod"));
            Files.writeString(mod.resolve("fabric.mod.json"), "{\"schemaVersion\": 1, \"id\": \"velveza_test_mod\", \"version\": \"1\","
                    + " \"entrypoints\": {\"main\": [\"" + mainEntrypoint + "\"]}}");
            classPath += File.pathSeparator + mod;
        }
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        command.addAll(jvmOptions);
        command.addAll(List.of("-cp", classPath, "net.fabricmc.loader.impl.launch.knot.KnotServer"));
        Process server = new ProcessBuilder(command).directory(folder.toFile())
                .redirectOutput(folder.resolve("stdout.txt").toFile()).redirectError(folder.resolve("log.txt").toFile()).start();
        try {
            server.getOutputStream().write(console.getBytes(StandardCharsets.UTF_8));
            server.getOutputStream().close();
            if (!server.waitFor(10, TimeUnit.MINUTES)) throw new AssertionError("the server did not stop");
        } finally {
            server.destroyForcibly();
        }
        return new ServerRun(Files.readString(folder.resolve("stdout.txt")), Files.readString(folder.resolve("log.txt")), server.exitValue());
    }
}
