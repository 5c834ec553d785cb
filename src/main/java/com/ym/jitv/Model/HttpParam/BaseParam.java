package com.ym.jitv.Model.HttpParam;

import com.litesuits.a.j.b.e;

/**
 * 网络访问参数基类
 */

public class BaseParam implements e{

}
