/*
 * Tests that a peer list keeps its peers sorted by address as they are added and refuses
 * duplicates. It also checks lookup of a peer by exact host address and the index range of the
 * peers inside a network.
 */
package melrafen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import melrafen.core.Peer;

import org.junit.Test;

public class PeerListTest {

    private static Peer peer(int a, int b, int c, int d) {
        Peer p = new Peer();
        p.setAddress(a, b, c, d);
        return p;
    }

    @Test
    public void keepsPeersInAddressOrderAndFindsRanges() {
        PeerList list = new PeerList(0);
        int[][] addresses = {{1, 1, 1, 20}, {1, 1, 1, 10}, {1, 1, 2, 1}, {1, 1, 1, 15}, {1, 0, 9, 9}, {2, 1, 1, 1}};
        for (int[] a : addresses)
            assertTrue(list.add(peer(a[0], a[1], a[2], a[3])));
        assertFalse(list.add(peer(1, 1, 1, 15)));
        assertFalse(list.add(peer(0, 0, 0, 0)));
        assertEquals(6, list.size());
        for (int i = 1; i < list.size(); i++)
            assertTrue(list.get(i - 1).getAddress().compareTo(list.get(i).getAddress()) < 0);

        Peer p = list.getByAddress(new Address("1.1.1.15"));
        assertEquals("1.1.1.15/32", p.getAddress().toString());
        assertNull(list.getByAddress(new Address("1.1.1.16")));
        // Only an exact host match counts, so the /24 network address finds no peer even though
        // peers lie inside it.
        assertNull(list.getByAddress(new Address("1.1.1.0/24")));

        Address net = new Address("1.1.1.0/24");
        assertEquals("1.1.1.10/32", list.get(list.getLowestIndexFor(net)).getAddress().toString());
        assertEquals("1.1.1.20/32", list.get(list.getHighestIndexFor(net)).getAddress().toString());
        Address a1 = new Address("1.0.0.0/8");
        assertEquals(0, list.getLowestIndexFor(a1));
        assertEquals(4, list.getHighestIndexFor(a1));
        assertEquals(-1, list.getLowestIndexFor(new Address("1.1.3.0/24")));
        assertEquals(-1, list.getHighestIndexFor(new Address("3.0.0.0/8")));
        // The lookup returns the stored peer object itself.
        assertSame(list.get(5), list.getByAddress(new Address(2, 1, 1, 1)));
    }
}
