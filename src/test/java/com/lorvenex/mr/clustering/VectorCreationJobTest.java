/*
 * Runs the vector job on small text inputs and reads back the SequenceFile it writes, checking the
 * keys, vector names and chosen values. A second test checks that the job refuses an output folder
 * that already exists.
 */
package com.lorvenex.mr.clustering;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.SequenceFile;
import org.apache.hadoop.mapred.FileAlreadyExistsException;
import org.apache.mahout.math.NamedVector;
import org.apache.mahout.math.VectorWritable;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VectorCreationJobTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes the given text to a fresh temporary file and returns its path, so each call gets its
	 * own input.
	 */
	private String input(String lines) throws Exception {
		File input = folder.newFile();
		Files.write(input.toPath(), lines.getBytes(StandardCharsets.UTF_8));
		return input.getPath();
	}

	@Test
	public void writesOneNamedVectorPerLineWithZeroForABadOrMissingValue() throws Exception {
		// The folder is not created, so the output path does not exist yet.
		String output = new File(folder.getRoot(), "out").getPath();
		// The feature indexes 1,3 pick the second and fourth comma-separated fields of each line.
		assertTrue(VectorCreationJob.createVectors(new Configuration(), "1,3",
				input("1.5,2,x,4\n0.5,1,y,oops\n3,7,z,9\n4,5\n\n"), output));

		List<String> read = new ArrayList<String>();
		LongWritable key = new LongWritable();
		VectorWritable value = new VectorWritable();
		try (SequenceFile.Reader reader = new SequenceFile.Reader(new Configuration(),
				SequenceFile.Reader.file(new Path(output, "part-r-00000")))) {
			// Each key is the byte offset of its line. For example, "1.5,2,x,4\n" is 10 bytes, so
			// the second line starts at 10, the third at 23, "4,5" at 31 and the empty last line
			// at 35.
			while (reader.next(key, value)) {
				NamedVector vector = (NamedVector) value.get();
				assertEquals(key.toString(), vector.getName());
				read.add(key + ":" + vector.get(0) + "," + vector.get(1));
			}
		}
		// "oops" and the missing fourth field of "4,5" both become 0.0, and the empty line gives
		// 0.0,0.0.
		assertArrayEquals(new String[] { "0:2.0,4.0", "10:1.0,0.0", "23:7.0,9.0", "31:5.0,0.0", "35:0.0,0.0" }, read.toArray());
	}

	@Test
	public void throwsOnAnExistingOutput() throws Exception {
		try {
			// The temporary root already exists, since it holds the input file, so the call must
			// throw rather than return.
			VectorCreationJob.createVectors(new Configuration(), "0", input("1,2\n"), folder.getRoot().getPath());
			fail("an existing output folder must be refused");
		} catch (FileAlreadyExistsException e) {
			// expected
		}
	}

}
