// Stand-in for Minecraft's ThreadExecutor (intermediary class_1255): the executor type the mod names.
package net.minecraft;

import java.util.concurrent.Executor;

public abstract class class_1255<R extends Runnable> implements Executor {
    /** Runs the task on the calling thread; the server loop of a later issue may hand it over instead. */
    @Override
    public void execute(Runnable task) {
        task.run();
    }
}
