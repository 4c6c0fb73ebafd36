/*
 * Tests the configuration layer. It checks a property model gathered from a pipeline's components,
 * and builds and validates a configuration against that model. It also tests the interval, list,
 * string and boolean validators on their own. Last, it reads models from @AtProperties annotations
 * on nested test classes, including a subclass that redeclares a property.
 */
package cc.pritanix.pipeio.config;

import cc.pritanix.pipeio.IPipeline;
import cc.pritanix.pipeio.impl.Flow;
import cc.pritanix.pipeio.impl.TestFaucet;
import cc.pritanix.pipeio.sink.file.FileSink;

import java.util.Arrays;

import org.junit.Assert;
import org.junit.Test;

public class ConfigurationTest {

  @Test
  public void testConfigureFromPipelineModel() {
    final IPipeline<byte[], byte[]> pipeline = Flow.from(new TestFaucet<byte[], byte[]>()).into(new FileSink()).compile();
    final PropertyModel model = pipeline.getConfigurationModel();
    Assert.assertEquals(2, model.getPropertiesWithoutCategory().size());

    final PropertyModel.Property path = model.getProperty(FileSink.PROP_PATH);
    Assert.assertTrue(path.isRequired());
    Assert.assertFalse(path.hasDefaultValue());
    // A null validator is what Validators.getValidatorFor returns for a property with an empty
    // validation model.
    Assert.assertNull(path.getValidator());
    final PropertyModel.Property operation = model.getProperty(FileSink.PROP_OPERATION);
    Assert.assertEquals("NEW", operation.defaultValue());
    Assert.assertEquals(IPropertyValidator.ValueType.ENUM, operation.valueType());
    // The valid values are the enum's constant names in declaration order, as EnumUtils returns
    // the constants.
    Assert.assertEquals(Arrays.asList("NEW", "APPEND"), ((EnumValidator) operation.getValidator()).getValidValues());
    Assert.assertTrue(operation.description().startsWith("Specifies whether"));

    final ConfigurationBuilder builder = ConfigurationBuilder.forModel(model);
    try {
      // setValue validates at once, so the bad value is refused with the validator's text before
      // compile is called.
      builder.setValue(FileSink.PROP_OPERATION, "DELETE");
      Assert.fail("An operation outside the enum should be refused.");
    } catch (final IllegalArgumentException ex) {
      Assert.assertEquals(IListValidator.ERROR_TEXT, ex.getMessage());
    }
    try {
      // compile refuses while a required property without a default has no value, and names that
      // property in its message.
      builder.compile();
      Assert.fail("The path is required.");
    } catch (final IllegalStateException ex) {
      Assert.assertTrue(ex.getMessage().contains(FileSink.PROP_PATH));
    }

    final Configuration config = builder.setValue(FileSink.PROP_PATH, "out.txt").compile();
    // The operation was never set, so its default NEW is read back as the enum constant.
    Assert.assertEquals(FileSink.Operation.NEW, config.<FileSink.Operation>getEnumEntry(FileSink.PROP_OPERATION));
    Assert.assertEquals("out.txt", config.getStringValue(FileSink.PROP_PATH));
  }

  @Test
  public void testIntervals() {
    // The specs are lower...upper with the upper bound excluded: 0 and 65534 pass, while 65535 and
    // -1 fail.
    final IntegerValidator closed = new IntegerValidator("0...65535");
    Assert.assertNull(closed.validate("0"));
    Assert.assertNull(closed.validate("65534"));
    Assert.assertNotNull(closed.validate("65535"));
    Assert.assertNotNull(closed.validate("-1"));

    // Without an upper bound the interval is open above, so the validator reports a null upper
    // bound and even Integer.MAX_VALUE passes.
    final IntegerValidator open = new IntegerValidator("0...");
    Assert.assertEquals(IPropertyValidator.ValidatorType.INTERVAL, open.getValidatorType());
    Assert.assertNull(open.getUpperBound());
    Assert.assertNull(open.validate(Integer.toString(Integer.MAX_VALUE)));
    Assert.assertNotNull(open.validate("-1"));

    // Without a lower bound any small value passes, while the upper bound 1.5 itself is still
    // excluded.
    final FloatValidator below = new FloatValidator("...1.5");
    Assert.assertNull(below.validate("-100"));
    Assert.assertNotNull(below.validate("1.5"));
  }

  @Test
  public void testListsStringsAndBooleans() {
    // Comma-separated specs make a list of allowed values; a value outside the list gets
    // IListValidator.ERROR_TEXT as its error.
    final StringValidator list = new StringValidator("a,b");
    Assert.assertNull(list.validate("b"));
    Assert.assertEquals(IListValidator.ERROR_TEXT, list.validate("c"));

    // Empty specs put no limit on a string.
    Assert.assertNull(new StringValidator("").validate("any host"));

    final BooleanValidator bool = new BooleanValidator("");
    Assert.assertNull(bool.validate("TRUE"));
    Assert.assertNotNull(bool.validate("yes"));
  }

  /**
   * Each validation model is type[:specs] as Validators splits it. For example, "int:1..." gives
   * count an interval starting at 1 with no upper end, and "float:0...1" lets ratio run from 0 up
   * to, but not including, 1.
   */
  @AtProperties({
      @AtProperties.Property(name = "host", validationModel = "string"),
      @AtProperties.Property(name = "count", value = "3", isRequired = true, validationModel = "int:1..."),
      @AtProperties.Property(name = "ratio", validationModel = "float:0...1"),
      @AtProperties.Property(name = "on", value = "false", validationModel = "boolean")
  })
  private static class Component {}

  /** Redeclares a property of its superclass with another default. */
  @AtProperties.Property(name = "count", value = "5", validationModel = "int:1...")
  private static class LargerComponent extends Component {}

  @Test
  public void testValidatorsByModel() {
    final PropertyModel model = PropertyModel.forClasses(Arrays.asList(Component.class));
    // Only host and ratio are set; count and on are left to their defaults.
    final Configuration config = ConfigurationBuilder.forModel(model).setValue("host", "localhost").setValue("ratio", 0.5f).compile();

    // the default of a required property stands in for its value
    Assert.assertEquals(3, config.getIntValue("count"));
    Assert.assertFalse(config.getBooleanValue("on"));
    Assert.assertEquals(0.5f, config.getFloatValue("ratio"), 0f);
    Assert.assertEquals(IPropertyValidator.ValueType.STRING, model.getProperty("host").valueType());

    try {
      ConfigurationBuilder.forModel(model).setValue("count", 0);
      Assert.fail("0 is below the interval.");
    } catch (final IllegalArgumentException ex) {
      Assert.assertTrue(ex.getMessage().startsWith("Given value is not within the interval"));
    }

    final PropertyModel larger = PropertyModel.forClasses(Arrays.asList(LargerComponent.class));
    // The subclass's own annotation wins: count now defaults to 5. Because the redeclaration
    // leaves out isRequired, count is no longer required.
    Assert.assertEquals(5, ConfigurationBuilder.forModel(larger).setValue("host", "localhost").compile().getIntValue("count"));
    Assert.assertFalse(larger.getProperty("count").isRequired());
  }

}
