/*
 * Registers VelvezaCommands into a fresh Brigadier dispatcher once in a static initializer, then
 * parses command strings against sources of a chosen permission level without running them. A
 * command counts as complete only when parsing reports no error, reads all input and ends on a
 * node that has a command. So a permission requirement that fails, an argument out of range, or a
 * branch with nothing to run all give false.
 */
package com.velveza.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.suggestion.Suggestion;
import net.minecraft.class_2168;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class VelvezaCommandsTest {
    private static final CommandDispatcher<class_2168> DISPATCHER = new CommandDispatcher<>();

    static {
        VelvezaCommands.register(DISPATCHER);
    }

    private static class_2168 source(int permission) {
        // Output is discarded, and every argument except the permission level is null; only the
        // permission level affects parsing here.
        return new class_2168(message -> { }, null, null, permission, null);
    }

    private static boolean complete(String command, int permission) {
        ParseResults<class_2168> parse = DISPATCHER.parse(command, source(permission));
        // canRead() false means no text was left over; the getCommand check makes "velveza
        // preset", which stops on a branch with no command, fail.
        return parse.getError() == null && !parse.getReader().canRead()
                && parse.getContext().build(command).getCommand() != null;
    }

    @Test
    void everySubcommandParsesWithItsPermission() {
        for (String command : List.of("velveza query", "velveza data", "velveza preset list", "velveza preset show lite",
                "velveza debug", "velveza locate mountains", "velveza locate river 8000")) {
            assertTrue(complete(command, 0), command);
        }
        for (String command : List.of("velveza benchmark", "velveza benchmark 5000", "velveza verify", "velveza debug reset")) {
            assertTrue(complete(command, 2), command);
            assertFalse(complete(command, 0), command + " needs permission level 2");
        }
        assertFalse(complete("velveza benchmark 50", 2), "samples below 100 are rejected");
        assertFalse(complete("velveza locate volcano 10", 0), "a radius below 64 is rejected");
        assertFalse(complete("velveza preset", 0));
    }

    @Test
    void locateSuggestsTerrainNames() {
        List<String> suggestions = DISPATCHER.getCompletionSuggestions(DISPATCHER.parse("velveza locate mo", source(0)))
                .join().getList().stream().map(Suggestion::getText).toList();
        // Sorted, because the test checks which names are suggested, not their order.
        assertEquals(List.of("mountain_chain", "mountains"), suggestions.stream().sorted().toList());
    }
}
