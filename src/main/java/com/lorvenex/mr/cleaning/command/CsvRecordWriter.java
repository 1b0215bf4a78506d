/*
 * Acts as the final morphline command, turning each record it receives into one line of its field
 * values joined by a separator and writing that line as the map output key.
 */
package com.lorvenex.mr.cleaning.command;

import java.util.Iterator;

import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.MapContext;
import org.kitesdk.morphline.api.Record;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CsvRecordWriter extends AbstractRecordWriter  {

    private static final Logger LOGGER = LoggerFactory.getLogger(CsvRecordWriter.class);

    private final Text line = new Text();

    private final String separator;

    public CsvRecordWriter(MapContext context, String separator) {
        super(context);
        this.separator = separator;
    }

    @Override
    public boolean process(Record record) {
        line.set(compose(record));
        try {
            context.write(line, null);
        } catch (Exception e) {
            LOGGER.warn("Cannot write record to context", e);
        }
        // Returns true even when the write fails, so the morphline treats the record as handled
        // and the failure shows only in the log.
        return true;
    }

    private String compose(Record record) {
        StringBuilder sb = new StringBuilder();
        String prefix = "";
        // Every value of every field is appended, so a multi-valued field adds each value; with
        // ";" values 1 and x give "1;x", and an empty record gives an empty line.
        for (Iterator<Object> iterator = record.getFields().values().iterator(); iterator.hasNext();) {
            sb.append(prefix).append(iterator.next());
            prefix = separator;
        }
        return sb.toString();
    }

}
