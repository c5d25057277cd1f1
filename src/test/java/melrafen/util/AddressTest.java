/*
 * Tests IPv4 addresses with a prefix length. It covers parsing with and without a mask, range
 * ends, membership in networks, narrowing the mask and splitting into octets.
 */
package melrafen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AddressTest {

    @Test
    public void parsesMasksAndPrintsAddresses() {
        Address net = new Address("10.20.30.40/16");
        assertEquals("10.20.0.0/16", net.toString());
        assertEquals("10.20.255.255/32", net.highestInRange().toString());
        assertEquals("10.20.0.0/32", net.lowestInRange().toString());
        assertEquals(new Address(10, 20, 7, 1).getAddressAsLong(), new Address("10.20.7.1").getAddressAsLong());
        assertTrue(new Address(10, 20, 7, 1).isInNetOf(net));
        assertFalse(new Address(10, 21, 7, 1).isInNetOf(net));
        // A network is not a subnet of a network with the same address and mask, but it is a
        // subnet of the enclosing /8.
        assertFalse(net.isInSubnetOf(new Address(10, 20, 0, 0, 16)));
        assertTrue(net.isInSubnetOf(new Address(10, 0, 0, 0, 8)));
        assertEquals("10.0.0.0/8", net.maskWith(8).toString());
        assertTrue(new Address("1.2.3.4").isHostAddress());
        // The octets come back as shorts, so values above 127 such as 200 and 255 stay positive.
        short[] parts = new Address("200.1.2.255").getSplittedAddress();
        assertEquals(200, parts[0]);
        assertEquals(255, parts[3]);
    }
}
