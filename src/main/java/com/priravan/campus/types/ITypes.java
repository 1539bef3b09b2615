package com.priravan.campus.types;

/**
 * 所有子、父、个人和Group或其它业务逻辑块 该类是对应服务器返回类型
 */
public interface ITypes {
}
