/*
 * Draws signature tree nodes by replacing the value handed to the default renderer: a signature
 * node shows its certificate subject, and a file node shows only its name.
 */
package pl.com.galmelix.digitalsignature.util;

import java.awt.Component;
import java.io.File;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;

/**
 * Draws a node of the signature tree: the signed file by its name, a signature by its signer.
 */
public class SignatureCellRenderer extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
																								boolean leaf, int row, boolean hasFocus) {
		// Every node is cast to DefaultMutableTreeNode; any other node type throws a
		// ClassCastException.
		Object userObject = ((DefaultMutableTreeNode) value).getUserObject();
		if (userObject instanceof SignatureWrapper) {
			value = ((SignatureWrapper) userObject).getCertificateSubject();
		} else if (userObject instanceof File) {
			value = ((File) userObject).getName();
		}
		// Only the displayed value changes, so icons and selection colours still come from super.
		// Any other user object falls through to the node itself, which shows its toString.
		return super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
	}
}
