/*
 * Checks that an InternalFrameTitleComparator equals any other new instance of its class but is
 * never equal to null.
 */
package com.obrara.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InternalFrameTitleComparatorTest {

    @Test
    public void equalsAnotherComparatorOfItsKindButNotNull() {
        assertTrue(new InternalFrameTitleComparator().equals(new InternalFrameTitleComparator()));
        assertFalse(new InternalFrameTitleComparator().equals(null));
    }
}
