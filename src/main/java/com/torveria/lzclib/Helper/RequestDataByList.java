package com.torveria.lzclib.Helper;

/**
 * 用户请求标志，请求成功resolveDataByList会被调用
 */

public interface RequestDataByList extends RequestDataBase {
    /**
     * 网络请求中数据回调接口
     * @param o 返回的json字符串或网络流
     * @return
     * @throws Exception
     */
    Object resolveDataByList(Object o) throws Exception;
}
