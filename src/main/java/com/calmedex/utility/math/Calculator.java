/*
 * Computes n! as a BigInteger by multiplying 2 through n, and stores results for n below 1024 in a
 * shared static array so later calls return the stored value.
 */
package com.calmedex.utility.math;

import java.math.BigInteger;

public final class Calculator {

	private static final BigInteger[] FACT_RESULT_POOL = new BigInteger[1024];
	
	private Calculator() {
	}

	public static BigInteger factorial(int n) {
		if (n < 0) {
			throw new IllegalArgumentException();
		}
		BigInteger result = null; 
		if (n < FACT_RESULT_POOL.length) {
			result = FACT_RESULT_POOL[n];
		}

		if (result != null) {
			return result;
		}
		
		result = BigInteger.ONE;
		// Starting at 2 makes both 0 and 1 return ONE.
		for (int i = 2; i <= n; i++) {
			result = result.multiply(BigInteger.valueOf(i));
		}
		
		if (n < FACT_RESULT_POOL.length) {
			FACT_RESULT_POOL[n] = result;
		}
		return result;
	}
}
