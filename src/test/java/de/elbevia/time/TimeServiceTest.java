/*
 * Registers a listener with a one-unit period on the shared TimeService and waits at most five
 * seconds for two notifications. They arrive while the test thread waits, so a latch counts them.
 */
package de.elbevia.time;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TimeServiceTest {

	@Test
	public void callsARegisteredListenerEachPeriod() throws Exception {
		final CountDownLatch ticks = new CountDownLatch(2);
		TimeService.getTimeService().registerListener(new TimeListener() {
			public void notifytimeupdate() {
				ticks.countDown();
			}

			public int getPeriod() {
				return 1;
			}
		});
		assertTrue(ticks.await(5, TimeUnit.SECONDS));
	}
}
