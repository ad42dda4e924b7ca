/*
 * Checks the text and LazyBinary cell writers and readers, both byte by byte and by round trip. It
 * also checks the bounds handling of ColumnType.getListElement and confirms that list cells from
 * writeArray decode in Hive's LazyBinaryColumnarSerDe. decode passes one cell as the only column
 * of a row through a freshly initialized serde and returns its JSON, so expected strings are keyed
 * by the column name c.
 */
package com.sina.hadoop.rcfile.utils;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Properties;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hive.serde2.SerDeException;
import org.apache.hadoop.hive.serde2.SerDeUtils;
import org.apache.hadoop.hive.serde2.columnar.BytesRefArrayWritable;
import org.apache.hadoop.hive.serde2.columnar.BytesRefWritable;
import org.apache.hadoop.hive.serde2.columnar.LazyBinaryColumnarSerDe;
import org.junit.Test;

public class RCFileUtilsTest {

	static byte[] bytes(BytesRefWritable cell) throws Exception {
		// Copies only the cell's window, starting at start for length bytes, since a cell may view
		// part of a larger backing array.
		return Arrays.copyOfRange(cell.getData(), cell.getStart(), cell.getStart() + cell.getLength());
	}

	/** Decodes the cell as Hive's LazyBinaryColumnarSerDe does for a column of the given type. */
	static String decode(BytesRefWritable cell, String type) throws SerDeException {
		Properties table = new Properties();
		table.setProperty("columns", "c");
		table.setProperty("columns.types", type);
		LazyBinaryColumnarSerDe serde = new LazyBinaryColumnarSerDe();
		serde.initialize(new Configuration(), table);
		BytesRefArrayWritable row = new BytesRefArrayWritable(1);
		row.set(0, cell);
		return SerDeUtils.getJSONString(serde.deserialize(row), serde.getObjectInspector());
	}

	@Test
	public void textCellsHoldTheValueTextAndReadBackFromTheirSlice() throws Exception {
		assertArrayEquals(new byte[] { '-', '7' }, bytes(ColumnarRCFileUtils.writeInt(-7)));
		assertEquals(Long.MIN_VALUE, ColumnarRCFileUtils.readLong(ColumnarRCFileUtils.writeLong(Long.MIN_VALUE)));
		assertEquals("héllo", ColumnarRCFileUtils.readString(ColumnarRCFileUtils.writeString("héllo")));
		// Offset 1 and length 2 of "9422" select "42", so the reads below pass only if the readers
		// honour start and length instead of reading the whole array.
		BytesRefWritable slice = new BytesRefWritable("9422".getBytes(), 1, 2);
		assertEquals(42, ColumnarRCFileUtils.readInt(slice));
		assertEquals(42L, ColumnarRCFileUtils.readLong(slice));
		assertEquals("42", ColumnarRCFileUtils.readString(slice));
	}

	@Test
	public void textReadOfANonNumberThrows() {
		assertThrows(NumberFormatException.class, () -> ColumnarRCFileUtils.readLong(ColumnarRCFileUtils.writeString("4x")));
		// The empty text is not a number, so readInt throws instead of returning zero.
		assertThrows(NumberFormatException.class, () -> ColumnarRCFileUtils.readInt(ColumnarRCFileUtils.writeString("")));
	}

	@Test
	public void lazyBinaryNumbersAreVariableLengthAndReadBack() throws Exception {
		// Pins the exact variable-length bytes for 300, so any change to the encoding fails here
		// before the round trips run.
		assertArrayEquals(new byte[] { (byte) 0x8e, 0x01, 0x2c }, bytes(LazyBinaryRCFileUtils.writeInt(300)));
		// The range ends and -1 exercise the longest encodings and the sign handling.
		for (int v : new int[] { Integer.MIN_VALUE, -1, 0, 300, Integer.MAX_VALUE }) {
			assertEquals(v, LazyBinaryRCFileUtils.readInt(LazyBinaryRCFileUtils.writeInt(v)));
		}
		for (long v : new long[] { Long.MIN_VALUE, -300, Long.MAX_VALUE }) {
			assertEquals(v, LazyBinaryRCFileUtils.readLong(LazyBinaryRCFileUtils.writeLong(v)));
		}
	}

	@Test
	public void lazyBinaryEmptyStringIsOneMarkerByte() throws Exception {
		BytesRefWritable empty = LazyBinaryRCFileUtils.writeString("");
		// An empty string is written as a single byte, not as an empty cell, and must still read
		// back as the empty string.
		assertArrayEquals(new byte[] { (byte) 0xBF }, bytes(empty));
		assertEquals("", LazyBinaryRCFileUtils.readString(empty));
		assertEquals("héllo", LazyBinaryRCFileUtils.readString(LazyBinaryRCFileUtils.writeString("héllo")));
	}

	@Test
	public void listElementOfListOrArrayOrNothing() {
		ColumnType type = new ColumnType();
		assertEquals("b", type.getListElement(Arrays.asList("a", "b"), 1));
		assertEquals("a", type.getListElement(new Object[] { "a" }, 0));
		assertNull(type.getListElement(null, 0));
		// Negative and too-large indexes yield null rather than an exception, as does a null
		// container.
		assertNull(type.getListElement(Arrays.asList("a"), -1));
		assertNull(type.getListElement(new Object[] { "a" }, 1));
	}

	@Test
	public void writeArrayGivesAListCellThatHiveReads() throws Exception {
		// The empty middle field of "a,,b" stays as an empty string element, so empty fields are
		// not dropped.
		assertEquals("{\"c\":[\"a\",\"\",\"b\"]}", decode(LazyBinaryRCFileUtils.writeArray("a,,b", ",", "STRING"), "array<string>"));
		// nine elements take two null bytes
		assertEquals("{\"c\":[1,300,-5,4,5,6,7,8,9]}",
				decode(LazyBinaryRCFileUtils.writeArray("1|300|-5|4|5|6|7|8|9", "\\|", "INT"), "array<int>"));
		// A space separator works as well, and the doubles decode to the same printed values.
		assertEquals("{\"c\":[0.1,-0.25]}", decode(LazyBinaryRCFileUtils.writeArray("0.1 -0.25", " ", "DOUBLE"), "array<double>"));
	}

	@Test
	public void writeArrayOfAnUnknownTypeThrows() {
		// The lower-case "bigint" is not accepted as an element type, and "UNKNOWN" is refused by
		// serialize's type check; both surface as SerDeException.
		assertThrows(SerDeException.class, () -> LazyBinaryRCFileUtils.writeArray("1", ",", "bigint"));
		assertThrows(SerDeException.class, () -> LazyBinaryRCFileUtils.writeArray("1", ",", "UNKNOWN"));
	}
}
