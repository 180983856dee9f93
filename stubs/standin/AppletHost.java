package standin;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;

import javax.swing.JFrame;

import ConfigUnit.ConfigUnitJApplet;

/**
 * STAND-IN for the browser's Java plug-in, which hosted the applet. Does the host's part and no
 * more: gives the applet a code base (args[0] when given, such as http://127.0.0.1/, else the
 * working folder as a file: URL), shows it in a window of its size, calls init() and start(), and
 * stop() and destroy() when the window closes.
 */
public class AppletHost implements AppletStub {
	private final URL base;

	public AppletHost(final URL base) {
		this.base = base;
	}

	public static void main(final String[] args) throws Exception {
		final URL base = (args.length > 0) ? new URL(args[0]) : new File(".").toURI().toURL();
		final ConfigUnitJApplet applet = new ConfigUnitJApplet();
		final JFrame frame = new JFrame("ConfigUnit");

		applet.setStub(new AppletHost(base));
		applet.setPreferredSize(new Dimension(450, 470));
		frame.add(applet);
		frame.pack();
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(final WindowEvent e) {
				applet.stop();
				applet.destroy();
				System.exit(0);
			}
		});
		applet.init();
		applet.start();
		frame.setVisible(true);
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return base;
	}

	public URL getCodeBase() {
		return base;
	}

	public String getParameter(final String name) {
		return null;
	}

	public AppletContext getAppletContext() {
		return null;
	}

	public void appletResize(final int width, final int height) {}
}
