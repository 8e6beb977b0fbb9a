/*
 * Guards that throw IllegalArgumentException with only the parameter's name as the message.
 */
package pl.com.galmelix.util;

/**
 * Sprawdzanie parametrów metod.
 */
public class ParameterValidator {

	private ParameterValidator() {
	}

	public static void assertNotNull(String name, Object value) {
		if (value == null) {
			throw new IllegalArgumentException(name);
		}
	}

	public static void assertNotEmpty(String name, String value) {
		if (StringUtil.isEmpty(value)) {
			throw new IllegalArgumentException(name);
		}
	}

	public static void assertRange(String name, int value, int min, int max) {
		// Both ends are inclusive: with min 1 and max 5, the value 5 passes and 6 throws.
		if (value < min || value > max) {
			throw new IllegalArgumentException(name);
		}
	}
}
