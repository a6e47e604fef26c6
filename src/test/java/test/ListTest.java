/*
 * Holds only an empty per-test setup and declares no tests.
 */
package test;

import org.junit.Before;

public class ListTest {

	@Before
	public void setUp() throws Exception {
		
	}
}
