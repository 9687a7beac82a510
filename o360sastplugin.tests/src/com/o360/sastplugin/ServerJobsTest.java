package com.o360.sastplugin;

import static com.o360.sastplugin.TestSupport.project;
import static com.o360.sastplugin.TestSupport.reportTree;
import static com.o360.sastplugin.TestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.o360.sastplugin.scanners.ScanJob;
import com.o360.sastplugin.swt.SettingsDial;

import java.net.ServerSocket;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Settings and Scan Project against the stand-in server from stubs/, with only stubs/hosts to resolve names. */
public class ServerJobsTest {
	/**
	 * The only token the server started in startServer accepts; any other is expected to get 401.
	 */
	static final String TOKEN = "test-token";
	static String url;
	static Process server;

	@BeforeAll
	static void startServer() throws Exception {
		int port;
		// Port 0 picks a free port. The socket is closed before the server starts so the server
		// can bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		url = "http://localhost:" + port;
		server = TestSupport.startServer(port, TOKEN);
	}

	@AfterAll
	static void stopServer() {
		// Stops the server process once every test in the class has run.
		server.destroy();
	}

	@Test
	void settingsAreCheckedAgainstTheServerAndStored() throws Exception {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		// Both keys start at their defaults, so the check after the failed save shows that nothing
		// was stored.
		store.setToDefault("SERVER_URL");
		store.setToDefault("AUTH_TOKEN");
		SettingsDial dialog = ui(() -> {
			SettingsDial opened = new SettingsDial(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
			// Without blocking, open returns at once and the test can drive the widgets.
			opened.setBlockOnOpen(false);
			opened.open();
			return opened;
		});
		// Empty fields are rejected before any network call.
		assertEquals("Details are Required", save(dialog, "", ""));
		assertEquals("", store.getString("SERVER_URL"));
		// The server answers a wrong token with 401.
		assertEquals("Invalid Authentication Token", save(dialog, url, "wrong"));
		save(dialog, url, TOKEN);
		// A successful save closes the dialog, so getShell returns null.
		assertNull(dialog.getShell());
		assertEquals(url, store.getString("SERVER_URL"));
		assertEquals(TOKEN, store.getString("AUTH_TOKEN"));
	}

	/** Fills the fields and presses Save; returns the status line, or null once the dialog closed. */
	private static String save(SettingsDial dialog, String serverUrl, String token) throws Exception {
		return ui(() -> {
			dialog.getServerUrlText().setText(serverUrl);
			dialog.getAuthTokenText().setText(token);
			button(dialog.getShell(), "Save").notifyListeners(SWT.Selection, new Event());
			// The status label is read only while the shell still exists, because closing disposes
			// it.
			return dialog.getShell() == null ? null : dialog.getStatusLabel().getText();
		});
	}

	/**
	 * Depth-first search through nested composites for a button with exactly that text; null if
	 * none.
	 */
	private static Button button(Composite composite, String text) {
		for (Control child : composite.getChildren()) {
			if (child instanceof Button && text.equals(((Button) child).getText()))
				return (Button) child;
			Button found = child instanceof Composite ? button((Composite) child, text) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	void scanShowsTheServersFindingsButNotExcludedOrSuppressedOnes() throws Exception {
		String flawed = "class App {\n  void run(String cmd) throws Exception {\n    Runtime.getRuntime().exec(cmd);\n"
				+ "    java.security.MessageDigest.getInstance(\"MD5\");\n  }\n}\n";
		IProject project = project("scanned", "src/App.java", flawed, "node_modules/lib/Bad.java", flawed,
				"bin/Bad.java", flawed, "O360/suppressedfiles.txt", "\nsrc/App.java@4,19\n");
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		store.setValue("SERVER_URL", url);
		store.setValue("AUTH_TOKEN", TOKEN);
		Activator.getDefault().activeProject = project;
		// Set as ScanHandler does on confirmation, so the last assertion shows that the job
		// cleared it.
		Activator.getDefault().lock = true;
		ScanJob job = new ScanJob("Scan Project");
		job.setProject(project);
		job.schedule();
		// join waits for run to end. The view update that run posts is then ahead of reportTree's
		// call in the UI queue.
		job.join();
		assertEquals("scanned | -\n"
				+ "  Critical Command Injection | Command Injection src/App.java@3,5\n"
				+ "    Critical src/App.java 3,5 | Command Injection src/App.java@3,5\n", reportTree());
		assertFalse(Activator.getDefault().lock);
	}
}
