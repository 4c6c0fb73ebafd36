/*
 * Validator for boolean properties that accepts only "true" or "false" in any letter case, e.g.
 * "TRUE", and ignores its spec string.
 */
package cc.pritanix.pipeio.config;

@IPropertyValidator.AtValidatorConfigs.Validator("boolean")
public class BooleanValidator implements IPropertyValidator {

  public BooleanValidator(final String validationSpecs) {}

  @Override
  public ValueType getValueType() {
    return ValueType.BOOLEAN;
  }

  @Override
  public String validate(final String valueToValidate) {
    if ((!valueToValidate.equalsIgnoreCase("true")) && (!valueToValidate.equalsIgnoreCase("false"))) {
      return "Given value is not a boolean.";
    }
    return null;
  }

}
