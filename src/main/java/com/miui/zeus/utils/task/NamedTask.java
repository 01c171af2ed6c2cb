package com.miui.zeus.utils.task;

import com.miui.zeus.log.Logger;

/**
 * A named unit of background work; what execute() throws is logged, not passed on.
 */
public abstract class NamedTask implements Runnable {
    private final String tag;
    private final String name;

    public NamedTask(String tag, String name) {
        this.tag = tag;
        this.name = name;
    }

    protected abstract void execute() throws Exception;

    /**
     * Final, so subclasses put their work in execute() and cannot bypass the catch. Catching
     * Throwable also stops Errors at this point.
     */
    @Override
    public final void run() {
        try {
            execute();
        } catch (Throwable t) {
            Logger.error(tag, "task " + name + " failed", t);
        }
    }
}
