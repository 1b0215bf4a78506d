/*
 * Runs each input text line through a Kite morphline compiled once per task in setup, whose last
 * step, a CsvRecordWriter, writes the cleaned fields as a semicolon-joined output line. Map fills
 * one reused Record with the line as its attachment body, hands it to the morphline, then clears
 * the body, so setup must run before any map call.
 */
package com.lorvenex.mr.cleaning;

import com.lorvenex.mr.cleaning.command.CsvRecordWriter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import org.apache.hadoop.io.NullWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Mapper;
import org.kitesdk.morphline.api.Command;
import org.kitesdk.morphline.api.MorphlineContext;
import org.kitesdk.morphline.api.Record;
import org.kitesdk.morphline.base.Fields;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CleanerMapper extends Mapper<Object, Text, Text, NullWritable> {

    private static final Logger LOGGER = LoggerFactory.getLogger(CleanerMapper.class);

    public static final String MORPHLINE_FILE = "morphlineFile";

    public static final String MORPHLINE_ID = "morphlineId";

    /**
     * Reused for every line; map removes the body after processing so the next line's body is not
     * added next to the previous one.
     */
    private final Record record = new Record();

    private Command morphline;

    @Override
    protected void setup(Context context) throws IOException, InterruptedException {
        // The morphline file path must be present in the job configuration; a missing value passes
        // null to the File constructor, which throws.
        File morphLineFile = new File(context.getConfiguration().get(MORPHLINE_FILE));
        String morphLineId = context.getConfiguration().get(MORPHLINE_ID);
        //Create the writer
        Command recordWriter = new CsvRecordWriter(context, ";");
        MorphlineContext morphlineContext = new MorphlineContext.Builder().build();
        //Prepare the morphline logic
        morphline = new org.kitesdk.morphline.base.Compiler().compile(morphLineFile, morphLineId, morphlineContext, recordWriter);
    }

    @Override
    protected void map(Object key, Text value, Context context) throws IOException, InterruptedException {
        record.put(Fields.ATTACHMENT_BODY, new ByteArrayInputStream(value.toString().getBytes()));
        if (!morphline.process(record)) {
            LOGGER.warn("Morphline failed to process the record: {}", record);
        }
        record.removeAll(Fields.ATTACHMENT_BODY);
    }

}
