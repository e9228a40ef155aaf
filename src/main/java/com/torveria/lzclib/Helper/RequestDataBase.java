package com.torveria.lzclib.Helper;

/**
 * 网络请求基础接口
 */

public interface RequestDataBase {
    /**
     * 网络请求参数定义
     * @param params 网络请求参数
     * @param what 网络请求what标志
     * @param tags 标签
     * @return 网络请求参数对象
     * @throws Exception
     */
    RequestParams SetParams(RequestParams params, int what, String... tags) throws Exception;
}
