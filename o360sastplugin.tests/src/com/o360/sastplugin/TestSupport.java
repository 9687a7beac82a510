package com.o360.sastplugin;

import com.o360.sastplugin.model.Vulnerability;
import com.o360.sastplugin.views.ReportView;
import com.o360.sastplugin.views.TreeObject;

import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/** Runs test steps on the UI thread and builds workspace projects and report-tree listings. */
public class TestSupport {
	/**
	 * Like Callable, so test steps can throw checked exceptions through syncCall.
	 */
	public interface UiCall<T> {
		T call() throws Exception;
	}

	public static <T> T ui(UiCall<T> call) throws Exception {
		// Blocks the test thread until the call has run on the UI thread, and rethrows its
		// exception.
		return Display.getDefault().syncCall(call::call);
	}

	/** Runs a UI step that may open message dialogs, answering each with its first button (OK). */
	public static void uiAnsweringDialogs(Runnable step) throws Exception {
		AtomicBoolean done = new AtomicBoolean();
		// Posted rather than run synchronously, so a modal dialog inside the step cannot block
		// this thread. The loop then closes open dialogs every 50 ms until the step returns.
		Display.getDefault().asyncExec(() -> {
			try {
				step.run();
			} finally {
				done.set(true);
			}
		});
		while (!done.get()) {
			Thread.sleep(50);
			ui(() -> {
				for (Shell shell : Display.getDefault().getShells())
					if (shell.getData() instanceof Dialog)
						((Dialog) shell.getData()).close();
				return null;
			});
		}
	}

	public static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** Creates a project holding the given files, as path and content pairs. */
	public static IProject project(String name, String... files) throws Exception {
		// create fails for a name that already exists in the workspace, so each test uses its own
		// project name.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		// files holds path and content in turn, so its length must be even.
		for (int i = 0; i < files.length; i += 2) {
			// Files are written with java.nio behind the workspace's back, so refreshLocal below
			// is needed before resources can see them.
			Path file = project.getLocation().toFile().toPath().resolve(files[i]);
			Files.createDirectories(file.getParent());
			Files.writeString(file, files[i + 1]);
		}
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		return project;
	}

	/** Starts the stand-in server from stubs/ on a free port and waits until it listens. */
	public static Process startServer(int port, String token) throws Exception {
		// Runs stubs.dir/ScanServer.java as a single-file source program on the test JVM's own
		// java. The stubs.dir property must be set.
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				System.getProperty("stubs.dir") + "/ScanServer.java", String.valueOf(port), token).inheritIO().start();
		// 300 tries 100 ms apart, about 30 seconds in all.
		for (int i = 0; i < 300; i++) {
			// A successful connect only shows the port is listening; the socket is closed at once.
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return server;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("stand-in server did not start");
	}

	/** The report view's tree, expanded, one node a line: indent, label and the node's data. */
	public static String reportTree() throws Exception {
		return ui(() -> {
			TreeViewer viewer = (TreeViewer) page().showView(ReportView.ID).getSite().getSelectionProvider();
			// Expands every node so that all children exist as TreeItems before listing.
			viewer.expandAll();
			StringBuilder listing = new StringBuilder();
			list(viewer.getTree().getItems(), "", listing);
			return listing.toString();
		});
	}

	/**
	 * Every item's data must be a TreeObject holding a Vulnerability or null; null prints as "-".
	 */
	private static void list(TreeItem[] items, String indent, StringBuilder listing) {
		for (TreeItem item : items) {
			Vulnerability data = (Vulnerability) ((TreeObject) item.getData()).getData();
			listing.append(indent).append(item.getText()).append(" | ").append(data == null ? "-"
					: data.getVulnerability() + " " + data.getFilePath() + "@" + data.getLineNumber()).append('\n');
			list(item.getItems(), indent + "  ", listing);
		}
	}
}
