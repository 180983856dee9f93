/*
 * Reads a networked unit's configuration over a Modbus connection on port 502, shows it in tabbed
 * Swing forms, checks the user's edits and writes them back before forcing the target to restart.
 * init finds the host, connects and fills the forms through getSystemData and the Virtual tab.
 * ConnectTask then polls every two seconds and reconnects and reloads after any drop. The UPDATE
 * button runs updateCfg. The connection object is shared with the Virtual tab, and the error label
 * and the update_in_process flag are shared between updateCfg, ProcessError, ConnectTask and a
 * one-second timer that hides the label and re-enables UPDATE. Per-unit items are read or written
 * only after writing the unit's index to item 827, which is reset to 0 for the main unit.
 */
package ConfigUnit;

import bas_remote.bas_cfg_t;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.border.TitledBorder;

import modbus.mod;

/**
 * Widgets are fields so that getSystemData, updateCfg and the error timer can all reach them; most
 * are built here and positioned in initComponents.
 */
public class ConfigUnitJApplet extends JApplet {

	private static final long serialVersionUID = 1L;
	private final JPanel panel = new JPanel();
	private final JButton BnUpdateCfg = new JButton();
	private final JLabel LblError = new JLabel();
	private final JTabbedPane tabbedPane = new JTabbedPane();
	private final JPanel pnlSystem = new JPanel();
	private final JTextField EbxSystemName = new JTextField();
	private final JLabel lblSystemName = new JLabel();
	private final JLabel lblIpAddress = new JLabel();
	private final JTextField EbxIpAddress = new JTextField();
	private final JLabel lblSubnetMask = new JLabel();
	private final JTextField EbxSubnetMask = new JTextField();
	private final JLabel lblGateway = new JLabel();
	private final JTextField EbxGateway = new JTextField();
	private final JLabel lblUnitName = new JLabel();
	private final JTextField EbxUnitName = new JTextField();
	private final JLabel lblExpQty = new JLabel();
	private final JComboBox CbxExpQty = new JComboBox();
	private final JPanel pnlBacnet = new JPanel();
	private final JLabel lblDevInstance = new JLabel();
	private final JTextField EbxDevInstance = new JTextField();
	private final JLabel lblUdpPort = new JLabel();
	private final JTextField EbxUdpPort = new JTextField();
	private final JLabel lblBbmdAddress = new JLabel();
	private final JTextField EbxBbmdAddress = new JTextField();
	private final JLabel lblBbmdRegTime = new JLabel();
	private final JTextField EbxTimeToLive = new JTextField();
	private final JPanel pnlModbus = new JPanel();
	private final VirtualPanel pnlVirtual = new VirtualPanel();
	private final JLabel lblModbusAddress = new JLabel();
	private final JTextField EbxUnitAddress = new JTextField();
	private final JLabel lblBaudrate = new JLabel();
	private final JComboBox CbxBaudrate = new JComboBox();
	private final JLabel lblProtocol = new JLabel();
	private final JComboBox CbxProtocol = new JComboBox();
	private final JLabel lblParity = new JLabel();
	private final JComboBox CbxParity = new JComboBox();
	private final JLabel lblCommandTimeout = new JLabel();
	private final JTextField EbxTimeout = new JTextField();
	private final JTextField EbxModPollDelay = new JTextField();
	private final JLabel lblInterScanDelay = new JLabel();
	private final JTextField EbxOflPollDelay = new JTextField();
	private final JLabel lblOflPollPeriod = new JLabel();
	private final JTextField EbxSysReadDelay = new JTextField();
	private final JLabel lblSysReadDelay = new JLabel();
	private final JPanel pnlNote = new JPanel();
	private final JLabel lblAllTime = new JLabel();
	private final JLabel lblValuesIn = new JLabel();
	private final JLabel lblMilliseconds = new JLabel();
	private final JLabel lblIfGap = new JLabel();
	private final JTextField EbxIfGap = new JTextField();
	private final JTextField EbxSysReadMax = new JTextField();
	/**
	 * Set once by init from the code base, or from the debug target when dbug_on is set;
	 * ConnectTask reconnects to the same host on port 502.
	 */
	private String hostAddress;
	//-----------------------------------------------
	//	DEBUG Setup
	//-----------------------------------------------
	static boolean dbug_on = false;			//	Activates debug
	static String dbug_ip = "192.168.92.68";	//	Target, IP address
	static int dbug_unit = 1;				//	Target, Modbus address
	//-----------------------------------------------
	private mod.device comBas = new mod.device();
	bas_cfg_t bas_cfg = new bas_cfg_t();
	bas_cfg_t temp_cfg = new bas_cfg_t();
	/**
	 * Count of expansion units last read from or written to the target, not counting the main
	 * unit. updateCfg compares the combo index with it and steps it as units are added or removed,
	 * so a repeated update does not change the unit list again.
	 */
	int exp_unit_qty;
	Timer err_tmr;
	TimerTask err_tmr_task;
	/**
	 * Seconds left before CheckErrorLabel hides the error label; 0 means no countdown is running.
	 */
	int err_tmr_cnt;
	//	COMM Connect thread
	private boolean applet_running = true;
	/**
	 * Started once at the end of init and loops until destroy clears applet_running.
	 */
	private ConnectTask connect_task = new ConnectTask();
	/**
	 * Blocks re-entry into updateCfg. It is cleared after a full update, by ConnectTask after a
	 * reconnect, or by CheckErrorLabel when the label times out while still connected, which is
	 * how an update stopped by a failed check is allowed again.
	 */
	private boolean update_in_process = false;
	/**
	 * Both DNS fields are created in initComponents, not at declaration, so getSystemData and
	 * updateCfg rely on initComponents having run first, which the constructor ensures.
	 */
	private JTextField EbxDns1;
	private JTextField EbxDns2;

	/**
	 * Background loop that restores the connection; it runs getSystemData and the Virtual tab's
	 * load and display calls from its own thread after each successful connect.
	 */
	public class ConnectTask extends SwingWorker<Void,Void>{
		public Void doInBackground(){
			while (applet_running){

				// Acts only while disconnected. ProcessError drops the link on errors other than
				// the four Modbus exceptions, so this is the path that reconnects and reloads
				// every form after such an error.
				if (!comBas.IsConnected()){
					comBas.Connect(hostAddress, 502, 3);
					if (comBas.IsConnected()){
						
						try{
							// System data loads before the Virtual tab's channel data. Any
							// IOException drops the link again, so the next pass two seconds later
							// starts over.
							getSystemData();
							pnlVirtual.loadChnData();
							pnlVirtual.cfgToGui();
							// Re-enabling UPDATE and clearing the flag undoes what DisplayError or
							// an interrupted updateCfg left behind.
							BnUpdateCfg.setEnabled(true);
							update_in_process = false;
						} catch (IOException ex) {
							comBas.Disconnect();
						}

					}
				}
				try{
					// Poll interval; it also bounds how long the loop takes to notice destroy
					// clearing applet_running.
					Thread.sleep( 2000 );
				}
				catch( InterruptedException ie ){}
			}
			return null;
		}
		
	}	
	
	/**
	 * Create the applet.
	 */
	public ConfigUnitJApplet() {
		
		// Builds every widget, including the DNS fields, before init loads any configuration into
		// them.
		initComponents();
		
		// The Virtual tab gets this applet and the same connection object, so a disconnect or
		// reconnect here also applies to it.
		pnlVirtual.parent = this;
		pnlVirtual.comBas = comBas;
		
	}

	/**
	 * Init method.
	 */
	
	public void init() {

		//	Derive target's host address from the applet's code base. "file" means
		//	loaded from a local file on caller's machine for testing. As such,
		//	use "localhost" value for connection to target.

		hostAddress = getCodeBase().toString().toLowerCase();
		
		if (dbug_on){
			hostAddress = dbug_ip;
		}
		else{			
			if (hostAddress.startsWith("file")){
				hostAddress = "localhost";
			}
			else{
				//	Format string to IP
				hostAddress = getCodeBase().getHost();
			}
		}
		
		
		// Same host, port and third argument as ConnectTask uses. If the connect fails,
		// getSystemData throws below and the catch disables UPDATE.
		comBas.Connect(hostAddress , 502, 3);
		if (!comBas.IsConnected ()){
			LblError.setText("Cannot connect to target");
		}

		//	Perform try just to trap exception ..
		try{	
			getSystemData();
			pnlVirtual.loadChnData();
			pnlVirtual.cfgToGui();

		} catch (IOException ex) {
			comBas.Disconnect();
			BnUpdateCfg.setEnabled(false);
		}

		// Starts with the label hidden, so CheckErrorLabel has no countdown to run. Until
		// ConnectTask connects, the disabled UPDATE button reflects the lost link.
		LblError.setVisible(false);
		
		err_tmr = new Timer();
		err_tmr_task = new TimerTask() {
			public void run()
				{
					CheckErrorLabel();
								}
			};
		// java.util.Timer runs CheckErrorLabel on its own thread once a second, starting one
		// second from now; destroy cancels it.
		err_tmr.scheduleAtFixedRate(err_tmr_task, 1000, 1000);
		
		// Started last, so its first pass sees the connection state left by the load above.
		connect_task.execute();					
		
	}

	/**
	 * Cancelling the timer stops the label checks. The disconnect closes the link that the Virtual
	 * tab also uses.
	 */
	public void destroy(){
		applet_running = false;		//	Stops ConnectTask from connecting again
		err_tmr.cancel();
		comBas.Disconnect();
	}
	
	/**
	 * Fills the System, BACnet and Modbus fields from numbered configuration items. It throws
	 * IOException when not connected or when any read fails, and fields read before the failure
	 * keep their new values.
	 */
	private void getSystemData()  throws IOException{
		
		int unit_qty, unit_type, udp_port, i;
		unit_qty = 0;
		
		if (!comBas.IsConnected () ){
			throw new IOException("Target not connected");
		}
		
		try{
			EbxSystemName.setText(comBas.ReadCfgStr(803));
			EbxIpAddress.setText(comBas.ReadCfgStr(809));
			EbxSubnetMask.setText(comBas.ReadCfgStr(810));
			EbxGateway.setText(comBas.ReadCfgStr(811));
			EbxDns1.setText(comBas.ReadCfgStr(812));
			EbxDns2.setText(comBas.ReadCfgStr(813));
			comBas.WriteCfg(827,0);		//	The name is the main unit's
			EbxUnitName.setText(comBas.ReadCfgStr(828));
			unit_qty = comBas.ReadCfgInt(826);
			// The unit count from 826 includes the main unit, hence the minus one.
			exp_unit_qty = unit_qty - 1;
			// Starts at 1 because index 0 is the main unit; each unit whose item 829 is not 1 is
			// dropped from the count. Example: 826 reads 3 and unit 2 reports 0, so exp_unit_qty
			// goes from 2 to 1 and the combo shows 1.
			for (i = 1; i < unit_qty; i++){
				comBas.WriteCfg(827,i);
				unit_type = comBas.ReadCfgInt(829);
				switch (unit_type){
					case 1:	//	Expansion unit
						break;
					default:
						exp_unit_qty --;	//	Bogus unit in configuration, decrement qty
						break;
				}
			}
			CbxExpQty.setSelectedIndex(exp_unit_qty);
			
			// Resets the unit index so the reads that follow address the main unit again.
			comBas.WriteCfg(827,0);
			
			EbxUnitAddress.setText(comBas.ReadCfgStr(830));
			// Combo boxes are set by index, so the target stores positions in the lists built in
			// initComponents; updateCfg writes the same indexes back.
			CbxBaudrate.setSelectedIndex(comBas.ReadCfgInt(814));
			CbxProtocol.setSelectedIndex(comBas.ReadCfgInt(815));
			CbxParity.setSelectedIndex(comBas.ReadCfgInt(816));										
			EbxTimeout.setText(comBas.ReadCfgStr(817));
			
			EbxModPollDelay.setText(comBas.ReadCfgStr(820));	//	Inter-scan delay
			EbxOflPollDelay.setText(comBas.ReadCfgStr(821));	//	Offline poll period
			EbxSysReadDelay.setText(comBas.ReadCfgStr(822));	//	Consecutive read delay
			EbxSysReadMax.setText(comBas.ReadCfgStr(823));		//	Max consecutive reads	
														
			EbxIfGap.setText(comBas.ReadCfgStr(818));	//	Inter-character gap
			
			EbxDevInstance.setText(comBas.ReadCfgStr(804));
			// The port is stored as a decimal string and shown in hex: "255" becomes "0xFF".
			// Integer.decode would also accept a hex or octal form if the target returned one.
			udp_port = Integer.decode(comBas.ReadCfgStr(805));
			String udp_str = Integer.toHexString(udp_port);
			EbxUdpPort.setText("0x" + udp_str.toUpperCase());
			
			EbxBbmdAddress.setText(comBas.ReadCfgStr(806));
			EbxTimeToLive.setText(comBas.ReadCfgStr(807));
		}
		catch (IOException e) {
			throw e;
		}
		
	}

	
	//	Process error messages
	public void ProcessError(String text){
		
		// The four listed Modbus exceptions keep the link; any other constant drops it so that
		// ConnectTask reconnects and reloads.
		mod.err e = mod.err.getObj(text);
		switch(e){
			case ILLEGAL_FUNCTION:
			case ILLEGAL_DATA_ADDRESS: 
			case ILLEGAL_DATA_VALUE:
			case ILLEGAL_OBJECT_INSTANCE:
				break;
			default:
				comBas.Disconnect();		//	Force thread to reconnect
				break;
		}
		
		// Always shown, with UPDATE disabled, whichever branch ran.
		DisplayError(text);
	}

	/**
	 * UPDATE stays disabled until CheckErrorLabel's countdown ends while connected, or until
	 * ConnectTask reconnects.
	 */
	public void DisplayError(String err){
		LblError.setText(err);
		LblError.setVisible(true);
		BnUpdateCfg.setEnabled(false);
		
	}

	
	/**
	 * Runs once a second. A tick that finds the label visible with no countdown sets 3, and the
	 * next three ticks count down to 0 and hide it, so a message stays for three to four seconds.
	 * An error raised during a countdown does not restart it.
	 */
	void CheckErrorLabel(){
		
		if (err_tmr_cnt != 0){
			
			err_tmr_cnt --;
			if (err_tmr_cnt == 0){	//	Timeout reached, clear counter
				// Resetting the text means later failures that only call setVisible(true), such as
				// a bad address, show plain "ERROR" rather than an older message.
				LblError.setText("ERROR");
				LblError.setVisible(false);
				if (comBas.IsConnected()){
					BnUpdateCfg.setEnabled(true);
					update_in_process = false;
				}
			}
			return;			
		}
		
		else{	//	Activate timer if error displayed
			
			if (LblError.isVisible())
				err_tmr_cnt = 3;	//	Hold displayed message for about 3+ seconds
			
		}
		
		
	}

//	-------------------------------------------------------------------
//	Validate IP Address
//
//	IN:
//			 f 0=IP, 1=MASK, 2=GATEWAY, 3=BBMD
//	
//	RTN
//			 f if no error
//			-1 if error
//-------------------------------------------------------------------	

	int validateIPAddress(int f){
		
		String ip;
		int j;
		String[] temp = null;

		switch (f){
			case 0:
				ip = EbxIpAddress.getText();
				break;
			case 1:
				ip = EbxSubnetMask.getText();
				break;
			case 2:
				ip = EbxGateway.getText();
				break;
			case 3:
				ip = EbxBbmdAddress.getText();
				break;
			default:
				return -1;
		}
		
		// String.split drops trailing empty parts, so "10.0.0." gives three parts and fails here.
		// "10..0.1" keeps an empty part, which the length check below refuses.
		temp = ip.split("\\.");
		
		if (temp.length != 4){
			return -1;
		}
		
		//	Check for spaces in sub fields
		for (j = 0; j < 4; j++) {
			// Example: "10. 0.0.1" has the part " 0", whose trimmed length differs, so it is
			// refused.
			if (temp[j].length() != temp[j].trim().length()){
				return -1;
			}
		}
	
		if (temp[0].length() == 0 || temp[1].length() == 0 || temp[2].length() == 0 || temp[3].length() == 0){
			return -1;
		}
		
		//	Check values out of range
		try{
			for (j = 0; j < 4; j++) {
				// "256" and "-1" fail the range test; "a" throws NumberFormatException, which is
				// caught below.
				if (Integer.valueOf(temp[j]) < 0 || Integer.valueOf(temp[j]) > 255){
					return -1;
				}
			}
		}catch (NumberFormatException e){
			return -1;	//	Not a number
		}
	
		//	If all zeros then invalid
		if (f == 0){
			for (j = 0; j < 4; j++) {
				if (Integer.valueOf(temp[j]) > 0){
					return 0;	//	Valid we are done
				}
			}
			
			return -1;	//	Found all zeros
		}
		
		return f;		
	}

	//	Value of a numeric field; text that is not a number gives -1, which every check refuses
	private int decodeField(JTextField ebx){
		try{
			// Integer.decode reads "0x10" as 16 and a leading zero as octal, so "0100" becomes 64
			// and fails the 100 to 30000 delay check, while "09" throws and gives -1.
			return Integer.decode(ebx.getText());
		}
		catch (NumberFormatException e){
			return -1;
		}
	}

	/**
	 * Checks every numeric and address field before writing anything. The first bad field gets
	 * focus and the error label is shown. Then it writes the items in order, rebuilds the unit
	 * list if the expansion count changed, stores the Virtual tab's channels and forces a restart.
	 */
	private void updateCfg(){	//	Update target with new configuration
		
		int i , exp_qty_idx;
		boolean exp_qty_changed = false;
		
		// Ignores presses while an earlier update is still marked in progress.
		if (update_in_process)
			return;
		
		update_in_process = true;
											
		//	First, check for errors ..
		
		//	Device Instance
		i = decodeField(EbxDevInstance);
		// A device instance must lie in 0 to 4194302; text that does not decode gives -1 and fails
		// the same test.
		if ( i < 0  || i > 4194302){
			EbxDevInstance.requestFocusInWindow();
			LblError.setVisible(true);
			return;
		}
		
		//	UDP Port, decoded again when it is written
		if (decodeField(EbxUdpPort) < 0){
			EbxUdpPort.requestFocusInWindow();
			LblError.setVisible(true);
			return;
		}
		
		//	Validate IP address before writing to target
		if (validateIPAddress(0) < 0){
			EbxIpAddress.requestFocusInWindow();
			LblError.setVisible(true);
			return;
		}
		
		//	Validate SUBNET MASK
		if (validateIPAddress(1) < 0){
			EbxSubnetMask.requestFocusInWindow();
			LblError.setVisible(true);
			return;
		}
		
		//	Validate GATEWAY
		if (validateIPAddress(2) < 0){
			EbxGateway.requestFocusInWindow();
			LblError.setVisible(true);
			return;
		}

		//	Validate BBMD		
		if (validateIPAddress(3) < 0){
			EbxBbmdAddress.requestFocusInWindow();
			LblError.setVisible(true);
			return;
		}
		
		//	Validate MODPOLL Delay
		i = decodeField(EbxModPollDelay);
		// Range failures set their own message, unlike the address checks, which show whatever
		// text the label holds.
		if ( i < 100 || i > 30000){
			EbxModPollDelay.requestFocusInWindow();
			LblError.setText("Time value out of range (100<>30000)");
			LblError.setVisible(true);
			return;
		}

		//	Validate MBUS Offline Poll Delay
		i = decodeField(EbxOflPollDelay);
		if ( i < 2000 || i > 30000){
			EbxOflPollDelay.requestFocusInWindow();
			LblError.setText("Time value out of range (2000<>30000)");
			LblError.setVisible(true);
			return;
		}

		//	Validate SYS Poll Delay
		i = decodeField(EbxSysReadDelay);
		if ( i < 0 || i > 1000){
			EbxSysReadDelay.requestFocusInWindow();
			LblError.setText("Time value out of range (0<>1000)");
			LblError.setVisible(true);
			return;
		}

		//	Validate SYS Max Contiguous Read Length
		i = decodeField(EbxSysReadMax);
		if ( i < 1 || i > 32){
			EbxSysReadMax.requestFocusInWindow();
			LblError.setText("Value out of range (1<>32)");
			LblError.setVisible(true);
			return;
		}
		
		//	Validate SYS Inter-FRAME Gap
		i = decodeField(EbxIfGap);
		if ( i < 0 || i > 100){
			EbxIfGap.requestFocusInWindow();
			LblError.setText("Time value out of range (0<>100)");
			LblError.setVisible(true);
			return;
		}

		//	Validate MBUS Timeout Delay
		i = decodeField(EbxTimeout);
		if ( i < 50 || i > 3000){
			EbxTimeout.requestFocusInWindow();
			LblError.setText("Time value out of range (50<>3000)");
			LblError.setVisible(true);
			return;
		}

		//	No errors at this point, update target ..

		try
		{
			// Item 801 is written first and the unit index reset to 0 before the main unit's
			// items. An IOException from any write not caught locally ends in ProcessError below.
			comBas.WriteCfg(801, "1");
			comBas.WriteCfg(827,0);
			
			try{
				// The system name has its own catch only so that focus moves to its field before
				// the error is reported.
				comBas.WriteCfg(803, EbxSystemName.getText());
			}catch (IOException ex) {
				EbxSystemName.requestFocusInWindow();
				ProcessError(ex.getMessage());
				return;
			}

			
			// String writes return non-zero for a refused value. The update then stops there, so
			// items after the failing one keep their old values on the target.
			if (comBas.WriteCfg(809, EbxIpAddress.getText() ) != 0){
				EbxIpAddress.requestFocusInWindow();
				LblError.setVisible(true);
				return;
			}
			
			if (comBas.WriteCfg(810, EbxSubnetMask.getText()) != 0){
				EbxSubnetMask.requestFocusInWindow();
				LblError.setVisible(true);
				return;
			}
			
			if (comBas.WriteCfg(811,  EbxGateway.getText() ) != 0){
				EbxGateway.requestFocusInWindow();
				LblError.setVisible(true);
				return;
			}
			if (comBas.WriteCfg(812, EbxDns1.getText()) != 0){
				EbxDns1.requestFocusInWindow();
				LblError.setVisible(true);
				return;
			}
			
			if (comBas.WriteCfg(813, EbxDns2.getText()) != 0){
				EbxDns2.requestFocusInWindow();
				LblError.setVisible(true);
				return;
			}
			
			if (comBas.WriteCfg(828, EbxUnitName.getText()) != 0){
				EbxUnitName.requestFocusInWindow();
				LblError.setVisible(true);
				return;
			}

			//	Expansion unit qty
			exp_qty_idx = CbxExpQty.getSelectedIndex();
			// The combo index is the wanted number of expansion units, compared with the count
			// last read or written.
			if (exp_unit_qty != exp_qty_idx){
				
				exp_qty_changed = true;
				
				//	Configuration changed (new units added/removed)
				if (exp_qty_idx < exp_unit_qty){	//	Remove expansion units from system
					// Each pass writes "1" to 827 and 1 to 824, which the comments describe as
					// removing the first expansion unit. Going from 3 to 1 runs two passes.
					while (exp_unit_qty != exp_qty_idx){
						comBas.WriteCfg(827, "1");	//	First one	
						comBas.WriteCfg(824, 1);	//	Remove selected unit
						exp_unit_qty --;
					}
				}
				else{	//	Add Expansion units to the end of configuration
					// Each pass writes 1 to 825 and 0 to 824 with the main unit's index selected;
					// going from 1 to 3 runs two passes.
					comBas.WriteCfg(827,0);
					while (exp_unit_qty != exp_qty_idx){
						comBas.WriteCfg(825, 1);
						//	Create one adapter for expansion
						comBas.WriteCfg(824, 0);
						exp_unit_qty ++;
					} //	While
				}

				// Renumbers every unit after a change. Unit i gets address i + 1, and channel
				// instances run on from 1 across units. Example: a main unit with 2 channels and
				// one expansion unit with 3 give addresses 1 and 2 and instances 1, 2, then 3, 4,
				// 5.
				int instance = 1;
				for(i=0; i <= exp_unit_qty; i++){
					comBas.WriteCfg(827, i);
					comBas.WriteCfg(830, i+1);	//	Update Modbus address
					int chn_qty = comBas.ReadCfgInt(835);
					for (int j = 0; j < chn_qty; j++){
						comBas.WriteCfg(836, j);
						comBas.WriteCfg(840, instance++);	//	Assign sequential instance
					}	
				}
				// Leaves the index on the main unit for the writes that follow.
				comBas.WriteCfg(827,0);
			}
			
			if (comBas.WriteCfg(804, EbxDevInstance.getText() ) != 0){
				EbxDevInstance.requestFocusInWindow();
				LblError.setVisible(true);
				return;
			}

			// Decoded again without a catch, since the check above showed this text decodes.
			// "0xFF" is written as "255", which reverses the display built in getSystemData.
			int udp_port = Integer.decode(EbxUdpPort.getText());
			if (comBas.WriteCfg(805, Integer.toString(udp_port)) != 0){
				EbxUdpPort.requestFocusInWindow();
				LblError.setVisible(true);
				return;
			}

			
			if (comBas.WriteCfg(806, EbxBbmdAddress.getText() ) != 0){
				EbxBbmdAddress.requestFocusInWindow();
				LblError.setVisible(true);
				return;
			}

			if (comBas.WriteCfg(807, EbxTimeToLive.getText()) != 0){
				EbxTimeToLive.requestFocusInWindow();
				LblError.setVisible(true);
				return;
			}

			// After renumbering, item 830 already holds 1 for the main unit, so the field is only
			// set to match instead of being written.
			if (!exp_qty_changed){
				if (comBas.WriteCfg(830, EbxUnitAddress.getText()) != 0){
					EbxUnitAddress.requestFocusInWindow();
					LblError.setVisible(true);
					return;
				}
			}
			else{	//	Default unit address to single instance
				EbxUnitAddress.setText("1");
			}

			// Indexes are written as decimal strings, matching how getSystemData reads them back
			// with ReadCfgInt.
			comBas.WriteCfg(814, Integer.toString(CbxBaudrate.getSelectedIndex()));
			comBas.WriteCfg(815, Integer.toString(CbxProtocol.getSelectedIndex()));
			comBas.WriteCfg(816, Integer.toString(CbxParity.getSelectedIndex()));			
			comBas.WriteCfg(817, EbxTimeout.getText());
			
			comBas.WriteCfg(820, EbxModPollDelay.getText());
			comBas.WriteCfg(821, EbxOflPollDelay.getText());
			comBas.WriteCfg(822, EbxSysReadDelay.getText());
			comBas.WriteCfg(823, EbxSysReadMax.getText());			
			
			comBas.WriteCfg(818, EbxIfGap.getText());	//	Inter-character gap
			
			// Written before the restart so channel changes are included in it; if they can't be,
			// the target is not restarted.
			if (pnlVirtual.storeChnData() != 0){
				return;
			}
			
			//	Force Target restart
			comBas.SetTimeout(15000);
			comBas.WriteCfg(802, 4);
			comBas.SetTimeout(-1);	//	Restore default timeout
	
			// Cleared only on this full path; early returns leave the flag set until
			// CheckErrorLabel or ConnectTask clears it.
			update_in_process = false;
			
		}
		
		catch(IOException ex)
		{
			// Errors other than the four Modbus exceptions also drop the link there, so
			// ConnectTask reloads every field from the target.
			ProcessError(ex.getMessage());
		}		
	}

	/**
	 * Every panel uses a null layout with absolute bounds. The placeholder texts stay until
	 * getSystemData overwrites them, and the combo items' order defines the indexes exchanged with
	 * the target.
	 */
	private void initComponents() {
		getContentPane().add(panel, BorderLayout.CENTER);
		panel.setMinimumSize(new Dimension(0, 0));
		panel.setMaximumSize(new Dimension(0, 0));
		panel.setPreferredSize(new Dimension(0, 0));
		// With a null layout, each child needs setBounds or it is not shown.
		panel.setLayout(null);
		panel.add(BnUpdateCfg);
		BnUpdateCfg.setFont(new Font("Dialog", Font.PLAIN, 12));
		BnUpdateCfg.setText("UPDATE");
		BnUpdateCfg.setBounds(10, 395, 122, 25);
		// An action, so a disabled UPDATE does nothing and the keyboard can press it too.
		BnUpdateCfg.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				updateCfg();
			}
		});
		panel.add(LblError);
		LblError.setForeground(Color.RED);
		LblError.setText("ERROR");
		LblError.setBounds(138, 395, 292, 25);
		panel.add(tabbedPane);
		tabbedPane.setBounds(10, 10, 420, 378);
		tabbedPane.addTab("System", null, pnlSystem, null);
		pnlSystem.setLayout(null);
		pnlSystem.add(EbxSystemName);
		EbxSystemName.setText("EbxSystemName");
		EbxSystemName.setBounds(141, 10, 250, 20);
		pnlSystem.add(lblSystemName);
		lblSystemName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSystemName.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblSystemName.setText("System Name");
		lblSystemName.setBounds(10, 13, 125, 14);
		pnlSystem.add(lblIpAddress);
		lblIpAddress.setHorizontalAlignment(SwingConstants.RIGHT);
		lblIpAddress.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblIpAddress.setText("IP Address");
		lblIpAddress.setBounds(10, 39, 125, 14);
		pnlSystem.add(EbxIpAddress);
		EbxIpAddress.setText("EbxIpAddress");
		EbxIpAddress.setBounds(141, 36, 125, 20);
		pnlSystem.add(lblSubnetMask);
		lblSubnetMask.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSubnetMask.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblSubnetMask.setText("Subnet Mask");
		lblSubnetMask.setBounds(10, 65, 125, 14);
		pnlSystem.add(EbxSubnetMask);
		EbxSubnetMask.setText("EbxSubnetMask");
		EbxSubnetMask.setBounds(141, 62, 125, 20);
		pnlSystem.add(lblGateway);
		lblGateway.setHorizontalAlignment(SwingConstants.RIGHT);
		lblGateway.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblGateway.setText("Gateway Address");
		lblGateway.setBounds(10, 91, 125, 14);
		pnlSystem.add(EbxGateway);
		EbxGateway.setText("EbxGateway");
		EbxGateway.setBounds(141, 88, 125, 20);
		pnlSystem.add(lblUnitName);
		lblUnitName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblUnitName.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblUnitName.setText("Main Unit Name");
		lblUnitName.setBounds(10, 181, 125, 14);
		pnlSystem.add(EbxUnitName);
		EbxUnitName.setText("EbxUnitName");
		EbxUnitName.setBounds(141, 178, 250, 20);
		pnlSystem.add(lblExpQty);
		lblExpQty.setHorizontalAlignment(SwingConstants.RIGHT);
		lblExpQty.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblExpQty.setText("Expansion Units");
		lblExpQty.setBounds(10, 207, 125, 14);
		pnlSystem.add(CbxExpQty);
		// Entries 0 to 3 double as indexes: getSystemData selects by the expansion count, and
		// updateCfg treats the selected index as the wanted count.
		CbxExpQty.setModel(new DefaultComboBoxModel(new String[] {"0", "1", "2", "3"}));
		CbxExpQty.setSelectedIndex(0);
		CbxExpQty.setFont(new Font("Dialog", Font.PLAIN, 12));
		CbxExpQty.setBounds(141, 204, 60, 20);
		
		JLabel lblDns = new JLabel();
		lblDns.setText("DNS 1");
		lblDns.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDns.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblDns.setBounds(10, 120, 125, 14);
		pnlSystem.add(lblDns);
		
		EbxDns1 = new JTextField();
		EbxDns1.setText("EbxDns1");
		EbxDns1.setBounds(141, 117, 125, 20);
		pnlSystem.add(EbxDns1);
		
		JLabel lblDns2 = new JLabel();
		lblDns2.setText("DNS 2");
		lblDns2.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDns2.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblDns2.setBounds(10, 149, 125, 14);
		pnlSystem.add(lblDns2);
		
		EbxDns2 = new JTextField();
		EbxDns2.setText("EbxDns2");
		EbxDns2.setBounds(141, 146, 125, 20);
		pnlSystem.add(EbxDns2);
		tabbedPane.addTab("BACnet", null, pnlBacnet, null);
		pnlBacnet.setLayout(null);
		pnlBacnet.add(lblDevInstance);
		lblDevInstance.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDevInstance.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblDevInstance.setText("Device Instance");
		lblDevInstance.setBounds(10, 13, 125, 14);
		pnlBacnet.add(EbxDevInstance);
		EbxDevInstance.setText("EbxDevInstance");
		EbxDevInstance.setBounds(141, 10, 125, 20);
		pnlBacnet.add(lblUdpPort);
		lblUdpPort.setHorizontalAlignment(SwingConstants.RIGHT);
		lblUdpPort.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblUdpPort.setText("UDP Port");
		lblUdpPort.setBounds(10, 39, 125, 14);
		pnlBacnet.add(EbxUdpPort);
		EbxUdpPort.setText("EbxUdpPort");
		EbxUdpPort.setBounds(141, 36, 125, 20);
		pnlBacnet.add(lblBbmdAddress);
		lblBbmdAddress.setHorizontalAlignment(SwingConstants.RIGHT);
		lblBbmdAddress.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblBbmdAddress.setText("BBMD IP Address");
		lblBbmdAddress.setBounds(10, 65, 125, 14);
		pnlBacnet.add(EbxBbmdAddress);
		EbxBbmdAddress.setText("EbxBbmdAddress");
		EbxBbmdAddress.setBounds(141, 62, 125, 20);
		pnlBacnet.add(lblBbmdRegTime);
		lblBbmdRegTime.setHorizontalAlignment(SwingConstants.RIGHT);
		lblBbmdRegTime.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblBbmdRegTime.setText("BBMD Reg Time");
		lblBbmdRegTime.setBounds(10, 91, 125, 17);
		pnlBacnet.add(EbxTimeToLive);
		EbxTimeToLive.setText("EbxTimeToLive");
		EbxTimeToLive.setBounds(141, 88, 125, 20);
		tabbedPane.addTab("Modbus", null, pnlModbus, null);
		pnlModbus.setLayout(null);
		pnlModbus.add(lblModbusAddress);
		lblModbusAddress.setHorizontalAlignment(SwingConstants.RIGHT);
		lblModbusAddress.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblModbusAddress.setText("Modbus Address");
		lblModbusAddress.setBounds(32, 12, 125, 14);
		pnlModbus.add(EbxUnitAddress);
		// Read-only; updateCfg writes it back unchanged, or sets it to 1 after renumbering units.
		EbxUnitAddress.setEditable(false);
		EbxUnitAddress.setText("1");
		EbxUnitAddress.setBounds(163, 10, 120, 20);
		pnlModbus.add(lblBaudrate);
		lblBaudrate.setHorizontalAlignment(SwingConstants.RIGHT);
		lblBaudrate.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblBaudrate.setText("Baudrate");
		lblBaudrate.setBounds(32, 44, 125, 14);
		pnlModbus.add(CbxBaudrate);
		CbxBaudrate.setModel(new DefaultComboBoxModel(new String[] {"2400", "4800", "9600", "19200", "38400", "57600", "115200"}));
		// Index 3 is "19200", the default until getSystemData selects the target's stored index.
		CbxBaudrate.setSelectedIndex(3);
		CbxBaudrate.setFont(new Font("Dialog", Font.PLAIN, 12));
		CbxBaudrate.setBounds(163, 40, 120, 20);
		pnlModbus.add(lblProtocol);
		lblProtocol.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProtocol.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblProtocol.setText("Protocol");
		lblProtocol.setBounds(32, 73, 125, 14);
		pnlModbus.add(CbxProtocol);
		CbxProtocol.setModel(new DefaultComboBoxModel(new String[] {"Modbus ASCII", "Modbus RTU"}));
		CbxProtocol.setSelectedIndex(0);
		CbxProtocol.setFont(new Font("Dialog", Font.PLAIN, 12));
		CbxProtocol.setBounds(163, 70, 120, 20);
		pnlModbus.add(lblParity);
		lblParity.setHorizontalAlignment(SwingConstants.RIGHT);
		lblParity.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblParity.setText("Parity");
		lblParity.setBounds(32, 102, 125, 14);
		pnlModbus.add(CbxParity);
		CbxParity.setModel(new DefaultComboBoxModel(new String[] {"NONE", "EVEN", "ODD"}));
		CbxParity.setSelectedIndex(0);
		CbxParity.setFont(new Font("Dialog", Font.PLAIN, 12));
		CbxParity.setBounds(163, 100, 120, 20);
		pnlModbus.add(lblCommandTimeout);
		lblCommandTimeout.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCommandTimeout.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblCommandTimeout.setText("Command Timeout ");
		lblCommandTimeout.setBounds(32, 132, 125, 14);
		pnlModbus.add(EbxTimeout);
		EbxTimeout.setText("EbxTimeout");
		EbxTimeout.setBounds(163, 130, 120, 20);
		pnlModbus.add(EbxModPollDelay);
		EbxModPollDelay.setText("EbxModPollDelay");
		EbxModPollDelay.setBounds(163, 160, 120, 20);
		pnlModbus.add(lblInterScanDelay);
		lblInterScanDelay.setHorizontalAlignment(SwingConstants.RIGHT);
		lblInterScanDelay.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblInterScanDelay.setText("Inter Scan Delay ");
		lblInterScanDelay.setBounds(32, 162, 125, 14);
		pnlModbus.add(EbxOflPollDelay);
		EbxOflPollDelay.setText("EbxOflPollDelay");
		EbxOflPollDelay.setBounds(163, 190, 120, 20);
		pnlModbus.add(lblOflPollPeriod);
		lblOflPollPeriod.setHorizontalAlignment(SwingConstants.RIGHT);
		lblOflPollPeriod.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblOflPollPeriod.setText("Offline Poll Period ");
		lblOflPollPeriod.setBounds(32, 192, 125, 14);
		pnlModbus.add(EbxSysReadDelay);
		EbxSysReadDelay.setText("EbxSysPollDelay");
		EbxSysReadDelay.setBounds(163, 220, 120, 20);
		pnlModbus.add(lblSysReadDelay);
		lblSysReadDelay.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSysReadDelay.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblSysReadDelay.setText("Consecutive RD Delay ");
		lblSysReadDelay.setBounds(10, 222, 147, 14);
		pnlModbus.add(pnlNote);
		pnlNote.setBorder(new TitledBorder(null, "NOTE", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		pnlNote.setLayout(null);
		pnlNote.setBounds(290, 119, 113, 88);
		pnlNote.add(lblAllTime);
		lblAllTime.setText("All Time");
		lblAllTime.setBounds(10, 22, 93, 15);
		pnlNote.add(lblValuesIn);
		lblValuesIn.setText("Values in");
		lblValuesIn.setBounds(10, 43, 93, 15);
		pnlNote.add(lblMilliseconds);
		lblMilliseconds.setText("Milliseconds");
		lblMilliseconds.setBounds(10, 64, 93, 15);
		
		JLabel lblMaxConsecutiveRd = new JLabel();
		lblMaxConsecutiveRd.setText("Max Consecutive RD");
		lblMaxConsecutiveRd.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMaxConsecutiveRd.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblMaxConsecutiveRd.setBounds(10, 254, 147, 14);
		pnlModbus.add(lblMaxConsecutiveRd);
		EbxSysReadMax.setText("EbxSysReadMax");
		EbxSysReadMax.setBounds(163, 252, 120, 20);
		pnlModbus.add(EbxSysReadMax);
		pnlModbus.add(lblIfGap);
		lblIfGap.setHorizontalAlignment(SwingConstants.RIGHT);
		lblIfGap.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblIfGap.setText("Inter-Character Gap ");
		lblIfGap.setBounds(10, 286, 147, 14);
		pnlModbus.add(EbxIfGap);
		EbxIfGap.setText("EbxIfGap");
		EbxIfGap.setBounds(163, 284, 120, 20);
		
		// The Virtual tab is the VirtualPanel that the constructor wires to this applet and its
		// connection.
		tabbedPane.addTab("Virtual", null, pnlVirtual, null);
	}
}
