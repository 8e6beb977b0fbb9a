/*
 * A Swing panel with three tabs: a signature tree above a detail area, a text view, and a content
 * view that hosts an external ViewerPanel. showSignature builds a tree rooted at the signature's
 * file, with each counter-signature nested under the signature it signs, then expands it and
 * selects the deepest node. Tree selection and resize events reach updateDetails, which renders
 * the selected SignatureWrapper as HTML sized to the info panel's width. Callers must call setView
 * before showSignatureView or showTextView, because view starts out null.
 */
package pl.com.galmelix.digitalsignature.panels;

import java.awt.GridLayout;
import java.awt.event.ComponentEvent;
import java.net.URI;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import pl.com.galmelix.crypto.library.gui.AbstractSignatureDialog;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.digitalsignature.dialogs.BaseDialog;
import pl.com.galmelix.digitalsignature.util.CertificateDisplay;
import pl.com.galmelix.digitalsignature.util.FileLocation;
import pl.com.galmelix.digitalsignature.util.SignatureCellRenderer;
import pl.com.galmelix.digitalsignature.util.display.ListStyles;
import pl.com.galmelix.digitalsignature.util.display.ViewerPanel;
import pl.com.galmelix.transport.DataPacket;

public class SignaturePanel extends JPanel {
    private static final long serialVersionUID = -2100109365322731968L;

    /**
     * Table of font names, message keys, a tab title and a root-node label, decoded at class load.
     */
    private static final String[] strings;

    private JPanel contentPanel;
    private JScrollPane treeScroll;
    private JTabbedPane tabbedPane;
    private JLabel detailLabel;
    private JPanel infoPanel;
    private JScrollPane labelScroll;
    private JPanel treePanel;
    private JTree signatureTree;
    private JPanel viewPanel;
    /**
     * Shared viewer placed in contentPanel. It is null until setView is called.
     */
    ViewerPanel view = null;

    // Decodes the packed string table, which is stored in two parts.
    static {
        // Same scheme as the other tables, with two packed parts. Each character is XORed with key
        // ^ mask, where key is 127 for the first part and 15 for the second. Unfilled slots are
        // set to "".
        String[] decoded = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int segmentLength = '\u0015';
        int offset = -1;
        int key = 127;
        boolean secondPart = false;
        while (packedLength > 0) {
            offset++;
            char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 51;
                        break;
                    case 1:
                        mask = 121;
                        break;
                    case 2:
                        mask = 39;
                        break;
                    case 3:
                        mask = 90;
                        break;
                    case 4:
                        mask = 2;
                        break;
                    case 5:
                        mask = 108;
                        break;
                    default:
                        mask = 64;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += segmentLength;
            if (offset < packedLength) {
                segmentLength = packed.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            segmentLength = '\f';
            offset = -1;
            key = 15;
            secondPart = true;
        }
        java.util.Arrays.fill(decoded, count, decoded.length, "");
        strings = decoded;
    }

    /** Creates new form SignaturePanel */
    public SignaturePanel(AbstractSignatureDialog owner) {
        // initComponents must run first, because it creates the panels and the tree that the
        // following lines configure.
        initComponents();
        // Replaces the GroupLayouts set in initComponents with a one-cell grid, so the single
        // child added later by showText or the show*View methods fills the whole tab.
        viewPanel.setLayout(new GridLayout(1, 1));
        contentPanel.setLayout(new GridLayout(1, 1));

        DefaultTreeSelectionModel selectionModel = new DefaultTreeSelectionModel();
        selectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        signatureTree.setSelectionModel(selectionModel);
        // The tree stays empty until showSignature installs a model.
        signatureTree.setModel(null);
        signatureTree.setCellRenderer(new SignatureCellRenderer());
        // Index 2 is the third tab added in initComponents, the content panel, so the panel opens
        // on the viewer.
        tabbedPane.setSelectedIndex(2);

        // When BaseDialog reports suppression, a five-element guard is stored in
        // CertificateDisplay. updateDetails and showSignature read it back through getGuard.
        if (BaseDialog.isSuppressed()) {
            CertificateDisplay.setGuard(new int[5]);
        }
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        tabbedPane = new javax.swing.JTabbedPane();
        treePanel = new javax.swing.JPanel();
        treeScroll = new javax.swing.JScrollPane();
        signatureTree = new javax.swing.JTree();
        infoPanel = new javax.swing.JPanel();
        labelScroll = new javax.swing.JScrollPane();
        detailLabel = new javax.swing.JLabel();
        viewPanel = new javax.swing.JPanel();
        contentPanel = new javax.swing.JPanel();

        tabbedPane.setFont(new java.awt.Font(strings[4], java.awt.Font.PLAIN, 11));
        // Two equal rows: the tree's scroll pane on top and infoPanel below.
        treePanel.setLayout(new java.awt.GridLayout(2, 1));

        signatureTree.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        signatureTree.setFont(new java.awt.Font(strings[1], java.awt.Font.PLAIN, 11));
        // The listener gets this panel so it can reach updateDetails through the static
        // handleTreeSelection.
        signatureTree.addTreeSelectionListener(new SignatureTreeListener(this));

        treeScroll.setViewportView(signatureTree);

        treePanel.add(treeScroll);

        infoPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, MessageManager.getMessage(strings[0]), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font(strings[1], java.awt.Font.PLAIN, 11)));
        // Resizing matters because the detail HTML is built for the info panel's current width.
        infoPanel.addComponentListener(new InfoPanelResizeListener(this));

        labelScroll.setBorder(null);
        detailLabel.setFont(new java.awt.Font(strings[1], java.awt.Font.PLAIN, 11));
        detailLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        detailLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        detailLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 4, 4));
        labelScroll.setViewportView(detailLabel);

        org.jdesktop.layout.GroupLayout infoPanelLayout = new org.jdesktop.layout.GroupLayout(infoPanel);
        infoPanel.setLayout(infoPanelLayout);
        infoPanelLayout.setHorizontalGroup(
                infoPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                        .add(labelScroll, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 401, Short.MAX_VALUE)
        );
        infoPanelLayout.setVerticalGroup(
                infoPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                        .add(org.jdesktop.layout.GroupLayout.TRAILING, labelScroll, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 59, Short.MAX_VALUE)
        );

        treePanel.add(infoPanel);

        tabbedPane.addTab(MessageManager.getMessage(strings[2]), treePanel);

        org.jdesktop.layout.GroupLayout viewPanelLayout = new org.jdesktop.layout.GroupLayout(viewPanel);
        viewPanel.setLayout(viewPanelLayout);
        viewPanelLayout.setHorizontalGroup(
                viewPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                        .add(0, 417, Short.MAX_VALUE)
        );
        viewPanelLayout.setVerticalGroup(
                viewPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                        .add(0, 179, Short.MAX_VALUE)
        );

        // This tab title is used as is, while the other two titles go through MessageManager.
        tabbedPane.addTab(strings[6], viewPanel);

        org.jdesktop.layout.GroupLayout contentPanelLayout = new org.jdesktop.layout.GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                        .add(0, 417, Short.MAX_VALUE)
        );
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                        .add(0, 179, Short.MAX_VALUE)
        );

        // Third tab, index 2, is the one the constructor selects.
        tabbedPane.addTab(MessageManager.getMessage(strings[3]), contentPanel);

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                        .add(layout.createSequentialGroup()
                                .addContainerGap()
                                .add(tabbedPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 422, Short.MAX_VALUE)
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                        .add(layout.createSequentialGroup()
                                .addContainerGap()
                                .add(tabbedPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 207, Short.MAX_VALUE)
                                .addContainerGap())
        );
    }

    /**
     * The event is not needed: updateDetails reads the current selection itself, so a resize
     * re-renders the same node at the new width.
     */
    private void onResized(ComponentEvent evt) {
        updateDetails(null);
    }

    /**
     * The event argument is ignored; the current selection path decides the output.
     */
    private void updateDetails(TreeSelectionEvent evt) {
        TreePath tp = signatureTree.getSelectionPath();
        int[] state = CertificateDisplay.getGuard();
        Object selected = tp;
        // With no guard, an empty selection clears the label.
        if (state == null) {
            if (tp == null) {
                detailLabel.setText(null);
                return;
            }
            selected = tp.getLastPathComponent();
        }
        DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) selected;

        Object obj = selectedNode.getUserObject();
        // Only SignatureWrapper nodes have details. The root, which holds a file or a fixed label,
        // clears the label instead.
        if (state == null) {

            if (obj instanceof SignatureWrapper) {
                obj = selectedNode.getUserObject();
            } else {
                detailLabel.setText(null);
                return;
            }
        }
        SignatureWrapper selectedUserObject = (SignatureWrapper) obj;
        // 44 pixels are subtracted for borders and the scroll bar area. For example, an info panel
        // 445 wide yields HTML laid out for 401.
        detailLabel.setText(CertificateDisplay.getSignatureHtml(selectedUserObject, infoPanel.getWidth() - 44));

        // When a guard is present, the rendered text is cleared, so the label ends empty.
        if (state != null) {
            detailLabel.setText(null);
        }
        if (state == null) {
            return;
        }
        detailLabel.setText(null);
    }

    /**
     * The text is turned into bytes with the platform default charset before ListStyles loads it.
     */
    public void showText(String text) {
        try {
            ListStyles listStyles = new ListStyles(true);
            byte[] b = text.getBytes();
            listStyles.loadData(b);

            // The old content is removed only after loadData succeeds, so a failure leaves the
            // previous view in place.
            viewPanel.removeAll();
            viewPanel.add(listStyles);
            // revalidate and repaint are needed after removeAll/add, or Swing keeps the stale
            // layout on screen.
            viewPanel.revalidate();
            viewPanel.repaint();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The root is the signature file when a URI exists. Otherwise it is the fixed label
     * strings[5], which is also used whenever a guard is present.
     */
    public void showSignature(SignatureWrapper firstSignature) {
        int[] state = CertificateDisplay.getGuard();
        URI fileUri = firstSignature.getSignatureFile();
        DefaultMutableTreeNode fileNode;
        if (state == null && fileUri == null) {
            fileNode = new DefaultMutableTreeNode(strings[5]);
        } else {
            if (state == null) {
                fileUri = firstSignature.getSignatureFile();
            }
            FileLocation location = FileLocation.fromUri(fileUri);
            fileNode = new DefaultMutableTreeNode(location.toFile());
            if (state != null) {
                fileNode = new DefaultMutableTreeNode(strings[5]);
            }
        }
        // Hangs the signature, and any chain of signatures it counter-signs, below the root.
        addSignatureNode(fileNode, firstSignature);
        DefaultTreeModel treeModel = new DefaultTreeModel(fileNode);
        signatureTree.setModel(treeModel);
        int i = 0;
        // getRowCount is read again on each pass because expanding a row adds its children as new
        // rows. The whole chain therefore opens in one sweep, unless a guard forces a return after
        // the first row.
        while (i < signatureTree.getRowCount()) {
            signatureTree.expandRow(i);
            i++;
            if (state != null) {
                return;
            }
            if (state != null) {
                break;
            }
        }
        // The last row is the deepest node, which is the signature passed in. For example, with
        // rows root, A and B, where B counter-signs A, row 2 (B) is selected and the selection
        // listener shows its details.
        signatureTree.setSelectionRow(signatureTree.getRowCount() - 1);
    }

    /**
     * Must be called before showSignatureView or showTextView; both call methods on view directly.
     */
    public void setView(ViewerPanel view) {
        this.view = view;
    }

    /**
     * Renders the given signature index of the packet in the viewer, then makes the viewer the
     * content tab's only child.
     */
    public void showSignatureView(DataPacket packet, int sigIndex, AbstractSignatureDialog owner) {
        view.display(packet, sigIndex);
        contentPanel.removeAll();
        contentPanel.add(view);
    }

    public void showTextView(String text, AbstractSignatureDialog owner) {
        // Shows a status text in the same viewer and swaps it into the content tab.
        view.showStatus(text);
        contentPanel.removeAll();
        contentPanel.add(view);
        contentPanel.revalidate();
        contentPanel.repaint();
    }

    /**
     * Recursion builds the path from root to leaf: parents are added first, and each returned node
     * becomes the parent of the next one. For example, if C counter-signs B and B counter-signs A,
     * then A goes under node, B under A and C under B, and the method returns C's node. New nodes
     * are created for every ancestor on each call.
     */
    private DefaultMutableTreeNode addSignatureNode(DefaultMutableTreeNode node,
                                                    SignatureWrapper signatureObject) {
        if (signatureObject.isCounterSignature())
            node = addSignatureNode(node, signatureObject.getParent());

        DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(signatureObject);
        node.add(newNode);
        return newNode;
    }

    /**
     * Static entry point that lets a listener holding the panel reach the private updateDetails.
     */
    static void handleTreeSelection(SignaturePanel panel, TreeSelectionEvent event) {
        panel.updateDetails(event);
    }

    /**
     * Static entry point that lets a resize listener reach the private onResized.
     */
    static void handleResize(SignaturePanel panel, ComponentEvent event) {
        panel.onResized(event);
    }
}
