/*
 * AValidator for ints parsed with Integer.valueOf; spec "1,2,3" gives a list, and "0..." accepts
 * any value from zero upward.
 */
package cc.pritanix.pipeio.config;

@IPropertyValidator.AtValidatorConfigs.Validator("int")
public class IntegerValidator extends AValidator<Integer> {

  public IntegerValidator(final String validationSpecs) {
    super(validationSpecs);
  }

  @Override
  public ValueType getValueType() {
    return ValueType.INT;
  }

  @Override
  protected Integer convertSpec(final String word) {
    return Integer.valueOf(word);
  }

}
