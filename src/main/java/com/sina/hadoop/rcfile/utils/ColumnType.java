/*
 * Holds one column's type description (a type name, a child type name and a list size) for list
 * serialization, and reads one element out of a List or an Object[]. Each constructor call fills
 * two shared static sets of category and primitive-category names.
 */
package com.sina.hadoop.rcfile.utils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ColumnType {
	/**
	 * These sets are shared by all instances, and HashSet ignores repeated adds, so building many
	 * objects leaves their contents unchanged.
	 */
	static final Set<String> category= new HashSet<String>();
	static final Set<String> primitiveCategory = new HashSet<String>();

	String type;
	String typeChild;
	int listsize;

	public int getListsize() {
		return listsize;
	}

	public void setListsize(int listsize) {
		this.listsize = listsize;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeChild() {
		return typeChild;
	}

	public void setTypeChild(String typeChild) {
		this.typeChild = typeChild;
	}


	public ColumnType() {
		category.add("PRIMITIVE");
		category.add("LIST");
		category.add("MAP");
		category.add("STRUCT");
		category.add("UNION");

		primitiveCategory.add("VOID");
		primitiveCategory.add("BOOLEAN");
		primitiveCategory.add("BYTE");
		primitiveCategory.add("SHORT");
		primitiveCategory.add("INT");
		primitiveCategory.add("LONG");
		primitiveCategory.add("FLOAT");
		primitiveCategory.add("DOUBLE");
		primitiveCategory.add("STRING");
		primitiveCategory.add("DATE");
		primitiveCategory.add("TIMESTAMP");
		primitiveCategory.add("BINARY");
		primitiveCategory.add("DECIMAL");
		primitiveCategory.add("VARCHAR");
		primitiveCategory.add("CHAR");
		primitiveCategory.add("UNKNOWN");
	}
	  /**
	   * Returns null for null data or for an index outside 0..size-1, e.g. index 3 on a
	   * three-element list. Non-null data that is not a List is cast to Object[], so any other
	   * type throws ClassCastException.
	   */
	  public Object getListElement(Object data, int index) {
		    if (data == null) {
		      return null;
		    }
		    if(data instanceof List){
		    	List<?> list = (List<?>)data;
			    if (index < 0 || index >= list.size()) {
			      return null;
			    }
			    return list.get(index);
		    }else{
			   Object[] list=(Object[])data;
			   if (index < 0 || index >= list.length) {
			      return null;
			    }
			   return list[index];
		    }
		  }
}
