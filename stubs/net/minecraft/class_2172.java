// Stand-in for Minecraft's CommandSource (intermediary class_2172): the members the mod calls.
package net.minecraft;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public interface class_2172 {
    boolean method_9259(int level);

    static CompletableFuture<Suggestions> method_9253(String[] candidates, SuggestionsBuilder builder) {
        return method_9265(Arrays.asList(candidates), builder);
    }

    /** Suggests each candidate that starts with the typed text, or whose part after an '_' does. */
    static CompletableFuture<Suggestions> method_9265(Iterable<String> candidates, SuggestionsBuilder builder) {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String candidate : candidates) {
            String lower = candidate.toLowerCase(Locale.ROOT);
            int i = 0;
            while (i >= 0 && !lower.startsWith(remaining, i)) {
                i = lower.indexOf('_', i);
                if (i >= 0) {
                    i++;
                }
            }
            if (i >= 0) {
                builder.suggest(candidate);
            }
        }
        return builder.buildFuture();
    }
}
