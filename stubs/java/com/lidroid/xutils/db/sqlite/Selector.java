// Stand-in for xUtils 2's Selector: the table class and WHERE condition of a query.
package com.lidroid.xutils.db.sqlite;

public class Selector {
    private final Class<?> type;
    private final WhereBuilder where = new WhereBuilder();

    private Selector(Class<?> type) {
        this.type = type;
    }

    public static Selector from(Class<?> type) {
        return new Selector(type);
    }

    /**
     * This appends with AND; xUtils' where starts a new condition and drops any set before.
     */
    public Selector where(String column, String op, Object value) {
        where.add("AND", column, op, value);
        return this;
    }

    public Selector and(String column, String op, Object value) {
        where.add("AND", column, op, value);
        return this;
    }

    public Selector and(WhereBuilder group) {
        where.add("AND", group);
        return this;
    }

    public Selector or(String column, String op, Object value) {
        where.add("OR", column, op, value);
        return this;
    }

    public Class<?> getEntityType() {
        return type;
    }

    public WhereBuilder getWhere() {
        return where;
    }
}
