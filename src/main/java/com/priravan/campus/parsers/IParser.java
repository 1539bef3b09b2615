package com.priravan.campus.parsers;

import com.priravan.campus.types.ITypes;

import java.io.InputStream;

/**
 * 将InputStream中的数据转换成相应的数据结构
 *
 * @ClassName: IParser
 */

public interface IParser<T extends ITypes> {

    /**
     * 将指定流中的数据转换为相应的数据结构
     *
     * @param is 指定流
     * @return 相应的数据结构
     */
    public abstract T parse(InputStream is);

}
