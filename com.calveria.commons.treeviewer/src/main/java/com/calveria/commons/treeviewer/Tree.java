package com.calveria.commons.treeviewer;

import com.calveria.commons.treeviewer.service.AnyClass;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Retained at runtime so the values can be read by reflection, and allowed on types only.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Tree {
  /**
   * A field in an annotation type is implicitly a static constant, not an attribute, so it can't
   * be set where the annotation is used.
   */
  public String DEFAULT = "default";

  /**
   * Defines the class of the parent.
   */
  public String[] parents() default {};

  /**
   * Extended Class
   */
  public Class<?>[] extendedClasses() default {AnyClass.class};
  
  /**
   * The priority, the lower the priority, the earlier is the invocation of the
   * TreeContribution method.
   */
  public int priority() default 0;
  
  /**
   * DelegatingItemProviders which should be evaluated.
   */
  public Class<? extends IDelegatingItemProvider>[] onlyDelegatings() default {};

  /**
   * DelegatingItemProviders which should *not* be evaluated. This is helpful if a more specific Provider should be ignored 
   */
  public Class<? extends IDelegatingItemProvider>[] allButDelegatings() default {};
}
