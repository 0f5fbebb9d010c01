package com.github.lanmetor.justdoit.util.sql;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 对成员变量注解sql语句中的参数;
 * 默认情况下数据库标准语句
 * 不存在选择字符串类型，可以用String类型实现替代
 * 
 * int(INTEGER) ====> int
 * char(10)(TEXT) ===> String
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface SqlField {

    /**
     * IGNORE keeps a field out of the table and out of row mapping. A field marked
     * AUTO_INCREMENT_KEY (int or long) is left out of an insert while below 1, so SQLite numbers
     * the row.
     */
    enum SqlType {
        //和PRIMARY_KEY注解无异,增加自增特性
        PRIMARY_KEY, AUTO_INCREMENT_KEY, 
        //默认数据库字段
        DEFAULT, IGNORE;
    }

    /**
     * Fields without the annotation are treated as DEFAULT.
     */
    SqlType type() default SqlType.DEFAULT;
}
