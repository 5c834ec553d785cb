package com.ym.jitv.Model.xml;

import java.io.InputStream;
import java.util.List;

/**
 * Xml解析共有方法
 */
public interface IXmlParser {


    /**
     * 把 inputStream ==== 实体集合
     */
    List<String> parse(InputStream inStream) throws Exception;

    /**
     * 把 实体集合 ==== String
     */
    String serialize(List<Object> list) throws Exception;
}
