/*
 * A modal confirmation dialog with Yes and Cancel buttons. A caller sets the text with SetMessage,
 * then calls setVisible(true), which blocks until a button hides the dialog. After that, the
 * caller reads returnValue.
 */
package ConfigUnit;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class PopupDialog extends JDialog {
	private JButton BnCancel;
	private static final long serialVersionUID = 1L;
	private JLabel LblMessage;
	/**
	 * This is read only once, during construction, so changing it later does not update the label;
	 * call SetMessage instead.
	 */
	public String msgStr = "LblMessage";
	/**
	 * This stays null until a button is pressed, and it keeps that value if the window is closed
	 * some other way.
	 */
	public Boolean returnValue;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					PopupDialog dialog = new PopupDialog();
					dialog.addWindowListener(new WindowAdapter() {
						@Override
						public void windowClosing(WindowEvent e) {
							// This closes the standalone launcher's whole process.
							System.exit(0);
						}
					});
					dialog.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the dialog.
	 */
	public PopupDialog() {
		setBounds(100, 100, 368, 107);
		initComponents();
	}

	public void SetMessage(String text) {
		LblMessage.setText(text);
	}

	private void initComponents() {
		// With no layout manager, each setBounds call fixes the component's absolute position.
		getContentPane().setLayout(null);
		setModal(true);

		JButton BnYes = new JButton();
		BnYes.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Hiding the dialog, rather than disposing it, ends the modal wait so the caller
				// can read this value.
				returnValue = true;
				// exit dialog
				setVisible(false);
			}
		});
		BnYes.setText("Yes");
		BnYes.setBounds(10, 43, 112, 25);
		getContentPane().add(BnYes);

		LblMessage = new JLabel();
		LblMessage.setHorizontalAlignment(SwingConstants.CENTER);

		LblMessage.setText(msgStr);
		LblMessage.setBounds(10, 10, 338, 24);
		getContentPane().add(LblMessage);

		BnCancel = new JButton();
		BnCancel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				returnValue = false;
				//exit dialog
				setVisible(false);
			}

		});
		BnCancel.setText("Cancel");
		BnCancel.setBounds(236, 43, 112, 25);
		getContentPane().add(BnCancel);
	}
}
