/*
 * Validators that accept only values from a fixed list, reporting LIST and sharing one rejection
 * message.
 */
package cc.pritanix.pipeio.config;

import java.util.List;

public interface IListValidator<TYPE> extends IPropertyValidator {

  public final static String ERROR_TEXT = "Given value is not within the set of valid values.";

  @Override
  default ValidatorType getValidatorType() {
    return ValidatorType.LIST;
  }

  public List<TYPE> getValidValues();

}
