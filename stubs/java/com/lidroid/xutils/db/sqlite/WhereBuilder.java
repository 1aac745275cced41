// Stand-in for xUtils 2's WhereBuilder: a WHERE condition with ? parameters.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
    final StringBuilder sql = new StringBuilder();
    final List<String> args = new ArrayList<String>();

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder().add("AND", column, op, value);
    }

    public WhereBuilder or(String column, String op, Object value) {
        return add("OR", column, op, value);
    }

    WhereBuilder add(String logic, String column, String op, Object value) {
        join(logic).append(column);
        if (value == null) {
            sql.append("=".equals(op) ? " IS NULL" : " IS NOT NULL");
        } else {
            // Values become ? placeholders collected by args(); xUtils' WhereBuilder writes them
            // into the SQL as quoted literals.
            sql.append(' ').append(op).append(" ?");
            args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
        }
        return this;
    }

    WhereBuilder add(String logic, WhereBuilder group) {
        join(logic).append('(').append(group.sql).append(')');
        args.addAll(group.args);
        return this;
    }

    private StringBuilder join(String logic) {
        return sql.length() == 0 ? sql : sql.append(' ').append(logic).append(' ');
    }

    /** The condition with ? in place of each value (empty when none). */
    @Override
    public String toString() {
        return sql.toString();
    }

    public String[] args() {
        return args.toArray(new String[0]);
    }
}
