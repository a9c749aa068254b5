/*
 * Stand-in for Tauri's Android plugin library (not served on a registry): the Command marker
 * annotation, kept at run time like the library's.
 */
package app.tauri.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Command {}
