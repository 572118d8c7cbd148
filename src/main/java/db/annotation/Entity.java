/*
 * Runtime-retained annotation carrying an optional name that is empty by default.
 */
package db.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Entity {
    String name() default "";
}
