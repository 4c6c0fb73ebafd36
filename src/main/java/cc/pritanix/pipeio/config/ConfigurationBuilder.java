package cc.pritanix.pipeio.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects settings one key at a time and checks each against the optional PropertyModel as it is
 * set, so a bad value throws IllegalArgumentException and is never stored. Without a model nothing
 * is checked. compile then checks required properties and hands over the values, which
 * Configuration copies, so the builder can keep being used.
 */
public final class ConfigurationBuilder {

  private final Map<String, String> values = new HashMap<>();

  private final PropertyModel model;

  private ConfigurationBuilder(final PropertyModel model) {
    this.model = model;
  }

  public boolean hasPropertyModel() {
    return getPropertyModel() != null;
  }

  public PropertyModel getPropertyModel() {
    return this.model;
  }

  public final ConfigurationBuilder setValue(final String key, final String value) {
    PropertyModel.validateValue(key, value, this.model);

    // A repeated key overwrites the earlier value.
    this.values.put(key, value);
    return this;
  }

  public final ConfigurationBuilder setValue(final String key, final int value) {
    return setValue(key, Integer.toString(value));
  }

  public final ConfigurationBuilder setValue(final String key, final float value) {
    return setValue(key, Float.toString(value));
  }

  public final ConfigurationBuilder setValue(final String key, final boolean value) {
    return setValue(key, Boolean.toString(value));
  }

  public final <E extends Enum<E>> ConfigurationBuilder setValue(final String key, final E value) {
    return setValue(key, value.toString());
  }

  public Configuration compile() {
    PropertyModel.validateRequired(this.values, this.model);

    return new Configuration(this.values, this.model);
  }

  public static final ConfigurationBuilder forModel(final PropertyModel model) {
    return new ConfigurationBuilder(model);
  }

  public static final ConfigurationBuilder withoutModel() {
    return new ConfigurationBuilder(null);
  }

}
