/*
 * Builds a model of configurable properties from the Property annotations on component classes and
 * their superclasses, indexed by name and grouped by category. Each annotation is wrapped in a
 * Property that creates its validator lazily. The static validate methods check a configuration
 * against the model: every value through its property's validator, then every required property
 * for a value or default. ConfigurationBuilder calls the same two checks as values are set and at
 * compile.
 */
package cc.pritanix.pipeio.config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

public final class PropertyModel {

  public static class Property {

    private final AtProperties.Property internal;
    private IPropertyValidator validator;

    private Property(final AtProperties.Property internal) {
      this.internal = internal;
    }

    public String name() {
      return this.internal.name();
    }

    public IPropertyValidator.ValidatorType validatorType() {
      return getValidator().getValidatorType();
    }

    public IPropertyValidator.ValueType valueType() {
      return getValidator().getValueType();
    }

    /**
     * Synchronized so concurrent first calls do not each build a validator; validatorType and
     * valueType also trigger creation.
     */
    @SuppressWarnings ("unchecked")
    public synchronized <T extends IPropertyValidator> T getValidator() {
      if(this.validator == null) {
        this.validator = Validators.getValidatorFor(this.internal);
      }
      return (T) this.validator;
    }

    public String defaultValue() {
      String value = this.internal.value();
      // Whitespace-only defaults count as absent, so " " makes hasDefaultValue false and a
      // required property must then be set.
      if (value.trim().equals("")) {
        value = null;
      }
      return value;
    }

    public boolean hasDefaultValue() {
      return defaultValue() != null;
    }

    public boolean isRequired() {
      return this.internal.isRequired();
    }

    public String description() {
      return this.internal.description();
    }

  }

  private final Map<String, Property> properties = new HashMap<>();
  private final Map<String, Collection<Property>> propertiesByCategory;

  PropertyModel(final Collection<AtProperties.Property> properties, final Map<String, Collection<String>> propertyNamesByCategory) {
    // the first declaration wins: a subclass's is read before its superclass's
    properties.stream().map(internal -> new Property(internal)).forEach(p -> this.properties.putIfAbsent(p.name(), p));
    this.propertiesByCategory = new HashMap<>();
    for (final Map.Entry<String, Collection<String>> category : propertyNamesByCategory.entrySet()) {
      if (!category.getValue().isEmpty()) {
        // Names map to the first-declared Property, so a name redeclared in another category joins
        // that category with the first declaration; the set removes repeats.
        this.propertiesByCategory.put(category.getKey(), category.getValue().stream().map(s -> this.properties.get(s)).collect(Collectors.toSet()));
      }
    }
  }

  /**
   * Reads the model of the given classes from their {@link AtProperties} and
   * those of their superclasses.
   */
  public static PropertyModel forClasses(final Collection<Class<?>> classes) {
    final Collection<AtProperties.Property> properties = new ArrayList<>();
    final Map<String, Collection<String>> propertyNamesByCategory = new HashMap<>();
    for (final Class<?> component : classes) {
      // Walks up to and including Object, whose getSuperclass is null.
      for (Class<?> type = component; type != null; type = type.getSuperclass()) {
        final AtProperties container = type.getAnnotation(AtProperties.class);
        // A class with a lone Property and no container has no AtProperties, so its properties
        // fall into the empty category.
        final String category = container != null ? container.category() : AtProperties.EMPTY;
        // getAnnotationsByType finds Property annotations whether written once or repeated inside
        // a container.
        for (final AtProperties.Property property : type.getAnnotationsByType(AtProperties.Property.class)) {
          properties.add(property);
          // Names from several listed classes are pooled; for duplicates across classes, the
          // iteration order of the given collection decides which wins.
          propertyNamesByCategory.computeIfAbsent(category, c -> new ArrayList<>()).add(property.name());
        }
      }
    }
    return new PropertyModel(properties, propertyNamesByCategory);
  }

  public Property getProperty(final String name) {
    return this.properties.get(name);
  }

  public Collection<Property> getProperties() {
    return Collections.unmodifiableCollection(this.properties.values());
  }

  public Collection<Property> getPropertiesWithoutCategory() {
    return getProperties(AtProperties.EMPTY);
  }

  /**
   * An unknown category yields an empty set rather than null.
   */
  public Collection<Property> getProperties(final String category) {
    final Collection<Property> prop = this.propertiesByCategory.get(category);
    if (prop == null) {
      return Collections.emptySet();
    }
    return Collections.unmodifiableCollection(prop);
  }

  /**
   * Values are checked before required properties, so a bad value is reported first.
   */
  public final static void validate(final Configuration config, final PropertyModel model) {
    for (final Map.Entry<String, String> entry : config.getMap().entrySet()) {
      validateValue(entry.getKey(), entry.getValue(), model);
    }

    validateRequired(config.getMap(), model);
  }

  /**
   * Passes silently with no model, an unknown key, or no validator; otherwise a validator's
   * message becomes an IllegalArgumentException.
   */
  protected final static void validateValue(final String key, final String value, final PropertyModel model) {
    if (model == null) {
      return;
    }
    final Property p = model.getProperty(key);
    if (p == null) {
      return;
    }
    final IPropertyValidator v = p.getValidator();
    if (v == null) {
      return;
    }

    final String error = v.validate(value);
    if (error == null) {
      return;
    }

    throw new IllegalArgumentException(error);
  }

  protected final static void validateRequired(final Map<String, String> values, final PropertyModel model) {
    if (model == null) {
      return;
    }

    // A key present in the map counts as set even when mapped to null. findAny means that with
    // several missing properties the one reported is not fixed.
    final Property p = model.getProperties().stream()
                                             .filter(Property::isRequired)
                                             .filter(p2 -> !p2.hasDefaultValue())
                                             .filter(p2 -> !values.containsKey(p2.name()))
                                             .findAny().orElse(null);
    if (p == null) {
      return;
    }

    throw new IllegalStateException("Required property " + p.name() + " neither has a default value nor a specified one.");
  }

}
