/*
 * Orders strings alphabetically while ignoring letter case, using String.compareToIgnoreCase; a
 * null argument throws.
 */
package com.runner.org.friend.util;

import java.util.Comparator;

public class LanguageComparator_EN implements Comparator<String> {

    @Override
    public int compare(String ostr1, String ostr2) {

        return ostr1.compareToIgnoreCase(ostr2);
    }

}
