/*
 * Shared base for validators of comparable values that turns a spec string into one of three
 * modes: an interval, a fixed list, or custom, where anything passes. Subclasses supply only
 * convertSpec, which parses both the spec pieces and each value being checked, and getValueType.
 * The mode is fixed at construction and selects both the branch of validate and which getters may
 * be called; asking for the bounds of a list validator, or the list of an interval one, throws
 * IllegalStateException.
 */
package cc.pritanix.pipeio.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public abstract class AValidator<TYPE extends Comparable<TYPE>>
                         implements IPropertyValidator, IIntervalValidator<TYPE>, IListValidator<TYPE> {

  /**
   * Separator of the two bounds in a spec, e.g. "1...10"; a spec containing it is read as an
   * interval even if it also holds commas, because that check comes first.
   */
  public final static String INTERVAL_EXPRESSION = "...";

  private final ValidatorType type;
  private final TYPE lowerBound;
  private final TYPE upperBound;
  private final List<TYPE> validValues;

  public AValidator(final String validationSpecs) {
    ValidatorType type = ValidatorType.CUSTOM;
    TYPE lower = null;
    TYPE upper = null;
    List<TYPE> valid = null;
    if (validationSpecs.contains(INTERVAL_EXPRESSION)) {
      type = ValidatorType.INTERVAL;

      // an interval with one bound is open on the other side
      final String[] bounds = validationSpecs.split(Pattern.quote(INTERVAL_EXPRESSION), -1);
      // The -1 limit keeps trailing empty strings, so "5..." yields ["5", ""] and an upper bound
      // of null instead of an index error.
      lower = bounds[0].isEmpty() ? null : convertSpec(bounds[0]);
      upper = bounds[1].isEmpty() ? null : convertSpec(bounds[1]);
    } else if (validationSpecs.contains(",")) {
      type = ValidatorType.LIST;
      valid = Arrays.stream(validationSpecs.split(",")).map(this::convertSpec).collect(Collectors.toList());
    }
    this.type = type;
    this.lowerBound = lower;
    this.upperBound = upper;
    this.validValues = valid != null ? Collections.unmodifiableList(valid) : null;
  }

  public AValidator(final TYPE lowerBound, final TYPE upperBound) {
    this.type = ValidatorType.INTERVAL;
    this.lowerBound = lowerBound;
    this.upperBound = upperBound;
    this.validValues = null;
  }

  public AValidator(final Collection<TYPE> validValues) {
    this.type = ValidatorType.LIST;
    this.lowerBound = null;
    this.upperBound = null;
    this.validValues = Collections.unmodifiableList(new ArrayList<TYPE>(validValues));
  }

  protected abstract TYPE convertSpec(final String word);

  @Override
  public String validate(final String valueToValidate) {
    switch (getValidatorType()) {
    case INTERVAL:
      // convertSpec throws for an unparsable value, e.g. Integer.valueOf on "abc" throws
      // NumberFormatException, instead of returning a message.
      final TYPE value = convertSpec(valueToValidate);
      // Lower bound is inclusive and upper exclusive: with spec "1...10", 1 and 9 pass while 10
      // fails. A null bound leaves that side unbounded.
      if ((lowerBound == null || value.compareTo(lowerBound) >= 0) && (upperBound == null || value.compareTo(upperBound) < 0)) {
        return null;
      } else {
        return "Given value is not within the interval of " + lowerBound + " and " + upperBound;
      }
    case LIST:
      final TYPE val = convertSpec(valueToValidate);
      if (validValues.contains(val)) {
        return null;
      } else {
        return IListValidator.ERROR_TEXT;
      }
    default:
      // without specs every value is valid
      return null;
    }
  }

  @Override
  public List<TYPE> getValidValues() {
    if (getValidatorType() != ValidatorType.LIST) {
      throw new IllegalStateException("Not as list validator initialized");
    }
    return this.validValues;
  }

  @Override
  public TYPE getLowerBound() {
    if (getValidatorType() != ValidatorType.INTERVAL) {
      throw new IllegalStateException("Not as interval validator initialized");
    }
    return this.lowerBound;
  }

  @Override
  public TYPE getUpperBound() {
    if (getValidatorType() != ValidatorType.INTERVAL) {
      throw new IllegalStateException("Not as interval validator initialized");
    }
    return this.upperBound;
  }

  /**
   * Overriding here is required, since the two implemented interfaces supply conflicting defaults;
   * the mode comes from the constructor instead.
   */
  @Override
  public ValidatorType getValidatorType() {
    return this.type;
  }

}
