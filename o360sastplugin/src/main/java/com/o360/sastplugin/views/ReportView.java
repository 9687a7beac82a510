/*
 * Shows a scan response as a tree in a workbench view, with right-click actions to open a
 * vulnerability's reference, suppress it, or clear the whole tree. createPartControl builds the
 * TreeViewer and its providers first, then creates the actions, then wires the context menu and
 * double-click handling. That order matters because both listeners use the action fields. When the
 * user right-clicks, the menu-detect listener looks at the cell under the pointer and loads the
 * getHelp and suppress actions with a URL, the data and the node to remove. The menu manager then
 * rebuilds the menu from those same action objects. Outside code pushes new results through
 * setData and forces a redraw through refreshing.
 */
package com.o360.sastplugin.views;

import com.o360.sastplugin.actions.GotoLocation;
import com.o360.sastplugin.actions.Oaction;
import com.o360.sastplugin.actions.Suppression;
import com.o360.sastplugin.model.SingleScanResponse;
import com.o360.sastplugin.model.Vulnerability;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.inject.Inject;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.DrillDownAdapter;
import org.eclipse.ui.part.ViewPart;

/**
 * Workbench view that shows the scan results as a tree. The view is connected
 * to the scan response using a content provider and a label provider.
 */

public class ReportView extends ViewPart {

	/**
	 * The ID of the view as specified by the extension.
	 */
	public static final String ID = "o360sastplugin.views.ReportView";
	/**
	 * Injected by the workbench. It must be set before createPartControl and the actions run,
	 * since both call it directly.
	 */
	@Inject 
	IWorkbench workbench;
	ReportView view=this;
	public SingleScanResponse singleScanResponse;
	private TreeViewer viewer;
	private DrillDownAdapter drillDownAdapter;
	/**
	 * The three action objects are shared. The menu-detect listener writes their URL, data, node
	 * and enabled state, and their run methods later read those values.
	 */
	private Oaction getHelp;
	private Oaction suppress;
	private Oaction clearAll;

	/**
	 * The constructor.
	 */
	public ReportView() {
		
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent) {
		// Scroll bars are enabled in both directions. The actions still act on the cell under the
		// pointer, not on the selection.
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		drillDownAdapter = new DrillDownAdapter(viewer);
		viewer.setContentProvider(new ScanContentProvider(parent));
		viewer.setLabelProvider(new ScanLabelProvider());
		ColumnViewerToolTipSupport.enableFor(viewer);
		workbench.getHelpSystem().setHelp(viewer.getControl(), "o360sastplugin.viewer");
		// Publishing the viewer as the site's selection provider lets other workbench parts see
		// which tree nodes are selected.
		getSite().setSelectionProvider(viewer);
		makeOactions();
		hookContextMenu();
		hookDoubleClickOaction();
	}

	private void hookContextMenu() {
		final MenuManager menuMgr = new MenuManager();
		// With this set, the menu is emptied before each showing and filled again by
		// fillContextMenu. Its contents therefore reflect the action state set just before.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				ReportView.this.fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		// A menu-detect event fires before the menu is shown. This makes it the point where the
		// actions are configured for the node under the pointer.
		viewer.getTree().addMenuDetectListener(new MenuDetectListener() {		
			@Override
			public void menuDetected(MenuDetectEvent e) {
				try {
					// The event coordinates are display-relative. They are mapped into tree
					// coordinates so that getCell can find the row under the pointer.
					Point point = Display.getDefault().map(null, viewer.getTree(), e.x, e.y);
					ViewerCell cellnode = viewer.getCell(point);
					// A click on empty space cancels the menu entirely.
					if (cellnode == null) {
						e.doit = false;
						menuMgr.setVisible(false);
						return;
					} else {
						// TreeParent is tested before TreeObject, so a TreeParent node never
						// reaches the second branch.
						if (cellnode.getElement() instanceof TreeParent) {
							TreeParent child = (TreeParent) cellnode.getElement();
							if (child.getData() instanceof Vulnerability) {
								Vulnerability ch = (Vulnerability) child.getData();
								getHelp.setEnabled(true);
								// The "references" entry becomes the help URL. If it is absent the
								// URL is null, and getHelp.run then skips opening a browser.
								getHelp.setUrl((String) ch.getAdditionalProperties().getOrDefault("references", null));
								getHelp.setText("Get Help");
								// Only leaf vulnerability nodes can be suppressed. The action
								// receives both the vulnerability to report and the tree node to
								// prune afterward.
								if (!child.hasChildren()) {
									suppress.setData(ch);
									suppress.setNodeToRemove(child);
									suppress.setEnabled(true);
								} else {
									suppress.setEnabled(false);
								}
							} else {
								getHelp.setEnabled(false);
								suppress.setEnabled(false);
							}
						} else if (cellnode.getElement() instanceof TreeObject) {
							TreeObject child = (TreeObject) cellnode.getElement();
							if (child.getData() instanceof Vulnerability) {
								Vulnerability ch = (Vulnerability) child.getData();
								getHelp.setEnabled(true);
								// In this branch the reference is placed in the menu label, and
								// neither a help URL nor a suppression target is assigned.
								getHelp.setText(
										"Get Help@" + ch.getAdditionalProperties().getOrDefault("references", null));
								suppress.setEnabled(true);
							} else {
								getHelp.setEnabled(false);
								suppress.setEnabled(false);
							}
						} 
					}
				} catch (Exception ex) {
					// A failure here is only printed. The menu still opens with whatever action
					// state was set before.
					ex.printStackTrace();
				}		
			}
		});
		viewer.getTree().setMenu(menu);
		// Registering the manager with the site makes the context menu open to contributions from
		// other plugins.
		getSite().registerContextMenu(menuMgr, viewer);
	}

	

	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(getHelp);
		manager.add(new Separator());
		manager.add(suppress);
	}

	private void fillContextMenu(IMenuManager manager) {
		manager.add(getHelp);
		manager.add(suppress);
		manager.add(clearAll);
		manager.add(new Separator());
		drillDownAdapter.addNavigationActions(manager);
	}

	private void fillLocalToolBar(IToolBarManager manager) {
		manager.add(getHelp);
		manager.add(suppress);
		manager.add(new Separator());
		drillDownAdapter.addNavigationActions(manager);
	}

	private void makeOactions() {
		getHelp = new Oaction() {
			public void run() {
				String url = getUrl();
				if (url != null) {
					openBrowserForHelp(url);
				}
				super.run();
			}
		};
		getHelp.setText("Get Help");
		getHelp.setToolTipText("Provides references to this vulnerability");
		getHelp.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages()
				.getImageDescriptor(ISharedImages.IMG_OBJS_INFO_TSK));

		suppress = new Oaction() {
			public void run() {
				boolean status = new Suppression().suppressVulnerability(data);
				try {
					if (status) {
						TreeParent parent = null;
						// Starting at the suppressed leaf, the loop removes the node and climbs
						// while the parent is left empty. For example, with root R, file F and a
						// single vulnerability V: first V is removed from F and F becomes the node
						// to remove. Because F is now empty, the loop repeats and removes F from
						// R. R has no parent, so the loop refreshes, shows the message and stops.
						// If F had still held another child, the loop would stop after removing V
						// and refresh only F.
						do {
							parent = nodeToRemove.getParent();
							parent.removeChild(nodeToRemove);
							if (parent.getParent() == null) {
								viewer.refresh(nodeToRemove,true);
								MessageDialog.openInformation(null, "O360 Suppress", "No Vulnerabilites to suppress.");
								break;
							} else {
								nodeToRemove = parent;
							}
						} while (parent != null && !parent.hasChildren());
						viewer.refresh(parent,true);
					}
				} catch (Exception e) {
					// Only the message is kept. The cause and its stack trace are not passed on to
					// the RuntimeException.
					throw new RuntimeException(e.getMessage());
				}
			}
		};
		suppress.setText("Suppress");
		suppress.setToolTipText("suppress the vulnerability as false positive");
		suppress.setImageDescriptor(
				workbench.getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJS_INFO_TSK));

		clearAll = new Oaction() {
			public void run() {
				if (MessageDialog.openConfirm(workbench.getActiveWorkbenchWindow().getShell(),
						"O360 Clear-All",
						"Are you sure to clear all vulnerabilities ?")) {
					// A null input leaves the tree empty until setData supplies a new response.
					viewer.setInput(null);
					viewer.refresh();
					showMessage("Please run a scan to find vulnerabilties");
				}
			}
		};
		clearAll.setText("Clear All");
	}

	protected void openBrowserForHelp(String url) {
		// Browsing needs AWT desktop support. A reference that is not a valid URI, or a browser
		// that fails to open, is reported in a dialog rather than thrown.
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			try {
				Desktop.getDesktop().browse(new URI(url));
			} catch (IOException | URISyntaxException e) {
				showMessage("Error navigating to URL:" + url);
			}
		} else {
			showMessage("Desktop feature not supported on this platform");
		}
	}

	/**
	 * On double-click, an expanded node collapses one level and a collapsed expandable node
	 * expands one level. A leaf instead opens the editor at its vulnerability's location.
	 */
	private void hookDoubleClickOaction() {
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				Object obj = selection.getFirstElement();
				if (obj instanceof TreeObject) {
					if(viewer.getExpandedState(obj)){
						viewer.collapseToLevel(obj, 1);
					}else{
						if (viewer.isExpandable(obj)){
							viewer.expandToLevel(obj, 1);
						}else{
							GotoLocation gotoLocation = new GotoLocation();
							gotoLocation.openFileInEditor((Vulnerability) ((TreeParent) obj).getData());
						}
					}		
				}
			}
		});
	}

	private void showMessage(String message) {
		MessageDialog.openInformation(viewer.getControl().getShell(), "Sample View", message);
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	@Override
	protected void setContentDescription(String description) {
		super.setContentDescription(description);
	}
	
	 /**
     * Passing the SingleScanResponse object to viewer.setInput.
     *
     * @param response
     */
	public void setData(SingleScanResponse response){
		// Setting the input makes the content provider rebuild the whole tree from the new
		// response.
		viewer.setInput(response);
	}
	/**
	 * Re-reads the tree from the current input, for example after its nodes change outside the
	 * viewer.
	 */
	public void refreshing() {
		viewer.refresh();
	}
}
