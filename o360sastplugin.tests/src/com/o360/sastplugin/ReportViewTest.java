package com.o360.sastplugin;

import static com.o360.sastplugin.TestSupport.page;
import static com.o360.sastplugin.TestSupport.project;
import static com.o360.sastplugin.TestSupport.reportTree;
import static com.o360.sastplugin.TestSupport.ui;
import static com.o360.sastplugin.TestSupport.uiAnsweringDialogs;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.o360.sastplugin.actions.Oaction;
import com.o360.sastplugin.model.SingleScanResponse;
import com.o360.sastplugin.views.ReportView;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

public class ReportViewTest {
	/**
	 * Expected listing with the project as root and no data, then one group per title carrying its
	 * first finding's data. Risk "4" shows as Critical and "1" as Low.
	 */
	private static final String TREE = "demo | -\n"
			+ "  Critical SQL Injection | SQL Injection src/A.java@3,5\n"
			+ "    Critical src/A.java 3,5 | SQL Injection src/A.java@3,5\n"
			+ "    Critical src/B.java 7,1 | SQL Injection src/B.java@7,1\n"
			+ "  Low Insecure Randomness | Insecure Randomness src/A.java@9,12\n"
			+ "    Low src/A.java 9,12 | Insecure Randomness src/A.java@9,12\n";

	private static void showReport() throws Exception {
		// Two findings share the title "SQL Injection" and so fall under one group. Only the first
		// carries references, which Get Help returns.
		SingleScanResponse response = new ObjectMapper().readValue("{\"vulnerabilities\":["
				+ "{\"vulnerability\":\"SQL Injection\",\"filePath\":\"src/A.java\",\"lineNumber\":\"3,5\",\"riskLevel\":\"4\",\"references\":\"https://example.org/89\"},"
				+ "{\"vulnerability\":\"Insecure Randomness\",\"filePath\":\"src/A.java\",\"lineNumber\":\"9,12\",\"riskLevel\":\"1\"},"
				+ "{\"vulnerability\":\"SQL Injection\",\"filePath\":\"src/B.java\",\"lineNumber\":\"7,1\",\"riskLevel\":\"4\"}]}",
				SingleScanResponse.class);
		// showView and setData touch widgets, so they must run on the UI thread.
		ui(() -> {
			((ReportView) page().showView(ReportView.ID)).setData(response);
			return null;
		});
	}

	@Test
	void showsFindingsByTitleAndActsOnTheNodeUnderThePointer() throws Exception {
		Activator.getDefault().activeProject = project("demo");
		showReport();
		assertEquals(TREE, reportTree());
		assertEquals("https://example.org/89", contextAction("Critical src/A.java 3,5", "Get Help").getUrl());
		// Suppress opens message dialogs, which uiAnsweringDialogs closes. Afterwards the Low
		// group is gone, so the listing is TREE up to "  Low".
		uiAnsweringDialogs(contextAction("Low src/A.java 9,12", "Suppress")::run);
		assertEquals(TREE.substring(0, TREE.indexOf("  Low")), reportTree());
		// Clear All on the root removes every node, leaving an empty listing.
		uiAnsweringDialogs(contextAction("demo", "Clear All")::run);
		assertEquals("", reportTree());
	}

	/** Right-clicks the report tree's node of that label and returns that action of its context menu. */
	private static Oaction contextAction(String node, String action) throws Exception {
		return ui(() -> {
			Tree tree = ((TreeViewer) page().findView(ReportView.ID).getSite().getSelectionProvider()).getTree();
			// The point is one pixel inside the item's bounds and in display coordinates, because
			// MenuDetect carries screen coordinates.
			Rectangle bounds = find(tree.getItems(), node).getBounds();
			Point point = tree.toDisplay(bounds.x + 1, bounds.y + 1);
			Event detect = new Event();
			detect.x = point.x;
			detect.y = point.y;
			tree.notifyListeners(SWT.MenuDetect, detect);
			Menu menu = tree.getMenu();
			// The context menu gets its items only when shown, so Show must be sent before reading
			// them.
			menu.notifyListeners(SWT.Show, new Event());
			for (MenuItem item : menu.getItems())
				if (item.getText().equals(action))
					return (Oaction) ((ActionContributionItem) item.getData()).getAction();
			// No item with that text gives null, and the caller then fails on the null.
			return null;
		});
	}

	/**
	 * Depth-first search by exact label; the first match wins, and null means no match.
	 */
	private static TreeItem find(TreeItem[] items, String label) {
		for (TreeItem item : items) {
			TreeItem found = item.getText().equals(label) ? item : find(item.getItems(), label);
			if (found != null)
				return found;
		}
		return null;
	}
}
