/*
 * Holds the app's JPush message permission name as a string constant.
 */
package com.torveria.torveria_teacher;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.torveria.torveria_teacher.permission.JPUSH_MESSAGE";
    }
}
