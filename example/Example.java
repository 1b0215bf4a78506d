import com.lorvenex.mr.cleaning.CleanerMapper;
import com.lorvenex.mr.clustering.VectorCreationJob;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.NullWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;

/**
 * Runs both jobs in Hadoop's local mode.
 * Arguments: morphlineFile morphlineId cleanInput cleanOutput featureIndexes vectorInput vectorOutput
 */
public class Example {

    /**
     * Arguments are read by position; the vector input is its own argument, so it need not be the
     * cleaning output.
     */
    public static void main(String[] args) throws Exception {
        Configuration conf = new Configuration();
        conf.set(CleanerMapper.MORPHLINE_FILE, args[0]);
        conf.set(CleanerMapper.MORPHLINE_ID, args[1]);
        Job job = Job.getInstance(conf, "Cleaning");
        job.setJarByClass(CleanerMapper.class);
        job.setMapperClass(CleanerMapper.class);
        // Map-only: with a reduce phase the null values are refused and every line is lost.
        job.setNumReduceTasks(0);
        job.setOutputKeyClass(Text.class);
        job.setOutputValueClass(NullWritable.class);
        FileInputFormat.addInputPath(job, new Path(args[2]));
        FileOutputFormat.setOutputPath(job, new Path(args[3]));
        System.out.println("Cleaning job: " + job.waitForCompletion(true));

        // The vector job gets a fresh Configuration without the morphline settings, and it runs
        // whatever the cleaning job returned.
        System.out.println("Vector job: "
                + VectorCreationJob.createVectors(new Configuration(), args[4], args[5], args[6]));
    }
}
