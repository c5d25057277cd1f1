/*
 * Tests Neighbours, a bounded collection of Neighbour peers ordered by an exchangeable comparator.
 * The tests cover eviction on add, shrinking with setMaxNeighbours, timestamp changes, and
 * forwarding a query to matching peers. The comparators are also checked directly, both pairwise
 * in both argument orders and by sorting lists.
 */
package de.elbevia.text.neighbours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

import de.elbevia.text.description.Description;

public class NeighboursTest {

	/**
	 * Builds a neighbour whose profile holds the given terms without explicit weights.
	 */
	private static Neighbour neighbour(int id, String... terms) {
		Description d = new Description();
		for (String t : terms) {
			d.put(t);
		}
		return new Neighbour(id, d);
	}

	@Test
	public void keepsTheMostSimilarNeighboursWithinItsLimit() {
		Description profile = neighbour(0, "a", "b", "c").getProfile();
		// Against profile a, b, c, n1 shares one term, n2 three and n3 two. Adding n3 to a full
		// set of two therefore evicts n1.
		Neighbours ns = new Neighbours(2, new NeighboursBySimpleSimilarityComparator(profile), profile);
		Neighbour n1 = neighbour(1, "a"), n2 = neighbour(2, "a", "b", "c"), n3 = neighbour(3, "a", "b");
		assertTrue(ns.add(n1));
		assertTrue(ns.add(n2));
		assertTrue(ns.add(n3));
		assertFalse(ns.contains(n1));
		// A neighbour sharing no term ranks below both kept ones and is refused.
		assertFalse(ns.add(neighbour(4, "x")));
		assertEquals(new HashSet<Neighbour>(Arrays.asList(n2, n3)), ns.getAllNeighbours());
		ns.setMaxNeighbours(1);
		assertEquals(Collections.singleton(n2), ns.getAllNeighbours());

		Description query = neighbour(0, "b").getProfile();
		// Forward also writes the computed similarity into the neighbour, which the next line
		// reads back.
		assertEquals(Collections.singleton(n2), ns.forward(query));
		assertEquals(1.0, n2.getSimilarity(), 0);
		assertTrue(ns.forward(neighbour(0, "z").getProfile()).isEmpty());
	}

	@Test
	public void intergroupNeighboursKeepTheLessSimilarPeerAtTimestampZero() {
		Description profile = neighbour(0, "a", "b").getProfile();
		// With room for one, the intergroup comparator keeps the peer that shares no term with the
		// profile.
		Neighbours ns = new Neighbours(1, new IntergroupNeighboursComparator(profile), profile);
		Neighbour near = neighbour(1, "a", "b"), far = neighbour(2, "x");
		assertTrue(ns.add(near));
		assertTrue(ns.add(far));
		assertEquals(Collections.singleton(far), ns.getAllNeighbours());
	}

	@Test
	public void changedTimestampsReorderTheNeighbours() {
		// The ids are deliberately crossed with the variable names: n1 has id 2 and n2 has id 1.
		// Timestamps 1, 5 and 9 make n3 the one refused.
		Neighbours ns = new Neighbours(2, new NeighboursByTimestampComparator());
		Neighbour n1 = neighbour(2, "a"), n2 = neighbour(1, "b"), n3 = neighbour(3, "c");
		n1.setTimestamp(1);
		n2.setTimestamp(5);
		n3.setTimestamp(9);
		ns.add(n1);
		ns.add(n2);
		assertFalse(ns.add(n3));
		// Once the reset timestamps no longer separate them, shrinking to one keeps n2, the lower
		// id. This matches the id tie-break checked in comparatorsGiveAnOrderWhateverThePartner.
		ns.resetAllTimestamps();
		ns.setMaxNeighbours(1);
		assertEquals(Collections.singleton(n2), ns.getAllNeighbours());

		Description profile = neighbour(0, "a").getProfile();
		// Against profile a, n1 and n3 share the term and n2 does not. With timestamps 1, 4 and 3,
		// n3 is the one refused.
		ns = new Neighbours(2, new IntergroupNeighboursComparator(profile), profile);
		n1 = neighbour(1, "a");
		n2 = neighbour(2, "x");
		n3 = neighbour(3, "a");
		n1.setTimestamp(1);
		n2.setTimestamp(4);
		n3.setTimestamp(3);
		ns.add(n1);
		ns.add(n2);
		assertFalse(ns.add(n3));
		ns.updateTimestamps(10);
		ns.setMaxNeighbours(1);
		assertEquals(Collections.singleton(n2), ns.getAllNeighbours());
	}

	/** each neighbour ranks before the ones after it, asked in either order */
	private static void assertOrder(Comparator c, Neighbour... ns) {
		// Checks every pair both ways, so the comparator must give an order that does not depend
		// on argument order.
		for (int i = 0; i < ns.length; i++) {
			for (int j = i + 1; j < ns.length; j++) {
				assertTrue(c.compare(ns[i], ns[j]) < 0);
				assertTrue(c.compare(ns[j], ns[i]) > 0);
			}
		}
	}

	@Test
	public void comparatorsGiveAnOrderWhateverThePartner() {
		Description profile = neighbour(0, "a", "b").getProfile();
		// cluster: more shared terms and an older timestamp rank first (0, 1 - log 2, 2 - log 6)
		Neighbour fresh = neighbour(1, "x"), two = neighbour(2, "a"), six = neighbour(3, "a", "b");
		two.setTimestamp(2);
		six.setTimestamp(6);
		assertOrder(new ClusterNeighboursComparator(profile), two, six, fresh);
		// intergroup: fewer shared terms and a newer timestamp rank first (2, 1 + log 2, log 6)
		fresh = neighbour(1, "a", "b");
		two = neighbour(2, "a");
		six = neighbour(3, "x");
		two.setTimestamp(2);
		six.setTimestamp(6);
		assertOrder(new IntergroupNeighboursComparator(profile), two, six, fresh);

		// These two differ only in id. Each comparator must still rank the lower id first rather
		// than call them equal.
		Neighbour first = neighbour(1, "a"), second = neighbour(2, "a");
		assertOrder(new ClusterNeighboursComparator(profile), first, second);
		assertOrder(new IntergroupNeighboursComparator(profile), first, second);
		assertOrder(new EgoisticNeighboursComparator(), first, second);
	}

	@Test
	public void egoisticNeighboursRankByAnswers() {
		// Five answers rank many above few, so with room for one, few is evicted and a new peer
		// with no answers set is refused.
		Neighbours ns = new Neighbours(1, new EgoisticNeighboursComparator());
		Neighbour few = neighbour(1, "a"), many = neighbour(2, "b");
		many.setNumberOfAnswers(5);
		assertTrue(ns.add(few));
		assertTrue(ns.add(many));
		assertEquals(Collections.singleton(many), ns.getAllNeighbours());
		assertFalse(ns.add(neighbour(3, "c")));
	}

	@Test
	public void comparatorsOrderNeighbours() {
		Description profile = neighbour(0, "a", "b").getProfile();
		Neighbour near = neighbour(1, "a", "b"), far = neighbour(2, "a");
		near.setTimestamp(1);
		far.setTimestamp(1);
		List<Neighbour> l = Arrays.asList(near, far);
		// Far shares fewer profile terms at the same timestamp, so intergroup puts it first.
		Collections.sort(l, new IntergroupNeighboursComparator(profile));
		assertEquals(far, l.get(0));
		far.setTimestamp(5);
		// The timestamp comparator puts the lower timestamp, near's 1, before far's 5.
		Collections.sort(l, new NeighboursByTimestampComparator());
		assertEquals(near, l.get(0));
		far.setSimilarity(0.9);
		near.setSimilarity(0.1);
		// Sorting by the stored similarity field puts the higher value, far's 0.9, first.
		Collections.sort(l, new NeighboursBySimFieldComparator());
		assertEquals(far, l.get(0));
		// Only near's profile holds b, so both query-based comparators put it first.
		Collections.sort(l, new NeighboursByCosinusSimilarityComparator(neighbour(0, "b").getProfile()));
		assertEquals(near, l.get(0));
		Collections.sort(l, new NeighboursByScalarproductComparator(neighbour(0, "b").getProfile()));
		assertEquals(near, l.get(0));
	}
}
