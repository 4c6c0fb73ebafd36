/*
 * Validators that check a value against a lower and an upper bound, reporting INTERVAL.
 */
package cc.pritanix.pipeio.config;

public interface IIntervalValidator<TYPE extends Comparable<TYPE>> extends IPropertyValidator {

  @Override
  default ValidatorType getValidatorType() {
    return ValidatorType.INTERVAL;
  }

  public TYPE getLowerBound();

  public TYPE getUpperBound();

}
