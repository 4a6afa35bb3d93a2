/*
 * Static helpers that apply the Desensitize.Default patterns, or a pair the caller supplies, to a
 * string; each throws NullPointerException on null input.
 */
package com.solmeren.gcpaas.core.desensitize;

public class DesensitizeUtils {

	public static String idCard(String idCard) {
		return idCard.replaceAll(Desensitize.Default.ID_CARD.regex, Desensitize.Default.ID_CARD.replacement);
	}

	public static String phone(String phone) {
		// Needs at least eight characters: "12345678901" becomes "123****8901", and shorter input
		// comes back unchanged.
		return phone.replaceAll(Desensitize.Default.PHONE.regex, Desensitize.Default.PHONE.replacement);
	}

	public static String email(String email) {
		return email.replaceAll(Desensitize.Default.EMAIL.regex, Desensitize.Default.EMAIL.replacement);
	}

	public static String password(String password) {
		return password.replaceAll(Desensitize.Default.PASSWORD.regex, Desensitize.Default.PASSWORD.replacement);
	}

	public static String custom(String input, String regex, String replacement) {
		return input.replaceAll(regex, replacement);
	}

}
