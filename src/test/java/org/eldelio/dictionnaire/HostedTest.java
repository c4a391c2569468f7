/*
 * Base for all these tests: Robolectric runs each one, with a fresh Backend from Host.boot before
 * it and stopped after.
 */
package org.eldelio.dictionnaire;

import backend.Backend;
import backend.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test gets a fresh backend stand-in and the device parts (Host.boot), stopped after it. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedTest {

	/**
	 * Tests may replace this with Backend.start() mid-test, and stop then shuts down whichever
	 * instance is current.
	 */
	protected Backend backend;

	@Before
	public void boot() throws Exception {
		backend = Host.boot();
	}

	@After
	public void stop() {
		backend.stop();
	}
}
