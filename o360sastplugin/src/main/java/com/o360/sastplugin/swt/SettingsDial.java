package com.o360.sastplugin.swt;

import com.o360.sastplugin.Activator;
import com.o360.sastplugin.utility.Misc;
import com.o360.sastplugin.utility.Offensive360Exception;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SettingsDial extends Dialog {
	private Text serverUrlText;
	private Text authTokenText;
	private Label statusLabel;
	private String status;
	private IPreferenceStore preferenceStore = Activator.getDefault()
			.getPreferenceStore();
	private Composite container;
	private Label serverUrlLabel;
	private Label authTokenLabel;

	/**
	 * Constructs a new SettingsDial dialog object with the given parent shell.
	 * 
	 * @param parentShell the parent shell for the dialog
	 */
	public SettingsDial(final Shell parentShell) {
		super(parentShell);
		setShellStyle(SWT.RESIZE | SWT.TITLE | SWT.MIN | SWT.MAX);
	}

	/**
	 * Closes the dialog and releases any resources associated with it.
	 */
	@Override
	public boolean close() {
		// Child widgets are disposed before super.close(); close() therefore assumes
		// createDialogArea has run and all fields are non-null.
		serverUrlText.dispose();
		authTokenText.dispose();
		statusLabel.dispose();
		authTokenLabel.dispose();
		serverUrlLabel.dispose();
		container.dispose();
		return super.close();
	}

	/**
	 * Creates the dialog's contents.
	 * 
	 * @param parent the parent composite
	 * @return the dialog's contents as a {@link Control} object
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// The status label, token label and token text attach to the server URL widgets, so those
		// must be created first.
		container = (Composite) super.createDialogArea(parent);
		container.setToolTipText("Enter Token Provided By Admin.");
		container.setLayout(new FormLayout());

		serverUrlText = new Text(container, SWT.BORDER | SWT.CENTER);
		serverUrlText.setMessage("Please enter the server url here");
		serverUrlText.setTouchEnabled(true);
		serverUrlText.setToolTipText("Please Enter URL Provided By Admin");
		serverUrlText.setFont(getFont("Yu Gothic UI Semibold", 13, SWT.BOLD));
		FormData fd_serverUrlText = new FormData();
		fd_serverUrlText.top = new FormAttachment(0, 43);
		fd_serverUrlText.right = new FormAttachment(100, -10);
		// Both edges attach to the right side, giving a fixed width of 371 pixels (381 - 10)
		// anchored to the dialog's right edge.
		fd_serverUrlText.left = new FormAttachment(100, -381);
		serverUrlText.setLayoutData(fd_serverUrlText);

		serverUrlLabel = new Label(container, SWT.SHADOW_ETCHED_OUT);
		serverUrlLabel.setAlignment(SWT.CENTER);
		serverUrlLabel.setFont(getFont("Verdana", 14, SWT.NORMAL));
		FormData fd_serverUrlLabel = new FormData();
		fd_serverUrlLabel.right = new FormAttachment(0, 150);
		fd_serverUrlLabel.left = new FormAttachment(0, 22);
		fd_serverUrlLabel.top = new FormAttachment(serverUrlText, 5,
				SWT.TOP);
		serverUrlLabel.setLayoutData(fd_serverUrlLabel);
		serverUrlLabel.setText("Server URL");

		authTokenLabel = new Label(container, SWT.SHADOW_ETCHED_OUT);
		authTokenLabel.setAlignment(SWT.CENTER);
		authTokenLabel.setFont(getFont("Verdana", 14, SWT.NORMAL));
		authTokenLabel.setToolTipText("Enter Token Provided By Admin");
		FormData fd_authTokenLabel = new FormData();
		fd_authTokenLabel.top = new FormAttachment(serverUrlLabel, 46);
		fd_authTokenLabel.right = new FormAttachment(serverUrlLabel, 0,
				SWT.RIGHT);
		fd_authTokenLabel.left = new FormAttachment(0, 22);
		authTokenLabel.setLayoutData(fd_authTokenLabel);
		authTokenLabel.setText("Auth Token");

		statusLabel = new Label(container, SWT.HORIZONTAL);
		statusLabel.setAlignment(SWT.CENTER);
		// The token label's bottom is set here because statusLabel must exist before it can be an
		// attachment target.
		fd_authTokenLabel.bottom = new FormAttachment(statusLabel, -29);
		FormData fd_statusLabel = new FormData();
		fd_statusLabel.right = new FormAttachment(serverUrlText, 0, SWT.RIGHT);
		// The status line sits at a fixed 185 pixels from the top, below the 80-pixel token box.
		fd_statusLabel.top = new FormAttachment(0, 185);
		fd_statusLabel.left = new FormAttachment(serverUrlLabel, 0, SWT.LEFT);
		statusLabel.setLayoutData(fd_statusLabel);
		statusLabel.setText("");

		authTokenText = new Text(container, SWT.BORDER | SWT.WRAP
				| SWT.V_SCROLL);
		authTokenText.setMessage("Please enter authentication token here");
		authTokenText.setToolTipText("Enter Token Provided By Admin.");
		authTokenText.setFont(getFont("Yu Gothic UI Semibold", 13, SWT.NORMAL));
		FormData fd_authTokenText = new FormData();
		fd_authTokenText.height = 80;
		fd_authTokenText.top = new FormAttachment(authTokenLabel, -5,
				SWT.TOP);
		fd_authTokenText.right = new FormAttachment(serverUrlText, -2,
				SWT.RIGHT);
		fd_authTokenText.left = new FormAttachment(serverUrlText, 0, SWT.LEFT);
		authTokenText.setLayoutData(fd_authTokenText);

		return container;
	}

	/**
	 * height is in points and style holds SWT style bits, as passed to FontData; each call creates
	 * a new Font, disposed with the dialog area.
	 */
	private Font getFont(String family, int height, int style) {
		Font font = new Font(Display.getCurrent(), new FontData(family, height, style));
		container.addDisposeListener(e -> font.dispose());
		return font;
	}

	/**
	 * Creates the OK and Close button for the button bar.
	 * @param parent The parent composite object.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		Button okButton = createButton(parent, IDialogConstants.OK_ID,
				IDialogConstants.OK_LABEL, true);
		okButton.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
			}
		});
		okButton.setText("Save");
		Button cancelButton = createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
		cancelButton.setText("Close");
	}

	private void ok() {
		super.close();
	}

	/**
	 * Handle the event when the OK button is pressed.
	 */
	@Override
	protected void okPressed() {
		// Validation may block on network checks, so the dialog only closes once the server
		// accepts the token.
		String serverUrl = serverUrlText.getText();
		String authToken = authTokenText.getText();
		if (validate(serverUrl, authToken)) {
			storeDetails(serverUrl, authToken);
			showStatus(status);
			// The dialog closes only after validation and storage have run; on failure it stays
			// open with the status shown.
			super.okPressed();
		} else {
			showStatus(status);
		}
	}

	private void showStatus(String message) {
		// Misc.color[3] assumes the Misc color array has at least four entries.
		statusLabel.setForeground(Misc.color[3]);
		statusLabel.setBackground(new Color(new RGB(250, 250, 250)));
		statusLabel.setText(message);
	}

	private void storeDetails(String serverUrl, String authToken) {
		try {
			// Storage failures are reported only through status; okPressed still closes the dialog
			// afterwards.
			if (preferenceStore == null)
				status = "Some error occurred while storing credentials";
			else {
				preferenceStore.setValue("SERVER_URL", serverUrl);
				preferenceStore.setValue("AUTH_TOKEN", authToken);
				status = "Saved Successfully";
			}
		} catch (Exception  e) {
			status = "Unable to save try again";
		}
	}

	/**
	 * Returns true only for HTTP 200; status always holds a message for the result, which
	 * okPressed then shows.
	 */
	private boolean checkConnection(String authToken, String serverUrl) {
		try {
			// A lookup failure of the server's host is reported as a network problem before the
			// server is contacted.
			checkInternet(new URL(serverUrl).getHost());
			if (!serverUrl.endsWith("/"))
				serverUrl = serverUrl + "/";
			URL url = new URL(serverUrl
					+ "app/api/ExternalScan/scanQueuePosition");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Authorization", "Bearer " + authToken);
			// getResponseCode performs the request; a malformed URL or unreachable host surfaces
			// as an IOException below.
			int responseCode = conn.getResponseCode();
			if (responseCode == 200) {
				status = "Valid Details Saving Details...";
				return true;
			} else if (responseCode == 401) {
				status = "Invalid Authentication Token";
			} else {
				status = "Please provide valid details";
			}
		} catch (Offensive360Exception e) {
			status = "Please check your network connection";
		} catch (IOException e) {
			status = "Invalid Host or Token";
		}
		return false;
	}

	private boolean validate(String serverUrl, String authToken) {
		// Blank fields are rejected before any network call; a whitespace-only value counts as
		// blank.
		if (serverUrl.isBlank() && authToken.isBlank())
			status = "Details are Required";
		else if (serverUrl.isBlank())
			status = "Server Url is Required";
		else if (authToken.isBlank())
			status = "Auth Token is Required";
		else
			return checkConnection(authToken, serverUrl);
		return false;
	}

	private void checkInternet(String host) throws Offensive360Exception {
		try {
			// Only a thrown IOException fails this check; an unreachable result within 3000 ms is
			// ignored.
			InetAddress.getByName(host).isReachable(3000);
		} catch (IOException e) {
			throw new Offensive360Exception("Please Check Your Internet");
		}
	}

	/**
	 * Returns the initial size of the dialog.
	 *
	 * @return The initial size of the dialog, as a Point object.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(640, 370);
	}

	/**
	 * Returns the Text widget used for entering the server's URL.
	 * @return The Text widget used for entering the server's URL.
	 */
	public Text getServerUrlText() {
		return serverUrlText;
	}

	/**
	 * Returns the Text box used for entering the authentication token.
	 * @return the Text box used for entering the authentication token.
	 */
	public Text getAuthTokenText() {
		return authTokenText;
	}

	public Label getStatusLabel() {
		return statusLabel;
	}

}
