package cc.pritanix.pipeio.util;

import java.util.Arrays;
import java.util.List;

public final class EnumUtils {

    private EnumUtils() {}

    /**
     * Returns the constants of an enum.
     *
     * @param className The binary name of the enum class.
     * @return The constants in their order.
     */
    public static List<?> getEnumValues(final String className) {
        try {
            final Object[] values = Class.forName(className).getEnumConstants();
            // getEnumConstants returns null for any class that is not an enum, so this check is
            // what separates the two failures.
            if (values == null) {
                throw new IllegalArgumentException(className + " is not an enum.");
            }
            return Arrays.asList(values);
        } catch (final ClassNotFoundException ex) {
            // A missing class is reported as an IllegalArgumentException too, so callers handle
            // one exception type.
            throw new IllegalArgumentException("Unknown enum " + className, ex);
        }
    }

}
