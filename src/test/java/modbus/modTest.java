/*
 * Checks that err.getObj finds each failure by its text, and turns any other text, even null, into
 * COMM_ERROR.
 */
package modbus;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class modTest {

	@Test
	public void getObjFindsEachTextAndElseOtherFailure() {
		for (final mod.err e : mod.err.values()) {
			assertEquals(e, mod.err.getObj(e.text));
		}
		assertEquals(mod.err.COMM_ERROR, mod.err.getObj("Target closed the link"));
		assertEquals(mod.err.COMM_ERROR, mod.err.getObj(null));
	}
}
