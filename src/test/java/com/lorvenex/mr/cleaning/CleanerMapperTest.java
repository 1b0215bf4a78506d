/*
 * Runs the cleaning mapper as a map-only Hadoop job over a small temporary CSV file, configured
 * with the morphline file example/clean.conf and the morphline id clean. It then checks the exact
 * lines written, so it fixes which input lines survive and how their fields are laid out.
 */
package com.lorvenex.mr.cleaning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.NullWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CleanerMapperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void skipsTheLineTheMorphlineFailsOnAndWritesTheRest() throws Exception {
        // The second line has an empty last field, and the third has spaces around its name, so
        // both the dropped-line case and the trimmed-value case are exercised.
        File input = folder.newFile("people.csv");
        Files.write(input.toPath(), "1,Ann,Paris\n2,Bob,\n3, Cy ,Rome\n".getBytes(StandardCharsets.UTF_8));
        // The output folder is only named here and not created, because the job refuses an output
        // path that already exists.
        File output = new File(folder.getRoot(), "out");

        Configuration conf = new Configuration();
        conf.set(CleanerMapper.MORPHLINE_FILE, "example/clean.conf");
        conf.set(CleanerMapper.MORPHLINE_ID, "clean");
        Job job = Job.getInstance(conf, "Cleaning");
        job.setMapperClass(CleanerMapper.class);
        // With no reducers the mapper's output goes straight to part-m-00000, the file the
        // assertion reads.
        job.setNumReduceTasks(0);
        job.setOutputKeyClass(Text.class);
        job.setOutputValueClass(NullWritable.class);
        FileInputFormat.addInputPath(job, new Path(input.getPath()));
        FileOutputFormat.setOutputPath(job, new Path(output.getPath()));

        assertTrue(job.waitForCompletion(false));
        // The values come in the order in which the morphline Record holds its fields.
        assertEquals(Arrays.asList("Paris;Ann;1", "Rome;Cy;3"),
                Files.readAllLines(new File(output, "part-m-00000").toPath()));
    }

}
