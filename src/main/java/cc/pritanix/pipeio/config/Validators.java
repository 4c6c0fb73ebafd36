package cc.pritanix.pipeio.config;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;

/**
 * Finds the validator of a property: its validation model reads
 * {@code type[:specs]}, e.g. {@code int:0...65535} or {@code enum:<class>}.
 */
final class Validators {

  private static final List<Class<? extends IPropertyValidator>> VALIDATORS = Arrays.asList(BooleanValidator.class,
      EnumValidator.class, FloatValidator.class, IntegerValidator.class, StringValidator.class);

  private Validators() {}

  /**
   * @return the validator made with the specs, or {@code null} for a property without validation model
   */
  static IPropertyValidator getValidatorFor(final AtProperties.Property property) {
    final String model = property.validationModel();
    // A blank model means no validation, and getValidator() returns null.
    if (model.trim().isEmpty()) {
      return null;
    }
    // Limit 2 keeps any further colons in the specs, e.g. "enum:a:b" gives type "enum" and specs
    // "a:b". Without a colon the specs are EMPTY.
    final String[] typeAndSpecs = model.split(":", 2);
    final String specs = typeAndSpecs.length > 1 ? typeAndSpecs[1] : AtProperties.EMPTY;

    for (final Class<? extends IPropertyValidator> validator : VALIDATORS) {
      for (final IPropertyValidator.AtValidatorConfigs.Validator config : validator
          .getAnnotationsByType(IPropertyValidator.AtValidatorConfigs.Validator.class)) {
        // The type is matched exactly, untrimmed and case-sensitive. The first class in VALIDATORS
        // whose annotation matches wins.
        if (config.value().equals(typeAndSpecs[0])) {
          try {
            return validator.getConstructor(String.class).newInstance(specs);
          } catch (final InvocationTargetException ex) {
            throw new IllegalArgumentException("Invalid validation model " + model + " of " + property.name(), ex.getCause());
          } catch (final ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
          }
        }
      }
    }
    throw new IllegalArgumentException("No validator for validation model " + model + " of " + property.name());
  }

}
