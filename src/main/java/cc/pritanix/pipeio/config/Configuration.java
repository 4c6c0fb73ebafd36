/*
 * Read-only set of string settings that converts values on demand, copying the given map so later
 * changes to it do not show here. A key missing from the map falls back to the default of the
 * same-named property in the optional PropertyModel, and every typed getter goes through that
 * lookup.
 */
package cc.pritanix.pipeio.config;

import cc.pritanix.pipeio.util.EnumUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

public final class Configuration {

  private final Map<String, String> config;

  private final PropertyModel model;

  /**
   * Package-private, so code outside this package gets instances from
   * ConfigurationBuilder.compile.
   */
  Configuration(final Map<String, String> config) {
    this(config, null);
  }

  Configuration(final Map<String, String> config, final PropertyModel model) {
    this.config = new HashMap<>(config);
    this.model = model;
  }

  public final String getStringValue(final String key) {
    String value = this.config.get(key);
    if ((value == null) && (this.model != null) && (this.model.getProperty(key) != null)) {
      value = this.model.getProperty(key).defaultValue();
    }

    return value;
  }

  public final int getIntValue(final String key) {
    final String value = getStringValue(key);

    // A key with neither a value nor a default gives parseInt a null, which throws
    // NumberFormatException.
    return Integer.parseInt(value);
  }

  public final float getFloatValue(final String key) {
    final String value = getStringValue(key);

    return Float.parseFloat(value);
  }

  public final boolean getBooleanValue(final String key) {
    final String value = getStringValue(key);

    // Unlike the int and float getters, a missing value yields false rather than an exception,
    // since parseBoolean(null) returns false.
    return Boolean.parseBoolean(value);
  }

  @SuppressWarnings("unchecked")
  public <E extends Enum<E>> E getEnumEntry(final String key) {
    if (this.model == null) {
      throw new IllegalStateException("This method is usable with a defined property model only.");
    }
    final String value = getStringValue(key);
    final PropertyModel.Property property = this.model.getProperty(key);
    if ((property == null) || (property.valueType() != IPropertyValidator.ValueType.ENUM)) {
      throw new IllegalArgumentException("Given key does not refer to an enum value.");
    }

    for (final Object v : EnumUtils.getEnumValues(((EnumValidator) property.getValidator()).enumClass())) {
      // Matches case-insensitively, so "red" finds a constant whose toString is RED; a null value
      // matches nothing and ends in NoSuchElementException.
      if ((value != null) && String.valueOf(v).equalsIgnoreCase(value.toLowerCase())) {
        return (E) v;
      }
    }

    throw new NoSuchElementException("Key " + key + " does not have an enum value.");
  }

  public Map<String, String> getMap() {
    return Collections.unmodifiableMap(this.config);
  }

}
