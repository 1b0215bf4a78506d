/*
 * Builds and runs a map job that turns comma-separated text lines into Mahout vectors stored in a
 * sequence file, passing the chosen column indexes to VectorMapper through the job configuration.
 * createVectors blocks until the job ends and returns whether it succeeded.
 */
package com.lorvenex.mr.clustering;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;
import org.apache.hadoop.mapreduce.lib.output.SequenceFileOutputFormat;
import org.apache.mahout.math.VectorWritable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VectorCreationJob {

	private static final Logger logger = LoggerFactory.getLogger(VectorCreationJob.class);

	private VectorCreationJob() {
	}

	public static boolean createVectors(Configuration configuration,
			String featureIndexStrList, String inputStr, String outputStr) throws Exception {
		boolean success = false;
		try {
			logger.debug("Assembling vectorization job ...");

			// Must come before Job.getInstance, which copies the configuration; a list like
			// "0,2,5" is stored as one string that the mapper splits on commas.
			configuration.setStrings("clustering.selected.features", featureIndexStrList);

			Job job = Job.getInstance(configuration, "Vectorization for clustering");

			FileInputFormat.addInputPath(job, new Path(inputStr));
			FileOutputFormat.setOutputPath(job, new Path(outputStr));

			job.setJarByClass(VectorMapper.class);
			job.setOutputKeyClass(LongWritable.class);
			job.setOutputValueClass(VectorWritable.class);

			// No reducer class is set, so Hadoop's default reducer passes keys and vectors through
			// unchanged.
			job.setMapperClass(VectorMapper.class);

			job.setOutputFormatClass(SequenceFileOutputFormat.class);

			logger.debug("Job prepared for submission. Submitting ...");

			success = job.waitForCompletion(true);

		} catch (Exception e) {
			logger.error("Error during vectorization m/r job. Exception: {}", e);
			// Rethrown after logging, so false is returned only when the job itself reports
			// failure.
			throw e;
		}
		logger.debug("Job terminated. Success: {}", success);
		return success;
	}


}
