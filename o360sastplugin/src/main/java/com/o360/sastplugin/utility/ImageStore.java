/*
 * Loads the plugin's bundled icons into one shared JFace ImageRegistry and lets callers fetch them
 * by the string keys declared here. The icons are loaded once, on the first call to initialize, on
 * the default Display. That call also fills Misc.riskIcon, which maps risk level strings to icon
 * keys for the tree label provider. initialize must run before getImage, because the registry
 * stays null until then and getImage would throw a NullPointerException.
 */
package com.o360.sastplugin.utility;

import com.o360.sastplugin.Activator;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class ImageStore {
	
	public static final String FOLDER_ICON_KEY = "folderIcon";
	public static final String FILE_ICON_KEY = "fileIcon";
	public static final String ICON_OFFENSIVE360 = "o360Icon";
	public static final String SETTING_ICON = "settingIcon";
	public static final String INFO_ICON ="infoIcon";
	public static final String ERROR_ICON ="errorIcon";
	public static final String CRITICAL_ICON ="criticalIcon";
	public static final String HIGH_ICON ="highIcon";
	public static final String MEDIUM_ICON ="mediumIcon";
	public static final String LOW_ICON ="lowIcon";
	public static final String HELP_ICON ="helpIcon";
	public static final String SUPPRESS_ICON = "suppressIcon";
	public static final String CLEAR_ICON = "clearIcon";
	
	/**
	 * Shared static state. It is null until initialize runs, and after that it is never replaced.
	 */
	private static ImageRegistry registry;

	public static void initialize() {
		// The null check means later calls to initialize add nothing. Icons and risk mappings are
		// registered only once, by whichever call arrives first.
		if (registry == null) {
			// The registry is tied to the default Display, so the images are built for the display
			// that runs the workbench UI.
			registry = new ImageRegistry(Display.getDefault());
			// FileLocator.find looks the path up inside this plugin's bundle and returns null when
			// no matching entry exists.
			registry.put(FOLDER_ICON_KEY, ImageDescriptor.createFromURL(
					FileLocator.find(Activator.getDefault().getBundle(), new Path("icons/folder.png"), null)));
			registry.put(FILE_ICON_KEY, ImageDescriptor.createFromURL(
					FileLocator.find(Activator.getDefault().getBundle(), new Path("icons/file.png"), null)));
			registry.put(ICON_OFFENSIVE360, ImageDescriptor.createFromURL(
					FileLocator.find(Activator.getDefault().getBundle(), new Path("/icons/Offensive360.png"), null)));
			
			registry.put(SETTING_ICON, ImageDescriptor.createFromURL(
					FileLocator.find(Activator.getDefault().getBundle(), new Path("/icons/settings.png"), null)));
			
			registry.put(INFO_ICON, ImageDescriptor.createFromURL(
					FileLocator.find(Activator.getDefault().getBundle(), new Path("/icons/info.png"), null)));
			
			registry.put(ERROR_ICON, ImageDescriptor.createFromURL(
					FileLocator.find(Activator.getDefault().getBundle(), new Path("/icons/error.png"), null)));
			
			registry.put(CRITICAL_ICON, ImageDescriptor.createFromURL(
					FileLocator.find(Activator.getDefault().getBundle(), new Path("/icons/critical_bug.png"), null)));
			
			registry.put(HIGH_ICON, ImageDescriptor.createFromURL(
					FileLocator.find(Activator.getDefault().getBundle(), new Path("/icons/high_bug.png"), null)));
			
			registry.put(MEDIUM_ICON, ImageDescriptor.createFromURL(
					FileLocator.find(Activator.getDefault().getBundle(), new Path("/icons/medium_bug.png"), null)));
			
			registry.put(LOW_ICON, ImageDescriptor.createFromURL(
					FileLocator.find(Activator.getDefault().getBundle(), new Path("/icons/low_bug.png"), null)));
			
			registry.put(HELP_ICON, ImageDescriptor.createFromURL(
					FileLocator.find(Activator.getDefault().getBundle(), new Path("/icons/help-16(1).png"), null)));
			
			registry.put(SUPPRESS_ICON, ImageDescriptor.createFromURL(
					FileLocator.find(Activator.getDefault().getBundle(), new Path("/icons/delete-property-24.png"), null)));
			
			registry.put(CLEAR_ICON, ImageDescriptor.createFromURL(
					FileLocator.find(Activator.getDefault().getBundle(), new Path("/icons/delete-24.png"), null)));
			
			/*
			 * create the risk level to image key association.
			 */

			Misc.riskIcon.put("1", ImageStore.LOW_ICON);
			// The keys are the risk level strings carried by a Vulnerability, not names. For
			// example, a level of "2" resolves to MEDIUM_ICON and then to medium_bug.png. Levels
			// other than "1" to "4" have no entry, so the label provider's getOrDefault returns
			// null.
			Misc.riskIcon.put("2", ImageStore.MEDIUM_ICON);
			Misc.riskIcon.put("3", ImageStore.HIGH_ICON);
			Misc.riskIcon.put("4", ImageStore.CRITICAL_ICON);
		}
	}

	/**
	 * Returns the image registered under the key, or null for a key that was never put. It must be
	 * called after initialize.
	 */
	public static Image getImage(String key) {
		return registry.get(key);
	}
	
}
