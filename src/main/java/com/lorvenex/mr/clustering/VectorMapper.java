/*
 * Converts each comma-separated line into a sparse vector holding only the columns listed in the
 * clustering.selected.features setting, named and keyed by the input key. Setup parses the index
 * list once per task, and map then builds one vector per line.
 */
package com.lorvenex.mr.clustering;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Mapper;
import org.apache.mahout.math.NamedVector;
import org.apache.mahout.math.SequentialAccessSparseVector;
import org.apache.mahout.math.VectorWritable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VectorMapper extends Mapper<LongWritable, Text, LongWritable, VectorWritable> {
	private static final Logger logger = LoggerFactory.getLogger(VectorMapper.class);
	
	private Pattern splitter;
	private VectorWritable vectorWritable;
	/**
	 * Filled in setup; its order fixes vector positions, so indexes "0,2" put column 0 at position
	 * 0 and column 2 at position 1. Entries are not trimmed, so an entry like " 2" fails setup.
	 */
	private List<Integer> selectedFeatures = new ArrayList<Integer>();

	@Override
	protected void map(final LongWritable key, final Text value, final Context context)
			throws IOException, InterruptedException {

		// A selected index beyond a line's columns is treated like an unparseable value.
		String[] columns = splitter.split(value.toString());
		//initialize a write vector
		NamedVector vector = new NamedVector(new SequentialAccessSparseVector(selectedFeatures.size()), key.toString());
		int vectorIndex = 0;
		for (Integer selectedIndex : selectedFeatures) {
			// An invalid value leaves 0 at its position and adds one to the counter per bad value;
			// for line "1.5,a,3" with indexes 0,1,2 the vector is 1.5, 0, 3 and the counter grows
			// by one.
			double featureValue = 0;
			String featureValStr = "";
			try {
				featureValStr = columns[selectedIndex];
				featureValue = Double.parseDouble(featureValStr);
			} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
				logger.warn("The value {} of feature {} of line {} is invalid!", new Object[] {featureValStr, selectedIndex, key});
				context.getCounter("Map", "LinesWithErrors").increment(1);
			}
			vector.set(vectorIndex, featureValue);
			vectorIndex++;
		}
		vectorWritable.set(vector);
		context.write(key, vectorWritable);
	}

	@Override
	protected void setup(Context context) throws IOException,
			InterruptedException {
		super.setup(context);
		splitter = Pattern.compile(",");
		vectorWritable = new VectorWritable();
		Collection<String> featuresIndexes = context.getConfiguration().getStringCollection("clustering.selected.features");
		for (String featureIndex : featuresIndexes) {
			selectedFeatures.add(Integer.valueOf(featureIndex));
		}
	}

}
