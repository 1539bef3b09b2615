/*
 * An ArrayList of ITypes values that itself counts as an ITypes value.
 */
package com.priravan.campus.types;

import java.util.ArrayList;

public class Group<T extends ITypes> extends ArrayList<T> implements ITypes {
	/**
	 * 用于描述 Group的UID
	 */
	private static final long serialVersionUID = -5448889776063830746L;
}
