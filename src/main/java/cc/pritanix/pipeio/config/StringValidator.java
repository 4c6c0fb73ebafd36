/*
 * AValidator for raw strings, compared lexicographically: spec "a...m" accepts "apple" but rejects
 * "m", the exclusive upper bound.
 */
package cc.pritanix.pipeio.config;

@IPropertyValidator.AtValidatorConfigs.Validator("string")
public class StringValidator extends AValidator<String> {

  public StringValidator(final String validationSpecs) {
    super(validationSpecs);
  }

  @Override
  public ValueType getValueType() {
    return ValueType.STRING;
  }

  @Override
  protected String convertSpec(final String word) {
    return word;
  }

}
