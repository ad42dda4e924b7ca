/*
 * Converts between Java values and BytesRefWritable cells in Hive's LazyBinary form. Ints and
 * longs are stored as variable-length integers through LazyBinaryUtils, and strings as UTF-8 with
 * a one-byte marker for the empty string. Delimited strings become a serialized list: writeArray
 * splits its input, turns the pieces into a list and passes it with a LIST ColumnType to
 * LazyBinarySerDeSimple.serialize.
 */
package com.sina.hadoop.rcfile.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.hadoop.hive.serde2.ByteStream;
import org.apache.hadoop.hive.serde2.SerDeException;
import org.apache.hadoop.hive.serde2.columnar.BytesRefWritable;
import org.apache.hadoop.hive.serde2.lazybinary.LazyBinaryUtils;
import org.apache.hadoop.io.Text;

public class LazyBinaryRCFileUtils {
	
	// Single byte written in place of an empty string
	static final byte[] INVALID_UTF__SINGLE_BYTE = { (byte) Integer.parseInt(
			"10111111", 2) };
	
	/**
	 * Decodes a variable-length int starting at the cell's start offset; the cell's length is not
	 * consulted.
	 */
	public static int readInt(BytesRefWritable v) throws IOException {
		LazyBinaryUtils.VInt vi = new LazyBinaryUtils.VInt();
		LazyBinaryUtils.readVInt(v.getData(), v.getStart(), vi);
		return vi.value;
	}
	public static long readLong(BytesRefWritable v) throws IOException {
		LazyBinaryUtils.VLong vl=new LazyBinaryUtils.VLong();
		LazyBinaryUtils.readVLong(v.getData(), v.getStart(), vl);
	    return vl.value;
	}
	public static String readString(BytesRefWritable v) throws IOException {
		Text txt = new Text();	
			// The marker byte has the 10xxxxxx pattern of a UTF-8 continuation byte, which cannot
			// begin a character. No non-empty string written by writeString produces exactly this
			// single byte, so the empty string round-trips.
			if (v.getLength() == 1
					&& v.getData()[v.getStart()] == INVALID_UTF__SINGLE_BYTE[0]) {
				return "";
			} else {
			txt.set(v.getData(), v.getStart(), v.getLength());
			return txt.toString();
		}
	}
	public static BytesRefWritable writeInt(int value) {
		BytesRefWritable brw=new BytesRefWritable();
		ByteStream.Output serializeStream = new ByteStream.Output();
		LazyBinaryUtils.writeVInt(serializeStream, value);
		byte[] value_=serializeStream.toByteArray();
		brw.set(value_, 0, value_.length);
		return brw;
	}
	public static BytesRefWritable writeLong(long value) {
		BytesRefWritable brw=new BytesRefWritable();
		ByteStream.Output serializeStream = new ByteStream.Output();
		LazyBinaryUtils.writeVLong(serializeStream, value);
		byte[] value_=serializeStream.toByteArray();
		brw.set(value_, 0, value_.length);
		return brw;
	}
	public static BytesRefWritable writeString(String value) {
		BytesRefWritable brw=new BytesRefWritable();
		if(value.length() == 0){
			brw.set(INVALID_UTF__SINGLE_BYTE, 0, 1);
		}else{
			brw.set(value.getBytes(StandardCharsets.UTF_8), 0, value.getBytes(StandardCharsets.UTF_8).length);
		}
		return brw;
	}
	 public static BytesRefWritable writeArray(String value,String split_str,String childType) throws SerDeException {
		 BytesRefWritable brw=new BytesRefWritable();
		 ArrayList<Text> result=new ArrayList<Text>();
	 	 // split_str is a regular expression, and trailing empty pieces are dropped: "a,b,,c"
	 	 // split on "," gives four elements, while "a,b,," gives two.
	 	 for(String val:value.split(split_str)){
	 			result.add(new Text(val));
	 	    }
		List<Object> list =LazyBinarySerDeSimple.getStructFieldsDataAsList(result);
		ByteStream.Output serializeStream = new  ByteStream.Output();
		serializeStream.reset();
		ColumnType columntype=new ColumnType();
		columntype.setType("LIST");
		columntype.setTypeChild(childType);
		columntype.setListsize(result.size());
		LazyBinarySerDeSimple.serialize(serializeStream,list,columntype,true,false);
		// The cell references the stream's own buffer, with getCount bounding the bytes actually
		// written.
		brw.set(serializeStream.getData(), 0, serializeStream.getCount());
		return brw;
    }
}
