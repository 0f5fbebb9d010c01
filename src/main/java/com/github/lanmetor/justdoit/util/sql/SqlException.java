/*
 * Checked exception whose getMessage returns the constructor's text, thrown when a delete cannot
 * be built.
 */
package com.github.lanmetor.justdoit.util.sql;

public class SqlException extends Exception {
    private String msg;

    public SqlException(String msg) {
        this.msg = msg;
    }

    @Override
    public String getMessage() {
        return msg;
    }
}
