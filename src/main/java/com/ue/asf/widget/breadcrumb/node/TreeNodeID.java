/*
 * Field-only marker that is retained at runtime, so the marked field can be located reflectively.
 */
package com.ue.asf.widget.breadcrumb.node;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface TreeNodeID {

}
