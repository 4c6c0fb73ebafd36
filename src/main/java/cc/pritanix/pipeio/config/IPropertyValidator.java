/*
 * Common contract for property validators: each names the type of value it checks and validates a
 * string, returning null when valid or an error message otherwise, which
 * PropertyModel.validateValue turns into an exception.
 */
package cc.pritanix.pipeio.config;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public interface IPropertyValidator {

  public static enum ValueType {
    STRING,
    INT,
    FLOAT,
    BOOLEAN,
    ENUM;
  }

  public static enum ValidatorType {
    INTERVAL,
    LIST,
    CUSTOM;
  }

  default ValidatorType getValidatorType() {
    return ValidatorType.CUSTOM;
  }

  public ValueType getValueType();

  public String validate(String valueToValidate);

  @Documented
  @Retention (RetentionPolicy.RUNTIME)
  @Target (ElementType.TYPE)
  public static @interface AtValidatorConfigs{

    public Validator[] value();

    @Retention (RetentionPolicy.RUNTIME)
    @Target (ElementType.TYPE)
    @Repeatable (AtValidatorConfigs.class)
    public static @interface Validator {
    
      // Key naming the validator kind, e.g. "int" on IntegerValidator.
      public String value();
    
    }

  }

}
