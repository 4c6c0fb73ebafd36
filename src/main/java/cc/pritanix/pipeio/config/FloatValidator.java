/*
 * AValidator for floats, with spec pieces and values parsed by Float.valueOf, so "0.5...2" accepts
 * 1.5 and rejects 2.
 */
package cc.pritanix.pipeio.config;

@IPropertyValidator.AtValidatorConfigs.Validator("float")
public class FloatValidator extends AValidator<Float> {

  public FloatValidator(final String validationSpecs) {
    super(validationSpecs);
  }

  @Override
  public ValueType getValueType() {
    return ValueType.FLOAT;
  }

  @Override
  protected Float convertSpec(final String word) {
    return Float.valueOf(word);
  }

}
