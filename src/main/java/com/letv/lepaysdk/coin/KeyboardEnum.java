package com.letv.lepaysdk.coin;

/**
 * The keys of the pay-password keypad: the ten digits, delete one, delete all (longdel, also a
 * long press on delete), cancel and confirm.
 */
public enum KeyboardEnum {
	one("1"), two("2"), three("3"), four("4"), five("5"), six("6"), seven("7"), eight("8"), nine("9"),
	zero("0"), del("del"), longdel("longdel"), cancel("cancel"), sure("sure");

	private final String value;

	KeyboardEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public boolean isDigit() {
		return value.length() == 1;
	}
}
