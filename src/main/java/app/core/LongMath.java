/*
 * Reduces a long by a divisor, reading a negative dividend as its unsigned 64-bit value, so a
 * positive divisor never gives a negative result.
 */
package app.core;

public class LongMath {

	public static long positiveMod(final long dividend, final long divisor) {

		long result = 0;
		if (dividend >= 0) {

			result = dividend % divisor;

		} else {

			// Negative dividend - remainder of its unsigned 64-bit value

			final long dividendPart = (dividend & 0x7fffffffffffffffL)
					% divisor;

			// This is 2^63 mod divisor. For -1 mod 10: low bits give 7, plus 8 is 15, so the
			// result is 5.
			final long halfMaxPart = ((Long.MAX_VALUE % divisor) + 1);
			result = (halfMaxPart + dividendPart) % divisor;

		}
		return result;

	}

}
