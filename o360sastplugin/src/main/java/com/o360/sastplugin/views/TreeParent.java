package com.o360.sastplugin.views;

import java.util.ArrayList;
import java.util.List;

/**
 * A report tree node that can hold children.
 */
public class TreeParent extends TreeObject {
	private List<TreeObject> children = new ArrayList<>();

	public TreeParent(String name, Object data) {
		super(name, data);
	}

	public void addChild(TreeObject child) {
		children.add(child);
		child.setParent(this);
	}

	public void removeChild(TreeObject child) {
		children.remove(child);
		child.setParent(null);
	}

	public TreeObject[] getChildren() {
		return children.toArray(new TreeObject[children.size()]);
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}
}
