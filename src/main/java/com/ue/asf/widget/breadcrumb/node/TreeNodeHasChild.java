/*
 * Marks a field and is kept at runtime, so code can find that field through reflection.
 */
package com.ue.asf.widget.breadcrumb.node;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface TreeNodeHasChild {
	
}
