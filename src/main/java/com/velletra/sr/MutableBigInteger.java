package com.velletra.sr;

import java.math.BigInteger;

/**
 * The big-number arithmetic of the registration code (Saver.getCode, getCodedChecksum, isValid).
 * A code writes a number in base 64 over CODE_CHARS, most significant digit first, followed by
 * four checksum digits; '-' separators are ignored when one is read back.
 */
public class MutableBigInteger {
	static final String CODE_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.,";
	private static final BigInteger BASE = BigInteger.valueOf(CODE_CHARS.length());
	private static final int CHECKSUM_LENGTH = 4;

	private BigInteger value;

	private MutableBigInteger(BigInteger value) {
		this.value = value;
	}

	/** From decimal text. */
	public static MutableBigInteger createFrom(String decimal) {
		return new MutableBigInteger(new BigInteger(decimal));
	}

	public MutableBigInteger powMod(MutableBigInteger exponent, MutableBigInteger modulus) {
		return new MutableBigInteger(value.modPow(exponent.value, modulus.value));
	}

	public MutableBigInteger mod(MutableBigInteger modulus) {
		return new MutableBigInteger(value.mod(modulus.value));
	}

	public String encodeToCode() {
		StringBuilder s = new StringBuilder();
		BigInteger v = value;
		do {
			BigInteger[] qr = v.divideAndRemainder(BASE);
			s.insert(0, CODE_CHARS.charAt(qr[1].intValue()));
			v = qr[0];
		} while (v.signum() > 0);
		return s.toString();
	}

	/**
	 * Reads a code as Saver.getCode writes it. Null when it holds a character outside CODE_CHARS,
	 * is too short or its checksum digits do not match.
	 */
	public static MutableBigInteger fromCode(String code) {
		code = code.replace("-", "");
		if (code.length() <= CHECKSUM_LENGTH)
			return null;
		String digits = code.substring(0, code.length() - CHECKSUM_LENGTH);
		BigInteger v = BigInteger.ZERO;
		for (int i = 0; i < digits.length(); i++) {
			int d = CODE_CHARS.indexOf(digits.charAt(i));
			if (d < 0)
				return null;
			v = v.multiply(BASE).add(BigInteger.valueOf(d));
		}
		if (!Saver.getCodedChecksum(digits, CHECKSUM_LENGTH).equals(code.substring(digits.length())))
			return null;
		return new MutableBigInteger(v);
	}

	public String toString() {
		return value.toString();
	}
}
