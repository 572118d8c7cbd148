/*
 * Runtime-retained annotation that gives a column name with notNull and unique flags, both false
 * unless set, so reflection can read them.
 */
package db.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String name();
    boolean notNull() default false;
    boolean unique() default false;
}
