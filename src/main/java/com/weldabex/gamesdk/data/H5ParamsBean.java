/*
 * Pairs an integer type code with a generic data payload, both set by the constructor.
 */
package com.weldabex.gamesdk.data;

/**
 * H5参数数据结构
 */
public class H5ParamsBean<T>
{
    /**
     * 参数类型
     */
    public int type;
    /**
     * 参数数据
     */
    private T data;

    public H5ParamsBean(int type,T data)
    {
        this.type=type;
        this.data=data;
    }

}
