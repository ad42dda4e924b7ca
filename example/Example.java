/*
 * Round-trips sample values through the text and LazyBinary cell writers, handing each writer's
 * cell straight to the matching reader and printing the result. It then builds a one-column row
 * from a LazyBinary list cell and has Hive's LazyBinaryColumnarSerDe decode that row to JSON.
 */
import java.util.Properties;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hive.serde2.SerDeUtils;
import org.apache.hadoop.hive.serde2.columnar.BytesRefArrayWritable;
import org.apache.hadoop.hive.serde2.columnar.LazyBinaryColumnarSerDe;

import com.sina.hadoop.rcfile.utils.ColumnarRCFileUtils;
import com.sina.hadoop.rcfile.utils.LazyBinaryRCFileUtils;

/** Writes a few RCFile cells in Hive's text and LazyBinary encodings and reads them back. */
public class Example {
	public static void main(String[] args) throws Exception {
		System.out.println("text string: " + ColumnarRCFileUtils.readString(ColumnarRCFileUtils.writeString("hello")));
		System.out.println("text int: " + ColumnarRCFileUtils.readInt(ColumnarRCFileUtils.writeInt(-7)));
		// 1L << 40 lies outside the int range, so this checks that the long path keeps all 64
		// bits.
		System.out.println("text long: " + ColumnarRCFileUtils.readLong(ColumnarRCFileUtils.writeLong(1L << 40)));
		System.out.println("binary int: " + LazyBinaryRCFileUtils.readInt(LazyBinaryRCFileUtils.writeInt(300)));
		System.out.println("binary long: " + LazyBinaryRCFileUtils.readLong(LazyBinaryRCFileUtils.writeLong(-1L << 40)));
		// The quotes make an empty result visible in the output.
		System.out.println("binary empty string: \"" + LazyBinaryRCFileUtils.readString(LazyBinaryRCFileUtils.writeString("")) + "\"");

		// The list cell, decoded by Hive's LazyBinaryColumnarSerDe as a column of type array<int>
		Properties table = new Properties();
		table.setProperty("columns", "tags");
		table.setProperty("columns.types", "array<int>");
		LazyBinaryColumnarSerDe serde = new LazyBinaryColumnarSerDe();
		// initialize takes the column names and types from the properties and must run before
		// deserialize.
		serde.initialize(new Configuration(), table);
		BytesRefArrayWritable row = new BytesRefArrayWritable(1);
		// The element type INT must agree with the array<int> declared above for the decoded
		// values to match the written ones.
		row.set(0, LazyBinaryRCFileUtils.writeArray("1|300|-5", "\\|", "INT"));
		System.out.println("binary list row: " + SerDeUtils.getJSONString(serde.deserialize(row), serde.getObjectInspector()));
	}
}
