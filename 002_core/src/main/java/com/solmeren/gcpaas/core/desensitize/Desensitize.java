/*
 * Field annotation that sends Jackson serialization of the field through DesensitizeSerializer,
 * carrying a regex and a replacement; Default holds preset pairs for common kinds of data.
 */
package com.solmeren.gcpaas.core.desensitize;

import com.fasterxml.jackson.annotation.JacksonAnnotationsInside;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@JacksonAnnotationsInside
@JsonSerialize(using = DesensitizeSerializer.class)
public @interface Desensitize {

	/**
	 * With the defaults, every character is masked on its own: "abc" becomes "***".
	 */
	String regex() default ".";

	String replacement() default "*";

	interface Default {

		interface PASSWORD {
			String regex = "^(.+)$";
			String replacement = "***";
		}

		interface EMAIL {
			String regex = "(.{3}).+(@[a-zA-Z.0-9]+)$";
			String replacement = "$1***$2";
		}

		interface PHONE {
			String regex = "^(.{3}).+(.{4})$";
			String replacement = "$1****$2";
		}

		interface ID_CARD {
			String regex = "^(.{6}).+(.{4})$";
			String replacement = "$1********$2";
		}
	}

}
