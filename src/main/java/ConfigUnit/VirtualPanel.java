/*
 * A Swing panel for editing a list of virtual channel records and moving them to and from one unit
 * on a connected device through `comBas` config reads and writes keyed by number. `loadChnData`
 * fills `listModel` from the device. Selecting a row runs `cfgToGui`, which copies that record
 * into the shared scratch `bcTmp` and then into the widgets. "Apply Changes" runs `guiToCfg`,
 * which writes the widgets back through `bcTmp` into the selected record. Every change to the list
 * or a record's type goes through `updateModbusData`, which renumbers registers and instances
 * before `storeChnData` writes the list back. Both device methods call `setCurUnit` first, because
 * each access is preceded by selecting `cur_unit`.
 */
package ConfigUnit;

import bacnet.bac;

import bas_remote.bas_cfg_t;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import modbus.mod;

public class VirtualPanel extends JPanel {
	private JTextField EbxBacnetCov;
	private JLabel LblBacnetCov;
	private JCheckBox CkbPersistent;
	private static final long	serialVersionUID	= 1L;
	private final JButton		BnAdd				= new JButton();
	private final JButton		BnDel				= new JButton();
	private final JLabel		lblInstance			= new JLabel();
	private final JTextField	EbxInstance			= new JTextField();
	private final JLabel		lblDescription		= new JLabel();
	private final JTextField	EbxDescription		= new JTextField();
	private final JComboBox		CbxBacnetType		= new JComboBox();
	private final JLabel		lblBacnetType		= new JLabel();
	private final JLabel		lblUnitGroup		= new JLabel();
	private final JComboBox		CbxUnitGroup		= new JComboBox();
	private final JLabel		lblUnitValue		= new JLabel();
	private final JComboBox		CbxUnits			= new JComboBox();
	private final JScrollPane	scrollPane			= new JScrollPane();
	private final JList			LbxChannel			= new JList();
	private final JLabel		lblObjectName		= new JLabel();
	private final JTextField	EbxName				= new JTextField();
	private final JButton		BnUpdObjData		= new JButton();
	private final JCheckBox		CkbFloat			= new JCheckBox();
	public mod.device			comBas;
	public ConfigUnitJApplet	parent;
	/**
	 * Index of the matched unit from the last `setCurUnit` search, or -1 when that search found
	 * none; it is written to key 827 before channel reads or writes.
	 */
	private int					cur_unit;
	private int					chnQty;
	/**
	 * Holds the `bas_cfg` records in device channel order; the list index is also the channel
	 * number that `updateModbusData` assigns.
	 */
	private DefaultListModel	listModel			= new DefaultListModel();
	/**
	 * Scratch record loaded from the selected entry by `cfgToGui`; fields with no widget keep
	 * their loaded values, so `guiToCfg` writes them back unchanged.
	 */
	private bas_cfg				bcTmp				= new bas_cfg();
	private PopupDialog			DbxConfirm;

	public VirtualPanel() {
		initComponents();
		initComboBoxes();

		LbxChannel.setModel(listModel);
		LbxChannel.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(final ListSelectionEvent e) {
				cfgToGui();
			}
		});
		LbxChannel.setSelectedIndex(0);
	}

	/**
	 * Exchanges two model entries in place; callers pass indexes that are already in range.
	 */
	private void swap(final int a, final int b) {
		final Object aObject = listModel.getElementAt(a);
		final Object bObject = listModel.getElementAt(b);
		listModel.set(a, bObject);
		listModel.set(b, aObject);
	}

	/**
	 * Indexes `bac.type.values()` by the combo's selected index, which relies on `initComboBoxes`
	 * adding the types in that same order.
	 */
	private void updateFloatBox() {
		final bac.type ot = bac.type.values()[CbxBacnetType.getSelectedIndex()];

		switch (ot) {
		case ANALOG_INPUT:
		case ANALOG_OUTPUT:
		case ANALOG_VALUE:
			CkbFloat.setEnabled(true);
			break;
		default:
			CkbFloat.setSelected(false);
			CkbFloat.setEnabled(false);
			break;
		}
		switch (ot) {
		case BINARY_INPUT:
		case BINARY_OUTPUT:
			// For these types the COV field is hidden and reset to "0"; `cfgToGui` sets the COV
			// text after its calls that reach here, so the loaded value is kept.
			EbxBacnetCov.setText("0");
			LblBacnetCov.setVisible(false);
			EbxBacnetCov.setVisible(false);
			break;
		default:
			LblBacnetCov.setVisible(true);
			EbxBacnetCov.setVisible(true);
			break;
		}
	}

	/**
	 * The selected group gives a start index and a count into `bac.unit.values()`; for example, a
	 * group with index 5 and count 3 lists units 5, 6 and 7.
	 */
	private void updateUnitsCbx() {
		final bac.unit[] bu = bac.unit.values();
		final bac.group ug = (bac.group) CbxUnitGroup.getSelectedItem();
		final int grp_idx = ug.getIndex();
		final int grp_qty = ug.getQty();

		CbxUnits.removeAllItems();
		for (int i = 0; i < grp_qty; i++) {
			CbxUnits.addItem(bu[grp_idx + i]);
		}
	}

	/**
	 * Turns a stored units value into a group index and a unit index through `bac.UnitsToCbx`,
	 * then selects both.
	 */
	private void setComboBoxIdx(final int bac_units) {
		final bac.cbx_idx_t cbx = new bac.cbx_idx_t();

		cbx.units = bac_units;
		bac.UnitsToCbx(cbx);
		CbxUnitGroup.setSelectedIndex(cbx.grp_idx);
		// Called explicitly because selecting the same group again fires no SELECTED event, and
		// the unit list must match the group before `unit_idx` is applied.
		updateUnitsCbx();
		CbxUnits.setSelectedIndex(cbx.unit_idx);
		updateFloatBox();
	}

	/**
	 * Only the fields listed here move between `bcTmp` and list entries; any other field of
	 * `bas_cfg_t` is not carried over.
	 */
	private void copy_cfg(final bas_cfg dst, final bas_cfg src) {
		dst.chn_num = src.chn_num;
		dst.chn_name = src.chn_name;
		dst.chn_type = src.chn_type;
		dst.temp_degrees_f = src.temp_degrees_f;
		dst.bac_instance = src.bac_instance;
		dst.bac_type = src.bac_type;
		dst.bac_units = src.bac_units;
		dst.bac_cov_pct = src.bac_cov_pct;
		dst.bac_desc = src.bac_desc;
		dst.scl_dev_lo = src.scl_dev_lo;
		dst.scl_dev_hi = src.scl_dev_hi;
		dst.scl_usr_lo = src.scl_usr_lo;
		dst.scl_usr_hi = src.scl_usr_hi;
		dst.reg_group_en = src.reg_group_en;
		dst.reg_num = src.reg_num;
		dst.reg_size = src.reg_size;
		dst.reg_endian = src.reg_endian;
		dst.reg_format = src.reg_format;
		dst.inp_filter = src.inp_filter;
		dst.inp_level_lo = src.inp_level_lo;
		dst.inp_level_hi = src.inp_level_hi;
		dst.pulse_period = src.pulse_period;
		dst.temp_offset = src.temp_offset;
		dst.scl_initial_val = src.scl_initial_val;
		dst.scl_override_val = src.scl_override_val;
		dst.hoa_switch = src.hoa_switch;
		dst.scl_alm_level_lo = src.scl_alm_level_lo;
		dst.scl_alm_level_hi = src.scl_alm_level_hi;
		dst.persistent = src.persistent;
	}

	/**
	 * Builds a record with default name, description, format, type and units; register, instance
	 * and channel number are filled in by `updateModbusData`.
	 */
	private void addNewChannel() {
		final int idx = LbxChannel.getSelectedIndex();
		final bas_cfg bc = new bas_cfg();

		bc.chn_name = "Default Virtual Point";
		bc.bac_desc = "Default BACnet Desc";
		bc.reg_format = Integer.toString(1);
		bc.bac_type = bac.type.ANALOG_INPUT.getEnum();
		bc.bac_units = bac.unit.NO_UNITS.getEnum();
		bc.persistent = "0";
		bc.bac_cov_pct = "0";
		// Inserting at idx puts the new channel before the selected one; the swap moves it to idx
		// + 1. Add is only enabled on the last channel, so the new channel ends up last; in an
		// empty list nothing is selected and it is the first.
		if (idx < 0) {
			listModel.addElement(bc);
		} else {
			listModel.add(idx, bc);
			swap(idx, idx + 1);
		}

		// Renumbers all records so that the new entry gets its register, instance and list label.
		updateModbusData();

		cfgToGui();
		setComboBoxIdx(bc.bac_units);
		LbxChannel.setSelectedIndex(idx);
		LbxChannel.validate();
		LbxChannel.repaint();
	}

	private void delCurChannel() {
		boolean last = false;
		final int idx = LbxChannel.getSelectedIndex();

		// Deletion is refused while fewer than two records exist, so the list never becomes empty
		// through this path.
		if (listModel.size() < 2) {
			return;
		}
		DbxConfirm = new PopupDialog();
		DbxConfirm.SetMessage("Confirm Object Delete");
		DbxConfirm.setVisible(true);
		// returnValue stays null when the dialog is closed from its frame: not confirmed.
		final boolean confirm = Boolean.TRUE.equals(DbxConfirm.returnValue);
		DbxConfirm.dispose();
		if (!confirm) {
			return;
		}
		// Del is only enabled on the last row, so after removal the selection normally moves back
		// one row to the new last entry.
		if (idx + 1 == listModel.size()) {
			last = true;
		}

		listModel.remove(idx);
		updateModbusData();
		cfgToGui();
		if (last) {
			LbxChannel.setSelectedIndex(idx - 1);
		} else {
			LbxChannel.setSelectedIndex(idx);
		}
		LbxChannel.validate();
		LbxChannel.repaint();
	}

	// Assigns Modbus registers and BACnet instances sequentially by object type
	private void updateModbusData() {
		// Each type keeps its own counter. For example, [AI, BI, AV, BO, AI] gives registers
		// 40001, 10001, 40003, 1 and 40005, and instances 840001, 810001, 840003, 800001 and
		// 840005.
		int chn_type = 12;
		int ana_reg = 1;
		int out_reg = 1;
		int inp_reg = 1;
		final int chn_qty = listModel.size();

		for (int i = 0; i < chn_qty; i++) {
			final bas_cfg bc = (bas_cfg) listModel.get(i);
			bc.chn_num = i;
			int reg_num;
			int reg_size;
			int bac_instance;

			// `bac_type` is used as an ordinal of `bac.type`; a value outside that range throws.
			final bac.type ot = bac.type.values()[bc.bac_type];
			switch (ot) {
			case BINARY_INPUT:
				reg_num = 10000 + inp_reg;
				inp_reg++;
				reg_size = 1;
				chn_type = 10;
				break;
			case BINARY_OUTPUT:
				reg_num = 0 + out_reg;
				out_reg++;
				reg_size = 1;
				chn_type = 20;
				break;
			default:
				reg_num = 40000 + ana_reg;
				// Analog-style records take two registers each, so their register numbers advance
				// by 2.
				ana_reg += 2;
				reg_size = 2;
				if (ot.equals(bac.type.ANALOG_INPUT)) {
					chn_type = 12;
				} else {
					chn_type = 21;
				}
				break;
			}
			// The instance is derived from the register number, so reordering or retyping a record
			// changes its instance.
			bac_instance = 800000 + reg_num;

			bc.chn_type = chn_type;
			bc.bac_instance = Integer.toString(bac_instance);
			bc.reg_num = Integer.toString(reg_num);
			bc.reg_size = Integer.toString(reg_size);
			bc.reg_endian = Integer.toString(0);
		}
	}

	/**
	 * Reads the widgets into `bcTmp`; float maps to format "2" and plain to "1", and the units
	 * value is rebuilt from the two combo indexes by `bac.CbxToUnits`.
	 */
	private void guiToCfg() {
		final bac.cbx_idx_t cbx = new bac.cbx_idx_t();
		int idx = LbxChannel.getSelectedIndex();
		int format;

		// With no selection, the first row is selected and edited; on an empty list
		// `listModel.get(0)` below throws.
		if (idx < 0) {
			LbxChannel.setSelectedIndex(0);
			idx = 0;
		}
		bcTmp.chn_name = EbxName.getText();
		bcTmp.bac_desc = EbxDescription.getText();
		bcTmp.persistent = CkbPersistent.isSelected() ? "1" : "0";

		if (CkbFloat.isSelected()) {
			format = 2;
		} else {
			format = 1;
		}
		bcTmp.reg_format = Integer.toString(format);
		bcTmp.bac_type = CbxBacnetType.getSelectedIndex();

		cbx.grp_idx = CbxUnitGroup.getSelectedIndex();
		cbx.unit_idx = CbxUnits.getSelectedIndex();
		bac.CbxToUnits(cbx);
		bcTmp.bac_units = cbx.units;
		bcTmp.bac_cov_pct = EbxBacnetCov.getText();

		copy_cfg((bas_cfg) listModel.get(idx), bcTmp);
		// Run after the copy because a changed BACnet type moves the record to another register
		// sequence and instance, which is then shown.
		updateModbusData();
		final bas_cfg bc = (bas_cfg) listModel.get(idx);
		EbxInstance.setText(bc.bac_instance);

		LbxChannel.validate();
		LbxChannel.repaint();
	}

	/**
	 * Shows the selected record, or the first one when nothing is selected, and sets Add and Del
	 * so that both act only on the last row.
	 */
	public void cfgToGui() {
		final int listSize = listModel.getSize();
		int idx = LbxChannel.getSelectedIndex();

		// loadChnData empties the list before reading, which clears the selection: nothing to show,
		// and Add starts a list that the unit left empty.
		if (listSize == 0) {
			BnAdd.setEnabled(true);
			return;
		}
		if (idx < 0) {
			LbxChannel.setSelectedIndex(0);
			idx = 0;
		}
		// Loads the selected entry into `bcTmp`, so that a later `guiToCfg` writes back the same
		// record with its unshown fields intact.
		copy_cfg(bcTmp, (bas_cfg) listModel.get(idx));

		EbxInstance.setText(bcTmp.bac_instance);
		EbxName.setText(bcTmp.chn_name);
		EbxDescription.setText(bcTmp.bac_desc);

		if (bcTmp.reg_format.equals(Integer.toString(2))) {
			CkbFloat.setSelected(true);
		} else {
			CkbFloat.setSelected(false);
		}
		CkbPersistent.setSelected(bcTmp.persistent.equals("1"));
		// Selecting the type fires the item listener, which calls `updateFloatBox` and may change
		// the float box and the COV text.
		CbxBacnetType.setSelectedIndex(bcTmp.bac_type);

		setComboBoxIdx(bcTmp.bac_units);
		EbxBacnetCov.setText(bcTmp.bac_cov_pct);
		switch (bcTmp.bac_type) {
		case 3:
		case 4:
			LblBacnetCov.setVisible(false);
			EbxBacnetCov.setVisible(false);
			break;
		default:
			LblBacnetCov.setVisible(true);
			EbxBacnetCov.setVisible(true);
			break;
		}

		// Del needs the last row selected and at least two rows, which matches the minimum that
		// `delCurChannel` enforces.
		if ((idx + 1 == listSize) && (listSize > 1)) {
			BnDel.setEnabled(true);
		} else {
			BnDel.setEnabled(false);
		}

		if ((idx + 1 == listSize)) {
			BnAdd.setEnabled(true);
		} else {
			BnAdd.setEnabled(false);
		}
	}

	/**
	 * Walks the units by writing each index to key 827, reading keys 829 and 830, and keeping the
	 * first unit whose values are 2 and 8.
	 */
	private void setCurUnit() {
		if (!comBas.IsConnected()) {
			return;
		}
		// This reset happens only after the connection check, so while disconnected `cur_unit`
		// keeps the value from an earlier search.
		cur_unit = -1;
		try {
			final int unit_qty = comBas.ReadCfgInt(826);
			for (int i = 0; i < unit_qty; i++) {
				comBas.WriteCfg(827, i);
				final int unit_type = comBas.ReadCfgInt(829);
				final int unit_addr = comBas.ReadCfgInt(830);
				if ((unit_type == 2) && (unit_addr == 8)) {
					cur_unit = i;
					break;
				}
			}
		} catch (final IOException e) {
			// On a read error the search stops, and `cur_unit` stays -1 or keeps an index already
			// found.
			parent.ProcessError(e.getMessage());
		}
	}

	/**
	 * Returns 0 after writing, or -1 when disconnected or when no matching unit was found. Unlike
	 * `loadChnData`, it passes I/O errors to the caller.
	 */
	public int storeChnData() throws IOException {
		setCurUnit();

		if (!comBas.IsConnected()) {
			return -1;
		}
		if (cur_unit == -1) {
			parent.DisplayError("User Virtual unit not found");
			return -1;
		}
		try {
			comBas.WriteCfg(827, cur_unit);
			int chn_qty = comBas.ReadCfgInt(835);
			// Using the count the device reported before the write, key 833 is set to 1 once per
			// existing channel while key 836 is held at 0.
			comBas.WriteCfg(836, 0);
			for (int i = 0; i < chn_qty; i++) {
				comBas.WriteCfg(833, 1);
			}
			chn_qty = listModel.size();
			// Each record is then written at its list index through key 836, so the device
			// receives the list order and the numbering from `updateModbusData`.
			comBas.WriteCfg(834, 12);
			for (int i = 0; i < chn_qty; i++) {
				final bas_cfg bc = (bas_cfg) listModel.get(i);
				comBas.WriteCfg(833, 0);
				comBas.WriteCfg(836, i);
				comBas.WriteCfg(837, bc.chn_name);
				comBas.WriteCfg(838, bc.chn_type);
				comBas.WriteCfg(840, bc.bac_instance);
				comBas.WriteCfg(841, bc.bac_type);
				comBas.WriteCfg(842, bc.bac_units);
				comBas.WriteCfg(844, bc.bac_desc);
				comBas.WriteCfg(843, bc.bac_cov_pct);
				comBas.WriteCfg(850, bc.reg_num);
				comBas.WriteCfg(851, bc.reg_size);
				comBas.WriteCfg(852, bc.reg_endian);
				comBas.WriteCfg(853, bc.reg_format);
				comBas.WriteCfg(867, bc.persistent);
			}
		} catch (final IOException e) {
			throw e;
		}
		return 0;
	}

	/**
	 * Replaces the list with the unit's channels. It returns 0 even when a read fails part way,
	 * after `parent` has reported the error, and leaves the records read so far in the list.
	 */
	public int loadChnData() {
		setCurUnit();

		if (cur_unit == -1) {
			parent.DisplayError("User Virtual unit not found");
			return -1;
		}

		if (!comBas.IsConnected()) {
			return -1;
		}

		try {
			chnQty = comBas.ReadCfgInt(835);
			// Emptying the model clears the selection, which runs `cfgToGui` with an empty list
			// and enables Add.
			listModel.removeAllElements();

			for (int i = 0; i < chnQty; i++) {
				comBas.WriteCfg(836, i);
				final bas_cfg bc = new bas_cfg();
				bc.chn_name = comBas.ReadCfgStr(837);
				bc.chn_type = comBas.ReadCfgInt(838);
				bc.bac_instance = comBas.ReadCfgStr(840);
				bc.bac_type = comBas.ReadCfgInt(841);
				bc.bac_units = comBas.ReadCfgInt(842);
				bc.bac_desc = comBas.ReadCfgStr(844);
				bc.bac_cov_pct = comBas.ReadCfgStr(843);
				bc.reg_num = comBas.ReadCfgStr(850);
				bc.reg_size = comBas.ReadCfgStr(851);
				bc.reg_endian = comBas.ReadCfgStr(852);
				bc.reg_format = comBas.ReadCfgStr(853);
				bc.persistent = comBas.ReadCfgStr(867);
				listModel.addElement(bc);
			}
			// Overwrites the type code, instance, register number, size and endian read from the
			// device with values derived from list order and BACnet type.
			updateModbusData();
		} catch (final IOException e) {
			parent.ProcessError(e.getMessage());
		}
		return 0;
	}

	/**
	 * Type and group combos are filled in enum order, so selected index and ordinal are
	 * interchangeable elsewhere in this class.
	 */
	private void initComboBoxes() {
		CbxBacnetType.removeAllItems();
		for (final bac.type type : bac.type.values()) {
			CbxBacnetType.addItem(type);
		}

		CbxUnitGroup.removeAllItems();
		for (final bac.group group : bac.group.values()) {
			CbxUnitGroup.addItem(group);
		}
	}

	private void initComponents() {
		// Absolute layout: every component is placed by its `setBounds` call within the 420×370
		// preferred size.
		setLayout(null);
		setPreferredSize(new Dimension(420, 370));
		add(BnAdd);
		BnAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				if (BnAdd.isEnabled()) {
					addNewChannel();
				}
			}
		});
		BnAdd.setText("Add");
		BnAdd.setBounds(10, 319, 80, 25);
		add(BnDel);
		BnDel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				if (BnDel.isEnabled()) {
					delCurChannel();
				}
			}
		});
		BnDel.setText("Del");
		BnDel.setBounds(111, 319, 80, 25);
		add(lblInstance);

		lblInstance.setFont(new Font("Sans", Font.PLAIN, 12));
		lblInstance.setText("Instance");
		lblInstance.setBounds(111, 11, 80, 19);
		add(EbxInstance);

		EbxInstance.setEditable(false);
		EbxInstance.setBounds(10, 11, 93, 19);
		add(lblDescription);

		lblDescription.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblDescription.setText("BACnet Description");
		lblDescription.setBounds(199, 62, 212, 19);
		add(EbxDescription);

		EbxDescription.setBounds(199, 87, 212, 19);
		add(CbxBacnetType);

		CbxBacnetType.addItemListener(new ItemListener() {
			public void itemStateChanged(final ItemEvent e) {
				updateFloatBox();
			}
		});
		CbxBacnetType.setBounds(199, 137, 151, 24);
		add(lblBacnetType);

		lblBacnetType.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblBacnetType.setText("BACnet Type");
		lblBacnetType.setBounds(199, 112, 151, 19);
		add(lblUnitGroup);

		lblUnitGroup.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblUnitGroup.setText("BACnet Unit Group");
		lblUnitGroup.setBounds(199, 190, 151, 19);
		add(CbxUnitGroup);

		CbxUnitGroup.addItemListener(new ItemListener() {
			public void itemStateChanged(final ItemEvent e) {
				// Group changes fire both a DESELECTED and a SELECTED event; rebuilding only on
				// SELECTED refills the units list once per change.
				if (e.getStateChange() != ItemEvent.SELECTED) {
					return;
				}
				updateUnitsCbx();
			}
		});
		CbxUnitGroup.setBounds(199, 215, 151, 24);
		add(lblUnitValue);

		lblUnitValue.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblUnitValue.setText("BACnet Unit Value");
		lblUnitValue.setBounds(199, 245, 212, 19);
		add(CbxUnits);

		CbxUnits.setBounds(198, 270, 212, 24);
		add(scrollPane);

		scrollPane.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		scrollPane.setBounds(10, 36, 181, 246);
		scrollPane.setViewportView(LbxChannel);
		add(lblObjectName);

		lblObjectName.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblObjectName.setText("Object Name");
		lblObjectName.setBounds(199, 11, 212, 19);
		add(EbxName);

		EbxName.setBounds(199, 37, 211, 19);
		add(BnUpdObjData);
		BnUpdObjData.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				guiToCfg();
			}
		});
		BnUpdObjData.setText("Apply Changes");
		BnUpdObjData.setBounds(10, 288, 181, 25);
		add(CkbFloat);

		CkbFloat.setFont(new Font("Sans", Font.PLAIN, 12));
		CkbFloat.setText("Float");
		CkbFloat.setBounds(326, 167, 65, 23);

		CkbPersistent = new JCheckBox();
		CkbPersistent.setFont(new Font("Sans", Font.PLAIN, 12));
		CkbPersistent.setText("Retentive");
		CkbPersistent.setBounds(199, 167, 93, 23);
		add(CkbPersistent);
		add(getLblBacnetCov());
		add(getEbxBacnetCov());
	}

	/**
	 * List entry type whose `toString` gives the row label shown in `LbxChannel`.
	 */
	private class bas_cfg extends bas_cfg_t {

		@Override
		public String toString() {
			// `chn_num` is zero-based, so channel 0 named "Fan" is shown as "CHN 1:Fan".
			return "CHN " + (chn_num + 1) + ":" + chn_name;
		}
	}

	/**
	 * Created on first call and then reused; `initComponents` adds it to the panel, and the other
	 * methods use the field directly.
	 */
	protected JLabel getLblBacnetCov() {
		if (LblBacnetCov == null) {
			LblBacnetCov = new JLabel();
			LblBacnetCov.setFont(new Font("Dialog", Font.PLAIN, 12));
			LblBacnetCov.setText("BACnet COV Increment");
			LblBacnetCov.setBounds(199, 300, 212, 19);
		}
		return LblBacnetCov;
	}

	protected JTextField getEbxBacnetCov() {
		if (EbxBacnetCov == null) {
			EbxBacnetCov = new JTextField();
			EbxBacnetCov.setBounds(199, 325, 151, 19);
		}
		return EbxBacnetCov;
	}
}
