/*
 * Narrows IParser's parse to return a typed ITypes result from an input stream.
 */
package com.priravan.campus.parsers;

import com.priravan.campus.types.ITypes;

import java.io.InputStream;

public abstract class AbstractParser<T extends ITypes> implements IParser {
    @Override
    public abstract T parse(InputStream xml);
}
