/**
 * Stand-in for the maker's library com.ellerix.commonbase, which cannot be had: the base of the
 * paycenter's DAOs, written from its callers. Each DAO's XML mapper holds the SQL of these three
 * statements.
 */
package com.ellerix.commonbase.dao;

public interface BaseDao<T> {

    int insert(T t);

    /**
     * Updates the row with the entity's id, setting the fields that are not null.
     */
    int update(T t);

    /**
     * Query by example: one row matching the key fields that the example carries (id, or
     * parkCode+tradeNo, pid, merCode, as the entity has them).
     */
    T selectById(T t);
}
