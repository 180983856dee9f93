/*
 * Checks that every BACnet unit maps to a group and an index within it and back again, and that an
 * unknown value falls to NO_UNITS.
 */
package bacnet;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class bacTest {

	@Test
	public void everyUnitRoundTripsThroughComboIndices() {
		final bac.cbx_idx_t cbx = new bac.cbx_idx_t();
		for (final bac.unit u : bac.unit.values()) {
			cbx.units = u.getEnum();
			bac.UnitsToCbx(cbx);
			final bac.group g = bac.group.values()[cbx.grp_idx];
			assertEquals(u, bac.unit.values()[g.getIndex() + cbx.unit_idx]);
			// Setting -1 clears units, so only CbxToUnits can restore it.
			cbx.units = -1;
			bac.CbxToUnits(cbx);
			assertEquals(u.getEnum(), cbx.units);
		}
	}

	@Test
	public void unknownValueLandsOnNoUnits() {
		final bac.cbx_idx_t cbx = new bac.cbx_idx_t();
		cbx.units = 9999;
		bac.UnitsToCbx(cbx);
		assertEquals(bac.group.OTHER.ordinal(), cbx.grp_idx);
		bac.CbxToUnits(cbx);
		assertEquals(95, cbx.units);
	}
}
