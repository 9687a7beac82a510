/*
 * Renders each tree node as text, an icon and, for vulnerability nodes, a risk-colored first word.
 * Colors come from Misc.color and icons from ImageStore by way of Misc.riskIcon. Both are indexed
 * by the vulnerability's risk level string, so ImageStore.initialize must run before any row is
 * drawn. A node without data is shown with the product icon.
 */
package com.o360.sastplugin.views;

import com.o360.sastplugin.model.Vulnerability;
import com.o360.sastplugin.utility.ImageStore;
import com.o360.sastplugin.utility.Misc;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.TextStyle;

class ScanLabelProvider extends StyledCellLabelProvider {
	@Override
	public String getToolTipText(Object element) {
		// Every element is assumed to be a TreeObject, so the cast fails for any other type.
		TreeObject treeObject = (TreeObject) element;
		if (treeObject.getData() instanceof Vulnerability) {
			return ((Vulnerability) treeObject.getData()).getVulnerability();
		}
		return super.getToolTipText(element);
	}

	@Override
	public Point getToolTipShift(Object object) {
		return super.getToolTipShift(object);
	}

	@Override
	public int getToolTipTimeDisplayed(Object object) {
		return super.getToolTipDisplayDelayTime(object);
	}

	@Override
	public int getToolTipDisplayDelayTime(Object object) {
		return super.getToolTipDisplayDelayTime(object);
	}

	@Override
	public void update(ViewerCell cell) {
		// Every label consists of an icon, a chunk of text and a color for
		// the text
		TreeObject element = (TreeObject) cell.getElement();
		if (element.getData() instanceof Vulnerability) {

			StyledString styledString = new StyledString(element.toString());
			// Only the text up to the first space gets colored.
			styledString.setStyle(0, element.toString().indexOf(" "), new StyledString.Styler() {
				@Override
				public void applyStyles(TextStyle textStyle) {
					Vulnerability v = (Vulnerability) element.getData();
					// Converts a risk level of "1" to "4" into a color index of 0 to 3. For
					// example, "3" gives index 2, the RGB(247,130,6) color. Any other value
					// throws, either from parseInt or from the array bounds.
					textStyle.foreground = Misc.color[Integer.parseInt(v.getRiskLevel()) - 1];
				}
			});
			getToolTipText(element);
			cell.setText(styledString.toString());
			cell.setStyleRanges(styledString.getStyleRanges());

		} else {
			cell.setText(cell.getElement().toString());
		}
		// update always passes a TreeObject, so getImage takes its first branch here.
		Image image = getImage(element);
		cell.setImage(image);
		super.update(cell);
	}

	public String getText(Object obj) {
		return obj.toString();
	}

	public Image getImage(Object obj) {

		if (obj instanceof TreeObject) {
			return ImageStore.getImage(getIconFor((TreeObject) obj));
		} else {
			return ImageStore.getImage(ImageStore.FILE_ICON_KEY);
		}
	}

	private String getIconFor(TreeObject obj) {
		// Non-null data is cast to Vulnerability. A risk level with no mapping yields a null key,
		// and therefore a null image.
		if (obj.getData() != null) {
			return Misc.riskIcon.getOrDefault(((Vulnerability) obj.getData()).getRiskLevel(), null);
		} else {
			return ImageStore.ICON_OFFENSIVE360;
		}
	}
}
