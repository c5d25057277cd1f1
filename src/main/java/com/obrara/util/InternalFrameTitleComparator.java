package com.obrara.util;

import java.util.Comparator;

import javax.swing.JInternalFrame;

/**
 * Compares {@code JInternalFrame} instances by the {@code String} values
 * obtained from {@code JInternalFrame#getTitle()}.
 */
class InternalFrameTitleComparator implements Comparator {

    /**
     * Compares the titles of two {@code JInternalFrame}s character by
     * character. A title that is a prefix of the other, the empty title
     * included, sorts first. Objects that are not
     * both {@code JInternalFrame}s are compared as empty titles.
     */

    public final int compare(final Object o1, final Object o2) {
        // Objects that are not both internal frames keep these empty titles, which end the
        // comparison at once with 0.
        String s1 = "";
        String s2 = "";
        if (o1 instanceof JInternalFrame && o2 instanceof JInternalFrame) {
            s1 = ((JInternalFrame) o1).getTitle();
            s2 = ((JInternalFrame) o2).getTitle();
        }

        // An empty title on either side ends the comparison at once; the shorter title then sorts
        // first.
        boolean wearedoneyet = s1.length() == 0 || s2.length() == 0;
        int compresult = Integer.compare(s1.length(), s2.length());
        int pos = 0;
        while (!wearedoneyet) {
            if (s1.charAt(pos) != s2.charAt(pos)) {
                wearedoneyet = true;

                if (s1.charAt(pos) > s2.charAt(pos)) {
                    compresult = 1;
                } else {
                    compresult = -1;
                }

            } else {
                pos++;
                // The non-short-circuit | evaluates both tests; either running out ends the loop
                // with compresult still the comparison of the lengths, so "Ab" sorts before "Abc".
                if (pos >= s1.length() | pos >= s2.length()) {
                    wearedoneyet = true;
                }
            }

        }
        return compresult;
    }

    /**
     * Indicates whether some other object is &quot;equal to&quot; this
     * Comparator: every InternalFrameTitleComparator is; any other object is
     * asked whether it equals this one.
     * 
     * @param obj
     *            the reference object with which to compare.
     * @return true for an InternalFrameTitleComparator, false for null, else
     *         the result of <code>obj.equals(this)</code>.
     */
    @Override
    public final boolean equals(final Object obj) {
        // Equality is delegated to the other object; null equals nothing.
        return (obj instanceof InternalFrameTitleComparator || obj != null && obj.equals(this));
    }

    /**
     * Returns a String representation of this Comparator.
     * 
     * @return The String "FILE_NAME".
     */
    @Override
    public final String toString() {
        return "FILE_NAME";
    }
}
