/*
 * Encodes one value in Hive's LazyBinary layout, with the type given by a ColumnType rather than
 * an ObjectInspector. serialize first checks the type. For a LIST it writes the element count as a
 * VInt, then one bitmap byte per eight elements marking which elements are non-null. It then
 * writes each element by calling itself with a PRIMITIVE ColumnType of the list's element
 * category. A primitive value is read from its toString text and parsed into that category's
 * binary form.
 */
package com.sina.hadoop.rcfile.utils;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.hadoop.hive.common.type.HiveDecimal;
import org.apache.hadoop.hive.serde2.ByteStream;
import org.apache.hadoop.hive.serde2.SerDeException;
import org.apache.hadoop.hive.serde2.io.DateWritable;
import org.apache.hadoop.hive.serde2.io.HiveDecimalWritable;
import org.apache.hadoop.hive.serde2.io.TimestampWritable;
import org.apache.hadoop.hive.serde2.lazybinary.LazyBinaryUtils;
import org.apache.hadoop.io.Text;

/**
 * Writes Hive's LazyBinary format, as LazyBinarySerDe.serialize does, taking the type from a
 * ColumnType instead of an ObjectInspector: a LIST of one primitive type, whose elements are text.
 */
public class LazyBinarySerDeSimple {

	/**
	 * Copies the Text references into a new list, so later changes to the caller's list do not
	 * alter the result.
	 */
	public static List<Object> getStructFieldsDataAsList(ArrayList<Text> data) {
		return new ArrayList<Object>(data);
	}

	/**
	 * A LIST's elements are passed on as a ColumnType of type PRIMITIVE whose child is the
	 * element's primitive category.
	 */
	public static void serialize(ByteStream.Output byteStream, Object obj, ColumnType type,
			boolean skipLengthPrefix, boolean warnedOnceNullMapKey) throws SerDeException {
		// A null value writes no bytes; inside a list, its cleared bit in the null byte is what
		// tells a reader to skip it.
		if (obj == null) {
			return;
		}
		String child = type.getTypeChild();
		if (!("LIST".equals(type.getType()) || "PRIMITIVE".equals(type.getType()))
				|| !ColumnType.primitiveCategory.contains(child) || "UNKNOWN".equals(child)) {
			throw new SerDeException("Unsupported type: " + type.getType() + " of " + child);
		}
		if ("LIST".equals(type.getType())) {
			int size = type.getListsize();
			LazyBinaryUtils.writeVInt(byteStream, size);
			for (int i = 0; i < size; i += 8) {
				int nullByte = 0;
				for (int j = i; j < size && j < i + 8; j++) {
					if (type.getListElement(obj, j) != null) {
						// Bit j % 8 of the byte covering elements i to i+7 is set for a present
						// element; with nine elements all present, the bytes are 0xFF then 0x01.
						nullByte |= 1 << (j % 8);
					}
				}
				byteStream.write(nullByte);
			}
			ColumnType element = new ColumnType();
			element.setType("PRIMITIVE");
			element.setTypeChild(child);
			for (int i = 0; i < size; i++) {
				// Elements pass skipLengthPrefix as false so that every string element carries its
				// own length, because elements sit back to back and a reader needs the lengths to
				// find where each one ends.
				serialize(byteStream, type.getListElement(obj, i), element, false, warnedOnceNullMapKey);
			}
			return;
		}
		// Parsing goes through the value's text, so a malformed number throws
		// NumberFormatException rather than SerDeException.
		String text = obj.toString();
		switch (child) {
		case "STRING": case "VARCHAR": case "CHAR": case "BINARY":
			byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
			if (!skipLengthPrefix) {
				LazyBinaryUtils.writeVInt(byteStream, bytes.length);
			}
			byteStream.write(bytes, 0, bytes.length);
			break;
		case "BOOLEAN":
			// Boolean.parseBoolean gives true only for "true" in any letter case, so every other
			// text is written as 0.
			byteStream.write(Boolean.parseBoolean(text) ? 1 : 0);
			break;
		case "BYTE":
			byteStream.write(Byte.parseByte(text));
			break;
		case "SHORT":
			short s = Short.parseShort(text);
			// The short is written high byte first, and the float below is written the same way,
			// as its four IEEE bit bytes from the high end.
			byteStream.write(s >> 8);
			byteStream.write(s);
			break;
		case "INT":
			LazyBinaryUtils.writeVInt(byteStream, Integer.parseInt(text));
			break;
		case "LONG":
			LazyBinaryUtils.writeVLong(byteStream, Long.parseLong(text));
			break;
		case "FLOAT":
			int f = Float.floatToIntBits(Float.parseFloat(text));
			byteStream.write(f >> 24);
			byteStream.write(f >> 16);
			byteStream.write(f >> 8);
			byteStream.write(f);
			break;
		case "DOUBLE":
			LazyBinaryUtils.writeDouble(byteStream, Double.parseDouble(text));
			break;
		case "DATE":
			new DateWritable(Date.valueOf(text)).writeToByteStream(byteStream);
			break;
		case "TIMESTAMP":
			new TimestampWritable(Timestamp.valueOf(text)).writeToByteStream(byteStream);
			break;
		case "DECIMAL":
			new HiveDecimalWritable(HiveDecimal.create(new BigDecimal(text))).writeToByteStream(byteStream);
			break;
		default: // VOID writes nothing
		}
	}
}
