/*
 * Masks a password field by returning a live view over the typed text in which each character
 * reads as '*'.
 */
package com.elrivia.service.utils;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/** Shows every typed character as '*'. */
public class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        // The view wraps source rather than copying it, so its length follows the text as the user
        // types.
        return new CharSequence() {
            public int length() {
                return source.length();
            }

            public char charAt(int index) {
                return '*';
            }

            public CharSequence subSequence(int start, int end) {
                // Sub-ranges are masked as well, so no slice of the text exposes the real
                // characters.
                return getTransformation(source.subSequence(start, end), view);
            }

            @Override
            public String toString() {
                // toString() gives one '*' per character, so reading the text as a String shows
                // only the mask.
                return "*".repeat(length());
            }
        };
    }
}
