/*
 * Static helpers for credential checks. They compare a stored password with a given one, detect a
 * "$2a$" hash prefix, reject empty or "NA" user values, and produce an MD5 hex digest.
 */
package com.melvitix.software.branenia.util;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * This class is used to hash passwords and identify if a password is hashed or not.
 */
public class AuthorizationUtil {

    private static boolean hasValidCredentials(String savedPwd, String account) {
        return account.equals(savedPwd);
    }

    public static boolean hasValidHashedCredentials(String encryptedPassword, String notEncryptedPassword) {
        // This is plain string equality: it is true only when both strings match exactly, and a
        // null encryptedPassword throws NullPointerException.
        return hasValidCredentials(notEncryptedPassword, encryptedPassword);
    }

    public static boolean verifyPasswordIsHashed(String password) {
        // A null password counts as hashed and returns true.
        return password == null || password.startsWith("$2a$");
    }

    public static boolean validUser(final String username, final String password) {
        return (username != null && !username.isEmpty() && !username.equals("NA")) && (password != null && !password.isEmpty() && !password.equals("NA"));
    }

    public static String md5(final String value) {

        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(value.getBytes(Charset.forName("US-ASCII")), 0, value.length());
            final byte[] magnitude = digest.digest();
            final BigInteger bi = new BigInteger(1, magnitude);
            // The width is twice the digest length, so 16 bytes give "%032x" and leading zero
            // bytes keep their hex digits. Signum 1 keeps the number non-negative.
            return String.format("%0" + (magnitude.length << 1) + "x", bi);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable.
        return "";
    }

}
