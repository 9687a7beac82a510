/*
 * An action that carries per-action data: a URL, the tree node to remove and the vulnerability it
 * refers to. Each setter stores its value as given, and its getter returns that value.
 */
package com.o360.sastplugin.actions;

import com.o360.sastplugin.model.Vulnerability;
import com.o360.sastplugin.views.TreeParent;

import org.eclipse.jface.action.Action;

public class Oaction extends Action {
	// per action related data
	public String url = null;
	public TreeParent nodeToRemove;
	public Vulnerability data;

	public void setNodeToRemove(TreeParent nodeToRemove) {
		this.nodeToRemove = nodeToRemove;
	}

	public TreeParent getNodeToRemove() {
		return nodeToRemove;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setData(Vulnerability data) {
		this.data = data;
	}

	public Vulnerability getData() {
		return data;
	}
}
