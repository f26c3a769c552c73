package com.weltevel.baselib.abs;

import java.io.Serializable;

/**
 * 接口返回实体基类
 */
public class AbsResponse implements Serializable {
}
