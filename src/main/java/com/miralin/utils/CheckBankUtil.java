/*
 * Checks a bank card number with the Luhn check digit.
 */
package com.miralin.utils;

/**
 * 银行卡号校验（Luhn 校验位）
 */
public class CheckBankUtil {

	private CheckBankUtil() {
	}

	public static boolean checkBankCard(String cardNo) {
		// Only 13 to 19 plain digits pass; null, spaces or dashes return false.
		if (cardNo == null || !cardNo.matches("\\d{13,19}")) {
			return false;
		}
		int sum = 0;
		for (int i = cardNo.length() - 1, k = 0; i >= 0; i--, k++) {
			int d = cardNo.charAt(i) - '0';
			// Every second digit counting from the right (k odd) is doubled, and a two-digit
			// result has 9 taken off; for example, 7 becomes 14 and then 5.
			if (k % 2 == 1) {
				d *= 2;
				if (d > 9) {
					d -= 9;
				}
			}
			sum += d;
		}
		// The number is valid when the total is a multiple of 10.
		return sum % 10 == 0;
	}
}
