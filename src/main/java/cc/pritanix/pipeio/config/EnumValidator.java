/*
 * List validator for enum properties whose spec string is handed to EnumUtils to get the allowed
 * values, kept as their toString forms.
 */
package cc.pritanix.pipeio.config;

import cc.pritanix.pipeio.util.EnumUtils;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@IPropertyValidator.AtValidatorConfigs.Validator("enum")
public class EnumValidator implements IListValidator<String> {

  private final String validationSpecs;
  private final List<String> validEnumValues;

  public EnumValidator(final String validationSpecs) {
    this.validationSpecs = validationSpecs;
    this.validEnumValues = Collections.unmodifiableList(EnumUtils.getEnumValues(validationSpecs).stream().map(Object::toString).collect(Collectors.toList()));
  }

  /**
   * Returns the raw spec, which Configuration.getEnumEntry passes back to EnumUtils to find the
   * constants.
   */
  public String enumClass() {
    return this.validationSpecs;
  }

  @Override
  public ValueType getValueType() {
    return ValueType.ENUM;
  }

  @Override
  public String validate(final String valueToValidate) {
    // Exact, case-sensitive match, whereas Configuration.getEnumEntry accepts any case.
    if (getValidValues().contains(valueToValidate)) {
      return null;
    }
    return ERROR_TEXT;
  }

  @Override
  public List<String> getValidValues() {
    return this.validEnumValues;
  }

}
