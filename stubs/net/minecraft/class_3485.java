// Stand-in for Minecraft's StructureTemplateManager (intermediary class_3485): finds and loads templates by id from data folders.
package net.minecraft;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Template id ns:path is the file {@code <data folder>/<ns>/structure/<path>.nbt} (gzipped or plain
 * NBT); the first data folder that has it wins. A loaded template is kept, so the same id always
 * gives the same object.
 */
public class class_3485 {
    private static final Logger LOGGER = LoggerFactory.getLogger("StructureTemplateManager");
    private static final String FOLDER = "structure";
    private static final String EXTENSION = ".nbt";

    private final List<Path> dataFolders;
    private final Map<class_2960, Optional<class_3499>> templates = new ConcurrentHashMap<>();

    /** Each folder holds namespaces, as a pack's "data" folder does. */
    public class_3485(List<Path> dataFolders) {
        this.dataFolders = List.copyOf(dataFolders);
    }

    public Optional<class_3499> method_15094(class_2960 id) {
        return templates.computeIfAbsent(id, this::load);
    }

    /** Every template id found in the data folders, each once. */
    public Stream<class_2960> method_44226() {
        Set<class_2960> ids = new LinkedHashSet<>();
        for (Path folder : dataFolders) {
            if (!Files.isDirectory(folder)) {
                continue;
            }
            try (Stream<Path> namespaces = Files.list(folder)) {
                for (Path namespace : namespaces.filter(Files::isDirectory).toList()) {
                    collect(namespace, ids);
                }
            } catch (IOException exception) {
                LOGGER.warn("Couldn't list structure templates in {}", folder, exception);
            }
        }
        return ids.stream();
    }

    private static void collect(Path namespace, Set<class_2960> ids) throws IOException {
        Path root = namespace.resolve(FOLDER);
        if (!Files.isDirectory(root)) {
            return;
        }
        String name = namespace.getFileName().toString().replace("/", "");
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(Files::isRegularFile).toList()) {
                String path = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/");
                if (path.endsWith(EXTENSION)) {
                    class_2960 id = class_2960.method_43902(name, path.substring(0, path.length() - EXTENSION.length()));
                    if (id != null) {
                        ids.add(id);
                    }
                }
            }
        }
    }

    private Optional<class_3499> load(class_2960 id) {
        for (Path folder : dataFolders) {
            // Templates are looked up only in these folders; Minecraft's StructureTemplateManager
            // also searches the world's generated folder and the loaded data packs' resources.
            Path file = folder.resolve(id.method_12836()).resolve(FOLDER).resolve(id.method_12832() + EXTENSION);
            if (!Files.isRegularFile(file)) {
                continue;
            }
            try {
                return Optional.of(template(readNbt(file)));
            } catch (IOException | RuntimeException exception) {
                LOGGER.error("Couldn't load structure {} from {}", id, file, exception);
                return Optional.empty();
            }
        }
        return Optional.empty();
    }

    /** Reads size, the first palette and the blocks, with the text entries of their block-entity data; entities are not kept. */
    private static class_3499 template(Map<String, Object> root) {
        // Minecraft's StructureTemplate keeps every palette, the whole block-entity compound of
        // each block and the entities, and first upgrades the data by its recorded data version;
        // this stub does none of that.
        List<?> size = list(root.get("size"));
        if (size.size() != 3) {
            throw new IllegalArgumentException("Template size needs three values");
        }
        // With several palettes the first is used.
        List<?> palettes = list(root.get("palettes"));
        List<?> paletteEntries = root.containsKey("palettes")
                ? (palettes.isEmpty() ? List.of() : list(palettes.get(0)))
                : list(root.get("palette"));
        List<class_2487> palette = new ArrayList<>();
        for (Object entry : paletteEntries) {
            palette.add(blockState(compound(entry)));
        }
        List<?> blocks = list(root.get("blocks"));
        List<class_2338> positions = new ArrayList<>();
        int[] states = new int[blocks.size()];
        List<class_2487> blockData = new ArrayList<>();
        for (Object block : blocks) {
            Map<String, Object> entry = compound(block);
            class_2487 data = new class_2487();
            compound(entry.get("nbt")).forEach((key, value) -> {
                if (value instanceof String text) data.method_10582(key, text);
            });
            blockData.add(data);
            List<?> pos = list(entry.get("pos"));
            if (pos.size() != 3) {
                throw new IllegalArgumentException("Template block position needs three values");
            }
            states[positions.size()] = ((Number) entry.get("state")).intValue();
            positions.add(new class_2338(((Number) pos.get(0)).intValue(), ((Number) pos.get(1)).intValue(),
                    ((Number) pos.get(2)).intValue()));
        }
        return new class_3499(((Number) size.get(0)).intValue(), ((Number) size.get(1)).intValue(),
                ((Number) size.get(2)).intValue(), palette, positions, states, blockData);
    }

    private static class_2487 blockState(Map<String, Object> entry) {
        class_2487 state = new class_2487();
        state.method_10582("Name", (String) entry.get("Name"));
        if (entry.get("Properties") instanceof Map<?, ?> properties) {
            class_2487 values = new class_2487();
            properties.forEach((key, value) -> values.method_10582((String) key, String.valueOf(value)));
            state.method_10566("Properties", values);
        }
        return state;
    }

    private static List<?> list(Object value) {
        return value instanceof List<?> list ? list : List.of();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> compound(Object value) {
        return value instanceof Map<?, ?> map ? (Map<String, Object>) map : Map.of();
    }

    /** Reads binary NBT into maps, lists, boxed numbers, strings and arrays. */
    private static Map<String, Object> readNbt(Path file) throws IOException {
        try (InputStream raw = new BufferedInputStream(Files.newInputStream(file))) {
            raw.mark(2);
            boolean gzip = raw.read() == 0x1f && raw.read() == 0x8b;
            raw.reset();
            // Unlike this stub, which also takes plain NBT, Minecraft reads template files as
            // gzip-compressed NBT only.
            DataInputStream input = new DataInputStream(gzip ? new GZIPInputStream(raw) : raw);
            if (input.readByte() != 10) {
                throw new IOException("Root tag must be a compound");
            }
            input.readUTF();
            return readCompound(input);
        }
    }

    private static Map<String, Object> readCompound(DataInputStream input) throws IOException {
        Map<String, Object> compound = new LinkedHashMap<>();
        // This reader applies no size or nesting limit, unlike Minecraft's NBT reader, which
        // tracks both while reading.
        for (byte type = input.readByte(); type != 0; type = input.readByte()) {
            String name = input.readUTF();
            compound.put(name, readPayload(input, type));
        }
        return compound;
    }

    private static Object readPayload(DataInputStream input, byte type) throws IOException {
        return switch (type) {
            case 1 -> input.readByte();
            case 2 -> input.readShort();
            case 3 -> input.readInt();
            case 4 -> input.readLong();
            case 5 -> input.readFloat();
            case 6 -> input.readDouble();
            case 7 -> {
                byte[] bytes = new byte[input.readInt()];
                input.readFully(bytes);
                yield bytes;
            }
            case 8 -> input.readUTF();
            case 9 -> {
                byte elementType = input.readByte();
                int length = input.readInt();
                List<Object> list = new ArrayList<>(Math.max(0, length));
                for (int index = 0; index < length; index++) {
                    list.add(readPayload(input, elementType));
                }
                yield list;
            }
            case 10 -> readCompound(input);
            case 11 -> {
                int[] ints = new int[input.readInt()];
                for (int index = 0; index < ints.length; index++) {
                    ints[index] = input.readInt();
                }
                yield ints;
            }
            case 12 -> {
                long[] longs = new long[input.readInt()];
                for (int index = 0; index < longs.length; index++) {
                    longs[index] = input.readLong();
                }
                yield longs;
            }
            default -> throw new IOException("Unknown NBT tag type " + type);
        };
    }
}
