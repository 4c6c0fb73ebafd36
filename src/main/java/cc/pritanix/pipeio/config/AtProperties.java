/*
 * Runtime annotations that declare a component's configuration properties on a class, read by
 * PropertyModel.forClasses along with those of its superclasses.
 */
package cc.pritanix.pipeio.config;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention (RetentionPolicy.RUNTIME)
@Target (ElementType.TYPE)
public @interface AtProperties {

  public final static String EMPTY = "";

  public Property[] value();

  // Applies to every Property in this container; a lone Property written without an explicit
  // container ends up in the empty category.
  public String category() default EMPTY;

  @Retention (RetentionPolicy.RUNTIME)
  @Target (ElementType.TYPE)
  @Repeatable (AtProperties.class)
  public static @interface Property {

    public String name();

    // Default value; blank means none, as PropertyModel.Property.defaultValue treats it.
    public String value() default EMPTY;

    public boolean isRequired() default false;

    public String validationModel() default EMPTY;

    public String description() default EMPTY;

  }

}
