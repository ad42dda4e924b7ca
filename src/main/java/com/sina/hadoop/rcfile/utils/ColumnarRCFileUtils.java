/*
 * Converts between Java values and BytesRefWritable cells in a text form: numbers are stored as
 * their decimal strings and parsed back on read.
 */
package com.sina.hadoop.rcfile.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.hadoop.hive.serde2.columnar.BytesRefWritable;
import org.apache.hadoop.io.Text;

public class ColumnarRCFileUtils {
	
	/**
	 * Decodes the referenced byte slice as UTF-8 through Text; readLong and readInt build on it.
	 */
	public static String readString(BytesRefWritable v) throws IOException {
		Text txt = new Text();
		txt.set(v.getData(), v.getStart(), v.getLength());
		return txt.toString();
	}
	/**
	 * Throws NumberFormatException when the cell text is not a decimal long, for example an empty
	 * cell.
	 */
	public static long readLong(BytesRefWritable v) throws NumberFormatException, IOException {
		return Long.parseLong(readString(v));
	}
	public static int readInt(BytesRefWritable v)throws NumberFormatException, IOException {
		return Integer.parseInt(readString(v));
	}
	public static BytesRefWritable writeString(String value) {
		BytesRefWritable brw=new BytesRefWritable();
		brw.set(value.getBytes(StandardCharsets.UTF_8), 0, value.getBytes(StandardCharsets.UTF_8).length);
		return brw;
	}
	/**
	 * Long.toString(-42) gives "-42", stored as three bytes, because digits and the minus sign are
	 * single ASCII bytes.
	 */
	public static BytesRefWritable writeLong(long value) {
		BytesRefWritable brw=new BytesRefWritable();
		String value_=Long.toString(value);
		brw.set(value_.getBytes(), 0, value_.getBytes().length);
		return brw;
	}
	public static BytesRefWritable writeInt(int value) {
		BytesRefWritable brw=new BytesRefWritable();
		String value_=Integer.toString(value);
		brw.set(value_.getBytes(), 0, value_.getBytes().length);
		return brw;
	}
}
