/*
 * Holds app settings and a random helper that returns a whole number from 0 to modulus inclusive.
 */
package com.vallaza.pokeshare.Constants;

public class AppConstants {

    // Settings
    public static final String BASE_64_KEY = ""; // Base64-encoded public key

    public static final boolean TAKING_SCREENSHOTS = false;

    public static int random(final int modulus) {
        return (int)(Math.random() * (modulus + 1));
    }
}
