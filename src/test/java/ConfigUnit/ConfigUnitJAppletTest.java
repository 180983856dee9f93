/*
 * Drives the applet through its private Swing fields, reached by reflection, while a TargetDevice
 * on local port 502 answers as the controller. The test's own mod.device link reads or changes the
 * target's items directly. setUp starts the target before init(), since the fields are checked as
 * filled as soon as setUp returns. tearDown destroys the applet and closes both links and the
 * server, so the next test can bind port 502 again. Clicks run on the event thread through
 * invokeAndWait, and anything that finishes later, such as a label hiding or a reload, is polled
 * with waitFor.
 */
package ConfigUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import bacnet.bac;
import bas_remote.bas_cfg_t;
import modbus.mod;
import standin.AppletHost;
import standin.TargetDevice;

/**
 * Runs the applet as its host does, against the target stand-in on port 502, and reads the
 * target's state through a link of the test's own.
 */
public class ConfigUnitJAppletTest {
	private TargetDevice target;
	private ConfigUnitJApplet applet;
	private VirtualPanel virt;
	private final mod.device dev = new mod.device();

	@Before
	public void setUp() throws Exception {
		target = new TargetDevice(502);
		target.start();
		applet = new ConfigUnitJApplet();
		applet.setStub(new AppletHost(new File(".").toURI().toURL()));
		applet.init();
		virt = get(applet, "pnlVirtual");
	}

	@After
	public void tearDown() throws Exception {
		applet.destroy();
		dev.Disconnect();
		target.Close();
	}

	@SuppressWarnings("unchecked")
	private static <T> T get(final Object o, final String name) throws Exception {
		// getDeclaredField searches only the runtime class, so a field declared in a superclass is
		// not found; setAccessible opens private fields.
		final Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	private static void onEdt(final Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * doClick(0) runs the listeners at once on the event thread, and invokeAndWait returns only
	 * after they finish.
	 */
	private static void click(final Object owner, final String button) throws Exception {
		final JButton bn = get(owner, button);
		onEdt(new Runnable() {
			public void run() {
				bn.doClick(0);
			}
		});
	}

	private static void waitFor(final Callable<Boolean> c) throws Exception {
		// Polls every 50 ms and fails after about 8 seconds.
		final long end = System.currentTimeMillis() + 8000;
		while (!c.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	private static JTextField text(final Object owner, final String name) throws Exception {
		return get(owner, name);
	}

	//	The test's own link, with unit and channel selected on the target
	private mod.device dev(final int unit, final int chn) throws Exception {
		// Connects only once per test; IsConnected checks only the socket field, so after a
		// DropLinks it still reports true until a request fails.
		if (!dev.IsConnected()) {
			dev.Connect("localhost", 502, 3);
		}
		// 827 goes first because the target stores 836 in whichever unit 827 selects at that
		// moment.
		dev.WriteCfg(827, unit);
		dev.WriteCfg(836, chn);
		return dev;
	}

	private DefaultListModel channels() throws Exception {
		return get(virt, "listModel");
	}

	private bas_cfg_t channel(final int i) throws Exception {
		return (bas_cfg_t) channels().get(i);
	}

	private void select(final int chn) throws Exception {
		final JList list = get(virt, "LbxChannel");
		onEdt(new Runnable() {
			public void run() {
				list.setSelectedIndex(chn);
			}
		});
	}

	@Test
	public void loadFillsEveryTab() throws Exception {
		assertEquals("localhost", get(applet, "hostAddress"));
		assertEquals("Controller", text(applet, "EbxSystemName").getText());
		assertEquals("192.168.1.100", text(applet, "EbxIpAddress").getText());
		assertEquals("Main Unit", text(applet, "EbxUnitName").getText());
		// Item 805 holds 47808, which the field shows in hex: 11·4096 + 10·256 + 12·16 = 47808.
		assertEquals("0xBAC0", text(applet, "EbxUdpPort").getText());
		assertEquals("60", text(applet, "EbxTimeToLive").getText());
		assertEquals("500", text(applet, "EbxModPollDelay").getText());
		assertEquals("19200", this.<JComboBox>get(applet, "CbxBaudrate").getSelectedItem());
		assertEquals("Modbus RTU", this.<JComboBox>get(applet, "CbxProtocol").getSelectedItem());
		assertEquals(0, this.<JComboBox>get(applet, "CbxExpQty").getSelectedIndex());
		// These are the User Virtual unit's two channels, not the main unit's four inputs.
		assertEquals(2, channels().size());
		assertEquals("CHN 1:Zone Temp", channel(0).toString());
		assertEquals("CHN 2:Fan Status", channel(1).toString());
	}

	@Test
	public void updateWritesStoresChannelsAndRestarts() throws Exception {
		text(applet, "EbxSystemName").setText("North wing");
		// Renames a channel on the target only, so the assert on 837 below shows that UPDATE
		// writes back the applet's own channel list.
		dev(1, 0).WriteCfg(837, "Changed on target");
		click(applet, "BnUpdateCfg");
		assertEquals("North wing", dev(0, 0).ReadCfgStr(803));
		assertEquals("Zone Temp", dev(1, 0).ReadCfgStr(837));
		assertEquals("2", dev(1, 0).ReadCfgStr(835));
		assertEquals("4", dev(0, 0).ReadCfgStr(802));

		// Clears the restart value, then writes 824=1 with unit 1 selected, which removes the User
		// Virtual unit, so the next UPDATE must fail before writing 4 to 802.
		dev(0, 0).WriteCfg(802, 0);
		dev(1, 0).WriteCfg(824, 1);
		click(applet, "BnUpdateCfg");
		assertEquals("User Virtual unit not found", this.<JLabel>get(applet, "LblError").getText());
		assertEquals("0", dev(0, 0).ReadCfgStr(802));
	}

	//	Waits until the error label hides, and gives the time that took
	private static long waitHidden(final JLabel err) throws Exception {
		final long shown = System.currentTimeMillis();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !err.isVisible();
			}
		});
		return System.currentTimeMillis() - shown;
	}

	//	Clicks UPDATE with a bad value in a field, then puts the field back
	private void refused(final String field, final String value) throws Exception {
		final JLabel err = get(applet, "LblError");
		final String good = text(applet, field).getText();
		text(applet, field).setText(value);
		click(applet, "BnUpdateCfg");
		// The label was hidden before this click, so this check cannot pass on an earlier error;
		// waitHidden below keeps that true for the next call.
		assertTrue(err.isVisible());
		assertEquals("0", dev(0, 0).ReadCfgStr(801));
		waitHidden(err);
		text(applet, field).setText(good);
	}

	@Test
	public void badFieldShowsErrorAndWritesNothing() throws Exception {
		final JLabel err = get(applet, "LblError");
		refused("EbxIpAddress", "0.0.0.0");
		refused("EbxDevInstance", "abc");
		refused("EbxUdpPort", "0xBACX");

		text(applet, "EbxModPollDelay").setText("50");
		click(applet, "BnUpdateCfg");
		assertTrue(err.isVisible());
		assertEquals("Time value out of range (100<>30000)", err.getText());
		assertEquals("0", dev(0, 0).ReadCfgStr(801));
		// The error label stays up for more than two seconds before it hides itself.
		assertTrue(waitHidden(err) > 2000);

		// 100 is the lowest value the range message allows, so this UPDATE goes through.
		text(applet, "EbxModPollDelay").setText("100");
		click(applet, "BnUpdateCfg");
		assertEquals("4", dev(0, 0).ReadCfgStr(802));
	}

	@Test
	public void expansionCountAddsRemovesAndRenumbers() throws Exception {
		final JComboBox qty = get(applet, "CbxExpQty");
		// Index 2 asks for two expansion units; the target inserts each after the last unit that
		// is not type 2, at address position + 1.
		qty.setSelectedIndex(2);
		click(applet, "BnUpdateCfg");
		assertEquals("4", dev(0, 0).ReadCfgStr(826));
		assertEquals("1", dev(1, 0).ReadCfgStr(829));
		assertEquals("2", dev(1, 0).ReadCfgStr(830));
		// Channel numbers run on across units: main 1 to 4, first expansion 5 to 12, second 13 to
		// 20, so unit 2's channel index 7 is 20.
		assertEquals("5", dev(1, 0).ReadCfgStr(840));
		assertEquals("3", dev(2, 0).ReadCfgStr(830));
		assertEquals("20", dev(2, 7).ReadCfgStr(840));
		// User Virtual moves to index 3 but keeps address 8.
		assertEquals("8", dev(3, 0).ReadCfgStr(830));

		qty.setSelectedIndex(1);
		click(applet, "BnUpdateCfg");
		assertEquals("3", dev(0, 0).ReadCfgStr(826));
		assertEquals("2", dev(2, 0).ReadCfgStr(829));
	}

	@Test
	public void targetErrorKeepsLinkAndLostLinkReloads() throws Exception {
		final JLabel err = get(applet, "LblError");
		final JButton bn = get(applet, "BnUpdateCfg");
		final mod.device comBas = get(applet, "comBas");
		// The target refuses "abc" with code 3; the exception answer makes Request throw only
		// after a complete exchange, so the link stays open.
		text(applet, "EbxTimeToLive").setText("abc");
		click(applet, "BnUpdateCfg");
		assertEquals("Illegal data value", err.getText());
		assertTrue(err.isVisible());
		assertTrue(comBas.IsConnected());

		// doClick on a disabled button does nothing, so the next click must wait for it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return bn.isEnabled();
			}
		});
		text(applet, "EbxTimeToLive").setText("60");
		// The test link has not connected yet in this test, so dev() below opens a fresh one,
		// while the applet's comBas learns of the drop only when its next request fails.
		target.DropLinks();
		dev(0, 0).WriteCfg(803, "Reloaded");
		dev(1, 1).WriteCfg(837, "Reloaded channel");
		click(applet, "BnUpdateCfg");
		assertTrue(err.isVisible());
		assertFalse(comBas.IsConnected());
		// The applet reloads by itself after losing the link, picking up the values written above.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return channels().size() == 2 && "Reloaded channel".equals(channel(1).chn_name);
			}
		});
		assertEquals("Reloaded", text(applet, "EbxSystemName").getText());
		assertEquals("Main Unit", text(applet, "EbxUnitName").getText());
	}

	@Test
	public void applyChangesStoresFieldsAndRenumbers() throws Exception {
		final JComboBox type = get(virt, "CbxBacnetType");
		select(1);
		text(virt, "EbxName").setText("Setpoint");
		type.setSelectedItem(bac.type.ANALOG_VALUE);
		click(virt, "BnUpdObjData");
		assertEquals("Setpoint", channel(1).chn_name);
		assertEquals(bac.type.ANALOG_VALUE.getEnum(), channel(1).bac_type);
		// After Zone Temp at 40001, the expected register is 40003, and each expected instance
		// here is 800000 plus the register number.
		assertEquals("40003", channel(1).reg_num);
		assertEquals("840003", channel(1).bac_instance);
		assertEquals("840003", text(virt, "EbxInstance").getText());

		select(0);
		type.setSelectedItem(bac.type.BINARY_OUTPUT);
		click(virt, "BnUpdObjData");
		// Once channel 0 is binary it gets register 1, and channel 1 moves down to 40001 as the
		// first analog register.
		assertEquals("1", channel(0).reg_num);
		assertEquals("800001", channel(0).bac_instance);
		assertEquals("40001", channel(1).reg_num);
	}

	@Test
	public void addAppendsDefaultChannel() throws Exception {
		select(1);
		click(virt, "BnAdd");
		assertEquals(3, channels().size());
		assertEquals("CHN 3:Default Virtual Point", channel(2).toString());
		assertEquals("40003", channel(2).reg_num);

		// Add changed only the applet's list, so the target still holds two channels; removing
		// channel 0 twice empties it, since index 0 stays valid after the first removal.
		dev(1, 0).WriteCfg(833, 1);
		dev(1, 0).WriteCfg(833, 1);
		onEdt(new Runnable() {
			public void run() {
				virt.loadChnData();
				virt.cfgToGui();
			}
		});
		assertEquals(0, channels().size());
		click(virt, "BnAdd");
		assertEquals("CHN 1:Default Virtual Point", channel(0).toString());
	}

	//	Clicks Del, then the dialog's button (or closes it from its frame when null)
	private Throwable delete(final String button) throws Exception {
		// Del opens a modal dialog, so the click is posted with invokeLater, because invokeAndWait
		// would block until the dialog closed.
		final Throwable[] thrown = new Throwable[1];
		final boolean[] done = new boolean[1];
		final JButton del = get(virt, "BnDel");
		select(1);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					del.doClick(0);
				} catch (final Throwable t) {
					thrown[0] = t;
				}
				done[0] = true;
			}
		});
		final PopupDialog[] dbx = new PopupDialog[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (final Window w : Window.getWindows()) {
					if (w instanceof PopupDialog && w.isShowing()) {
						dbx[0] = (PopupDialog) w;
					}
				}
				return dbx[0] != null;
			}
		});
		onEdt(new Runnable() {
			public void run() {
				for (final Component c : dbx[0].getContentPane().getComponents()) {
					if (c instanceof JButton && ((JButton) c).getText().equals(button)) {
						((JButton) c).doClick(0);
					}
				}
				// No button text matches null, so the dialog is closed as its window's close box
				// would close it.
				if (button == null) {
					dbx[0].dispatchEvent(new WindowEvent(dbx[0], WindowEvent.WINDOW_CLOSING));
				}
			}
		});
		// done is set once doClick returns, which is after the modal dialog has closed.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
		return thrown[0];
	}

	@Test
	public void deleteOnlyWhenConfirmed() throws Exception {
		assertNull(delete("Cancel"));
		assertEquals(2, channels().size());
		assertNull(delete(null));
		assertEquals(2, channels().size());
		assertNull(delete("Yes"));
		assertEquals(1, channels().size());
		assertEquals("CHN 1:Zone Temp", channel(0).toString());
	}

	@Test
	public void destroyDisconnectsForGood() throws Exception {
		final mod.device comBas = get(applet, "comBas");
		// tearDown calls destroy() again, so a second call must be tolerated; the sleep lets the
		// target's threads see the closed socket and drop it from Links().
		applet.destroy();
		Thread.sleep(3000);
		assertFalse(comBas.IsConnected());
		assertEquals(0, target.Links());
	}

	@Test
	public void validateIPAddressRules() throws Exception {
		final JTextField ip = text(applet, "EbxIpAddress");
		// The bad addresses cover: too few parts, a space, an empty part, a part over 255, a
		// non-digit, and all zeros.
		final String[] bad = {"192.168.1", "192.168. 1.1", "192..1.1", "192.168.1.256", "192.168.1.x", "0.0.0.0"};
		for (final String s : bad) {
			ip.setText(s);
			assertEquals(s, -1, applet.validateIPAddress(0));
		}
		ip.setText("192.168.1.100");
		assertEquals(0, applet.validateIPAddress(0));
		text(applet, "EbxSubnetMask").setText("0.0.0.0");
		assertEquals(1, applet.validateIPAddress(1));
	}

	@Test
	public void floatOnlyForAnalogAndCovHiddenForBinary() throws Exception {
		final JComboBox type = get(virt, "CbxBacnetType");
		final JCheckBox flt = get(virt, "CkbFloat");
		final JTextField cov = get(virt, "EbxBacnetCov");
		select(0);
		assertTrue(flt.isSelected());
		// setSelectedItem fires the combo box's listeners on the calling thread, so the asserts
		// that follow see their effect.
		type.setSelectedItem(bac.type.BINARY_INPUT);
		assertFalse(flt.isSelected());
		assertFalse(flt.isEnabled());
		assertFalse(cov.isVisible());
		assertEquals("0", cov.getText());
		type.setSelectedItem(bac.type.ANALOG_OUTPUT);
		assertTrue(flt.isEnabled());
		assertTrue(cov.isVisible());
	}
}
