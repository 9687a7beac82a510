package com.o360.sastplugin.views;

import com.o360.sastplugin.Activator;
import com.o360.sastplugin.model.SingleScanResponse;
import com.o360.sastplugin.model.Vulnerability;
import com.o360.sastplugin.utility.Misc;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;

/**
 * Builds the report tree from a SingleScanResponse: an invisible root, the scanned project, one
 * node per vulnerability title and under it one leaf per finding.
 */
class ScanContentProvider implements ITreeContentProvider {
	private TreeParent invisibleRoot;

	public ScanContentProvider(Composite parent) {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Cleared first so any other input, such as the null set by Clear All, leaves the tree
		// empty.
		invisibleRoot = null;
		if (newInput instanceof SingleScanResponse) {
			initialize((SingleScanResponse) newInput);
		}
	}

	private void initialize(SingleScanResponse response) {
		invisibleRoot = new TreeParent("", null);
		// activeProject must be set before input arrives, or this throws NullPointerException.
		TreeParent projectNode = new TreeParent(Activator.getDefault().activeProject.getName(), null);
		invisibleRoot.addChild(projectNode);
		// LinkedHashMap keeps title nodes in first-seen order. A title node takes its risk and
		// data from its first finding: findings titled "SQL Injection" with levels 3 and 4 give
		// one node "High SQL Injection" with two leaves.
		Map<String, TreeParent> titles = new LinkedHashMap<>();
		for (Vulnerability vulnerability : response.getVulnerabilities()) {
			String risk = Misc.riskTypes[Integer.parseInt(vulnerability.getRiskLevel()) - 1];
			TreeParent title = titles.computeIfAbsent(vulnerability.getVulnerability(), name -> {
				TreeParent node = new TreeParent(risk + " " + name, vulnerability);
				projectNode.addChild(node);
				return node;
			});
			title.addChild(new TreeParent(
					risk + " " + vulnerability.getFilePath() + " " + vulnerability.getLineNumber(), vulnerability));
		}
	}

	@Override
	public Object[] getElements(Object inputElement) {
		return invisibleRoot == null ? new Object[0] : invisibleRoot.getChildren();
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		return parentElement instanceof TreeParent ? ((TreeParent) parentElement).getChildren() : new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		return element instanceof TreeObject ? ((TreeObject) element).getParent() : null;
	}

	@Override
	public boolean hasChildren(Object element) {
		return element instanceof TreeParent && ((TreeParent) element).hasChildren();
	}
}
