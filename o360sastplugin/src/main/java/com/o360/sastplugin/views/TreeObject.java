package com.o360.sastplugin.views;

/**
 * A node of the report tree: a label, its parent and the data it stands for.
 */
public class TreeObject {
	private String name;
	private TreeParent parent;
	private Object data;

	public TreeObject(String name, Object data) {
		this.name = name;
		this.data = data;
	}

	public void setParent(TreeParent parent) {
		this.parent = parent;
	}

	public TreeParent getParent() {
		return parent;
	}

	public Object getData() {
		return data;
	}

	public String toString() {
		return name;
	}
}
