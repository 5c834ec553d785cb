/*
 * Static pass-throughs to a LiteOrm instance that the caller supplies on every call. The class
 * keeps no state of its own. Each return value, such as a row id, a count of affected rows or a
 * result list, comes unchanged from the matching LiteOrm method.
 */
package com.ym.jitv.Common.util;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LiteOrmUtils {

    /**
     * Private so the helper cannot be instantiated.
     */
    private LiteOrmUtils() {
    }

    /**
     * 通过主键id查找.
     */
    public static Object findById(LiteOrm liteOrm, Class<?> classType, String id) {
        // Returns an untyped Object that the caller must cast to classType.
        return liteOrm.queryById(id, classType);
    }

    public static Object findByLongId(LiteOrm liteOrm,
                                      Class<?> classType, long id) {
        // Same lookup as findById, but for entities whose primary key is numeric.
        return liteOrm.queryById(id, classType);
    }

    /**
     * 保存.如果已存在，则先删除，再插入
     */
    public static long save(LiteOrm liteOrm, Object item) {
        return liteOrm.save(item);
    }

    /**
     * Takes a raw Collection and saves every element through one LiteOrm call.
     */
    public static int saveAll(LiteOrm liteOrm, Collection collection) {
        return liteOrm.save(collection);
    }

    /**
     * none check.如果已存在，再次插入，也会有多条结果
     */
    public static long insert(LiteOrm liteOrm, Object item) {
        return liteOrm.insert(item);
    }

    /**
     * 更新。影响的行数
     */
    public static int update(LiteOrm liteOrm, Object item) {
        return liteOrm.update(item);
    }

    /**
     * 查找所有.如果需要根据一定顺序，使用queryOrderDesc
     */
    public static ArrayList<?> queryAll(LiteOrm liteOrm,
                                        Class<?> classType) {
        return liteOrm.query(classType);
    }

    /**
     * 根据一定顺序查找，降序
     */
    public static ArrayList<?> queryOrderDesc(LiteOrm liteOrm,
                                              Class<?> classType, String orderName) {
        // orderName must be the column name as LiteOrm maps it, not a Java field label.
        return liteOrm.query(new QueryBuilder(classType).appendOrderDescBy(orderName));
    }

    /**
     * 根据一定顺序查找，升序
     */
    public static ArrayList<?> queryOrderAsc(LiteOrm liteOrm,
                                             Class<?> classType, String orderName) {
        return liteOrm.query(new QueryBuilder(classType).appendOrderAscBy(orderName));
    }

    /**
     * 删除。影响的行数
     */
    public static int delete(LiteOrm liteOrm, Object item) {
        return liteOrm.delete(item);
    }

    /**
     * 删除范围。影响的行数
     */
    public static int deleteRange(LiteOrm liteOrm, Class<?> cla,
                                  long start, long length, String orderName) {
        // The range bounds and ordering column go to LiteOrm unchanged; ordering by a different
        // column selects different rows.
        return liteOrm.delete(cla, start, length, orderName);
    }

    /**
     * 删除特定字段。影响的行数
     */
    public static int deleteWhereEquals(LiteOrm liteOrm,
                                        Class<?> classType, String field, String value) {
        // Deletes every row of classType whose field equals value, not just the first match.
        return liteOrm.delete(new WhereBuilder(classType).equals(field,
                value));
    }

    /**
     * 查找指定字段等于给定值的纪录.
     */
    public static <T> List<T> queryWhere(LiteOrm liteOrm,
                                         Class<T> classType, String field, String[] values) {
        // The field name is concatenated into the SQL text, while values are bound as arguments;
        // the condition has a single placeholder, so values is expected to hold one element.
        return liteOrm.query(new QueryBuilder(classType).where(field + "=?"
                , values));
    }
}
