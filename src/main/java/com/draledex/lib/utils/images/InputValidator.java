package com.draledex.lib.utils.images;

import java.util.regex.Pattern;

/**
 * The checks of the sign-up form's fields.
 */
public final class InputValidator {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /** A French number: ten digits from 0, or +33 and nine digits. */
    private static final Pattern PHONE = Pattern.compile("^(0\\d{9}|\\+33\\d{9})$");
    private static final int PASSWORD_MIN_LENGTH = 8;

    private InputValidator() {
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    public static boolean isValidPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /**
     * At least eight characters with a letter and a digit, and a character that is neither when
     * [withSpecialCharacter].
     */
    public static boolean isValidPassword(String password, boolean withSpecialCharacter) {
        if (password == null || password.length() < PASSWORD_MIN_LENGTH)
            return false;
        boolean letter = false, digit = false, special = false;
        for (char c : password.toCharArray()) {
            if (Character.isLetter(c)) letter = true;
            else if (Character.isDigit(c)) digit = true;
            else special = true;
        }
        return letter && digit && (special || !withSpecialCharacter);
    }
}
