/*
 * Runtime-retained annotation giving a JSON key plus unique and array flags, readable through
 * reflection.
 */
package com.zentedor.modelmapper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ModelMapper {
    public String JsonKey() default "";

    public boolean IsUnique() default false;

    public boolean IsArray() default false;
}
