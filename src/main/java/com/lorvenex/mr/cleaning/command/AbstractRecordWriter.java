package com.lorvenex.mr.cleaning.command;

import org.apache.hadoop.mapreduce.MapContext;
import org.kitesdk.morphline.api.Command;
import org.kitesdk.morphline.api.Record;

/**
 * Convenience base class for morphline commands that write the records they receive to a {@link MapContext}.
 */
public abstract class AbstractRecordWriter implements Command {

    protected final MapContext context;

    public AbstractRecordWriter(MapContext context) {
        this.context = context;
    }

    /**
     * Notifications are ignored.
     */
    @Override
    public void notify(Record notification) {
    }

    /**
     * This is the last command in the chain, so it has no parent.
     */
    @Override
    public Command getParent() {
        return null;
    }

}
