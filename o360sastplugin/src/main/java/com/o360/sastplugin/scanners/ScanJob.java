package com.o360.sastplugin.scanners;

import com.o360.sastplugin.Activator;
import com.o360.sastplugin.model.AuthCredentials;
import com.o360.sastplugin.model.SingleScanResponse;
import com.o360.sastplugin.utility.Misc;
import com.o360.sastplugin.views.ReportView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Background job that sends the project, zipped, to the server and shows the findings in the
 * report view. It clears the single-scan lock when it ends.
 */
public class ScanJob extends Job {
	/**
	 * Must be set before scheduling, because run reads its location.
	 */
	private IProject project;

	public ScanJob(String name) {
		super(name);
	}

	public void setProject(IProject project) {
		this.project = project;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			// "token@url"; the token is taken up to the first "@".
			String[] credentials = new AuthCredentials().checkCredentials().split("@", 2);
			if (credentials.length < 2 || credentials[0].isEmpty() || credentials[1].isEmpty()) {
				showMessage("Please enter the server URL and token under O360 > Settings");
				// Returns OK because the problem is reported through the message dialog.
				return Status.OK_STATUS;
			}
			String serverUrl = credentials[1];
			if (!serverUrl.endsWith("/"))
				serverUrl = serverUrl + "/";
			Path root = project.getLocation().toFile().toPath();
			HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl + "app/api/ExternalScan").openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// The body is the raw zip, with the token sent as a bearer credential.
			conn.setRequestProperty("Content-Type", "application/zip");
			conn.setRequestProperty("Authorization", "Bearer " + credentials[0]);
			try (OutputStream out = conn.getOutputStream()) {
				// The whole zip is built in memory before any byte is sent.
				out.write(zipProject(root));
			}
			// Sends the request and waits for the server's answer.
			int responseCode = conn.getResponseCode();
			if (responseCode == 200) {
				SingleScanResponse response = new ObjectMapper().readValue(conn.getInputStream(),
						SingleScanResponse.class);
				Set<String> suppressed = new HashSet<>();
				Path suppressedFile = root.resolve("O360/suppressedfiles.txt");
				// Empty lines between entries only add "" to the set, which matches no finding.
				if (Files.exists(suppressedFile))
					suppressed.addAll(Files.readAllLines(suppressedFile));
				// Exact text match against entries as Suppression writes them, such as
				// "src/App.java@4,19".
				response.getVulnerabilities()
						.removeIf(v -> suppressed.contains(v.getFilePath() + "@" + v.getLineNumber()));
				// Widgets may only be touched on the UI thread, and this runs on a job thread.
				Display.getDefault().asyncExec(() -> {
					try {
						ReportView view = (ReportView) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
								.getActivePage().showView(ReportView.ID);
						view.setData(response);
					} catch (PartInitException e) {
						Misc.logStatus(IStatus.ERROR, "Failed to open the report view", e);
					}
				});
			} else if (responseCode == 401) {
				showMessage("Invalid Authentication Token");
			} else {
				Misc.logStatus(IStatus.ERROR, "Scan failed with response code " + responseCode, null);
				showMessage("Scan failed with response code " + responseCode);
			}
		} catch (IOException e) {
			Misc.logStatus(IStatus.ERROR, "Scan failed", e);
			showMessage("Scan failed: " + e.getMessage());
		} finally {
			// Runs on every exit, including the early return for missing settings.
			Activator.getDefault().lock = false;
		}
		// Always OK; failures reach the user through messages instead.
		return Status.OK_STATUS;
	}

	/**
	 * Zips the project's files under their project-relative paths, leaving out every folder and
	 * file named in FolderExtensions.
	 */
	private byte[] zipProject(Path root) throws IOException {
		FolderExtensions exclusions = new FolderExtensions();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			Files.walkFileTree(root, new SimpleFileVisitor<Path>() {
				@Override
				public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
					// The root itself is never skipped. Folders match by exact name, not by
					// extension or path.
					return !dir.equals(root) && exclusions.folderExt.containsKey(dir.getFileName().toString())
							? FileVisitResult.SKIP_SUBTREE
							: FileVisitResult.CONTINUE;
				}

				@Override
				public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
					// Files are checked by exact name against the same map as folders.
					if (!exclusions.folderExt.containsKey(file.getFileName().toString())) {
						// Zip entry names use '/', so a Windows path comes out as "src/App.java".
						zip.putNextEntry(new ZipEntry(root.relativize(file).toString().replace('\\', '/')));
						Files.copy(file, zip);
						zip.closeEntry();
					}
					return FileVisitResult.CONTINUE;
				}
			});
		}
		return bytes.toByteArray();
	}

	private void showMessage(String message) {
		// Posted to the UI thread because jobs run off it; this does not wait for the dialog.
		Display.getDefault().asyncExec(() -> MessageDialog.openInformation(null, "O360 Scan", message));
	}
}
