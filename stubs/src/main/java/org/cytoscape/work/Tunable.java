/* Stand-in for the Cytoscape host API (not the real library): only the members this app calls. */
package org.cytoscape.work;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface Tunable {
	String description() default "";
	String context() default "both";
	String longDescription() default "";
	String exampleStringValue() default "";
	String tooltip() default "";
	String params() default "";
	String[] groups() default {};
	double gravity() default 9999.0;
}
