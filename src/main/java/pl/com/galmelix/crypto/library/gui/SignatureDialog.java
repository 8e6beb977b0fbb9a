/*
 * Builds and runs a modal Swing dialog for signing, time-stamping and verifying, and lets a
 * controller drive it through the overridden setters, tab switches and start callbacks. The
 * constructor builds the component tree in initComponents, then centres the dialog and wires
 * listeners that reach the private handlers through the static dispatch methods. A single status
 * field records the current operation, and flags record whether verification succeeded, whether a
 * time stamp is in use, and whether an action awaits confirmation. onSignClicked reads these flags
 * to decide whether a password is required and whether to run the controller or finish. All label
 * text comes from a string table that is filled once when the class loads.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import pl.com.galmelix.crypto.common.utils.TimeFormatter;
import pl.com.galmelix.crypto.library.gui.action.ActionCodes;
import pl.com.galmelix.crypto.library.gui.action.SignatureAction;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;
import pl.com.galmelix.util.swing.ExtBasicTabbedPaneUI;

public class SignatureDialog extends AbstractSignatureDialog 
{

	/**
	 * Set by setErrorVisible and cleared by finish or onStopClicked; while true, the sign button
	 * completes the pending action instead of starting a new one.
	 */
	private boolean actionPending = false;
	/**
	 * Whether the last start callback reported a time stamp; together with mode and verified it
	 * decides whether onSignClicked demands a password.
	 */
	private boolean useTimeStamp = false;
    /**
     * Outcome of the last start callback; startTimeStamping always sets it to true.
     */
    private boolean verified = false;
	/**
	 * Callback that finish fires; setCompletionListener sets it only while it is still null.
	 */
	private ActionListener completionListener = null;
	/**
	 * Set by setBusy and read through getBusy; onStopClicked sets it when it cancels a pending
	 * action.
	 */
	private boolean busy = false;
	/**
	 * Which start callback ran last; it starts as SIGNING so onSignClicked requires a password
	 * before any callback arrives.
	 */
	private OperationMode mode = OperationMode.SIGNING;

    /**
     * Display strings indexed by position; every slot is non-null after class loading because
     * unfilled slots are padded with empty strings.
     */
    private static final String[] stringTable;

    // Decodes the string table and sets the minimum dialog size at class load
    static {
        // Holds up to 48 entries; the loop appends one entry per decoded chunk at index count.
        String[] table = new String[48];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        // Length of the first chunk; each later length is read from the character that follows the
        // previous chunk.
        char chunkLength = '\u0012';
        int offset = -1;
        int key = 2;
        // Marks the second encoded source so the loop stops after it instead of reloading.
        boolean lastPart = false;
        // Each pass cuts one chunk, decodes it, stores it, then moves to the next chunk or to the
        // second source.
        while (encodedLength > 0) {
            // Skips the length character so the chunk starts just after it.
            offset++;
            String chunk = encoded.substring(offset, offset + chunkLength);
            char[] chars = chunk.toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles with the character position modulo 7, so the same position in
                // different chunks uses the same mask.
                switch (index % 7) {
                    case 0:
                        mask = 119;
                        break;
                    case 1:
                        mask = 96;
                        break;
                    case 2:
                        mask = 108;
                        break;
                    case 3:
                        mask = 55;
                        break;
                    case 4:
                        mask = 75;
                        break;
                    case 5:
                        mask = 91;
                        break;
                    default:
                        mask = 125;
                        break;
                }
                // Each character is XORed with the pass key combined with the position mask;
                // applying the same XOR again would give back the input.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interning lets equal entries share one String instance.
            table[count++] = new String(chars).intern();
            offset += chunkLength;
            // Another chunk follows in the same source, so its length is read and the loop
            // continues without switching sources.
            if (offset < encodedLength) {
                chunkLength = encoded.charAt(offset);
                continue;
            }
            // The second source is exhausted, so decoding ends here.
            if (lastPart) {
                break;
            }
            // Switches to the second source with its own first chunk length and key, and marks it
            // as the last one.
            encoded = "";
            encodedLength = "".length();
            chunkLength = '$';
            offset = -1;
            key = 62;
            lastPart = true;
        }
        // Pads the slots after the last decoded entry so lookups past count return an empty string
        // rather than null.
        java.util.Arrays.fill(table, count, table.length, "");
        stringTable = table;
        // Assigned here because the static fields declared further down have no initializers that
        // would overwrite these values; enforceMinSize reads them.
        minWidth = 860;
        minHeight = 640;
    }

	/**
	 * Reports readiness as the controller's batch-mode state, so outside batch mode this returns
	 * false.
	 */
	public boolean isReadyToSign()
	{
		return controller.isBatchMode();
	}
	
	public boolean getBusy() 
	{
		return busy;
	}
	
	public void setBusy(boolean busy) 
	{
		this.busy = busy;
	}
	
    /**
     * Builds the components first, because the listeners and visibility calls below use fields
     * that initComponents creates.
     */
    public SignatureDialog() 
    {
        super();
        
        initComponents();
        
        // The listeners receive this dialog so that they can call back into it.
        this.addWindowListener(new WindowCloseListener(this));
    	passwordField.addKeyListener(new PasswordKeyListener(this));
   
        setModal(true);
        setResizable(true);
        // Cancel starts disabled; updateButtons later hides it entirely.
        setCancelEnabled(false);
        
        // The mode radio buttons stay hidden, so the mode changes only through setSelectedMode.
        radioPanel.setEnabled(false);
        radioPanel.setVisible(false);
        
        errorLabel.setVisible(false);
        
        // pack in initComponents has already set the size, so the position is screen centre minus
        // half the dialog; for example a 1920x1080 screen and a 900x700 dialog give (510, 190).
        Dimension size = this.getSize();       
        this.setLocation((int)(getToolkit().getScreenSize().getWidth() / 2 - size.getSize().getWidth() / 2),
                (int)(getToolkit().getScreenSize().getHeight() / 2 - size.getSize().getHeight() / 2));
        
        passwordField.requestFocus();
    }
    
    /**
     * Event handler for resizing dialog
     */
	@Override
	void enforceMinSize(ComponentEvent e) 
	{
		// The checks run one after the other, so both can apply: a 700x500 window becomes 860x500
		// and then 860x640, since the second check reads the width set by the first.
		if (getWidth() < minWidth) 
			setSize(minWidth, getHeight());
		if (getHeight() < minHeight) 
			setSize(getWidth(), minHeight);		
	}

	// <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        // Creates every component before any layout refers to it, since GroupLayout needs the
        // instances when the groups are built.
        radioGroup = new javax.swing.ButtonGroup();
        logoPanel = new javax.swing.JPanel();
        logoLabel = new javax.swing.JLabel();
        mainPanel = new javax.swing.JPanel();
        optionsPanel = new javax.swing.JPanel();
        contentPanel = new javax.swing.JPanel();
        placeholderLabel = new javax.swing.JLabel();
        radioPanel = new javax.swing.JPanel();
        signRadio = new javax.swing.JRadioButton();
        timeStampRadio = new javax.swing.JRadioButton();
        verifyRadio = new javax.swing.JRadioButton();
        timeStampCheckBox = new javax.swing.JCheckBox();
        subjectPanel = new javax.swing.JPanel();
        verifyButton = new javax.swing.JButton();
        subjectField = new javax.swing.JTextField();
        tabsPanel = new javax.swing.JPanel();
        tabbedPane = new javax.swing.JTabbedPane();
        signPanel = new javax.swing.JPanel();
        signButton = new javax.swing.JButton();
        confirmButton = new javax.swing.JButton();
        messagePanel = new javax.swing.JPanel();
        messageLabel = new javax.swing.JLabel();
        passwordInputPanel = new javax.swing.JPanel();
        passwordField = new javax.swing.JPasswordField();
        progressPanel = new javax.swing.JPanel();
        progressMessageLabel = new javax.swing.JLabel();
        progressBar = new javax.swing.JProgressBar();
        detailsPanel = new javax.swing.JPanel();
        detailsScroll = new javax.swing.JScrollPane();
        detailsLabel = new javax.swing.JLabel();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        notesPanel = new javax.swing.JPanel();
        notesLabel = new javax.swing.JLabel();

        logoPanel.setBackground(new java.awt.Color(255, 255, 255));

        logoLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // The logo image is loaded as a class-path resource whose name comes from the string
        // table.
        logoLabel.setIcon(new javax.swing.ImageIcon(SignatureDialog.class.getResource(stringTable[21])));

        org.jdesktop.layout.GroupLayout logoPanelLayout = new org.jdesktop.layout.GroupLayout(logoPanel);
        logoPanel.setLayout(logoPanelLayout);
        logoPanelLayout.setHorizontalGroup(
            logoPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(logoLabel)
        );
        logoPanelLayout.setVerticalGroup(
            logoPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(logoPanelLayout.createSequentialGroup()
                .add(logoLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 654, Short.MAX_VALUE)
                .addContainerGap())
        );

        optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(stringTable[15]));
        optionsPanel.setAlignmentX(0.1F);
        optionsPanel.setAlignmentY(0.1F);
        // A zero preferred size stops the options panel from setting the dialog's minimum layout
        // size; the main layout stretches it instead.
        optionsPanel.setPreferredSize(new java.awt.Dimension(0, 0));

        // Starts with a placeholder label; setContentPanel later replaces this child.
        contentPanel.setEnabled(false);
        contentPanel.setLayout(new java.awt.GridLayout(1, 1));

        placeholderLabel.setText(stringTable[2]);
        contentPanel.add(placeholderLabel);

        radioPanel.setAlignmentX(0.1F);
        radioPanel.setAlignmentY(0.1F);
        radioPanel.setOpaque(false);

        // All three radio buttons share radioGroup, so selecting one clears the others and
        // getSelectedMode can test them in order.
        radioGroup.add(signRadio);
        signRadio.setSelected(true);
        signRadio.setText(stringTable[42]);
        signRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        signRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        signRadio.addActionListener(new SignRadioListener(this));

        radioGroup.add(timeStampRadio);
        timeStampRadio.setText(stringTable[10]);
        timeStampRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        timeStampRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        timeStampRadio.addActionListener(new TimeStampRadioListener(this));

        radioGroup.add(verifyRadio);
        verifyRadio.setText(stringTable[35]);
        verifyRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        verifyRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        verifyRadio.addActionListener(new VerifyRadioListener(this));

        timeStampCheckBox.setText(stringTable[20]);
        timeStampCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        timeStampCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));

        org.jdesktop.layout.GroupLayout radioPanelLayout = new org.jdesktop.layout.GroupLayout(radioPanel);
        radioPanel.setLayout(radioPanelLayout);
        radioPanelLayout.setHorizontalGroup(
            radioPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(radioPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(signRadio)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(timeStampRadio)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(verifyRadio)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(timeStampCheckBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 242, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );
        radioPanelLayout.setVerticalGroup(
            radioPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(radioPanelLayout.createSequentialGroup()
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(radioPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(signRadio)
                    .add(timeStampRadio)
                    .add(verifyRadio)
                    .add(timeStampCheckBox))
            )
        );

        org.jdesktop.layout.GroupLayout optionsPanelLayout = new org.jdesktop.layout.GroupLayout(optionsPanel);
        optionsPanel.setLayout(optionsPanelLayout);
        optionsPanelLayout.setHorizontalGroup(
            optionsPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(optionsPanelLayout.createSequentialGroup()
                .add(10, 10, 10)
                .add(radioPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .add(contentPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        optionsPanelLayout.setVerticalGroup(
            optionsPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(optionsPanelLayout.createSequentialGroup()
                .add(radioPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(contentPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 373, Short.MAX_VALUE))
        );

        subjectPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(stringTable[11]));
        subjectPanel.setAlignmentX(0.1F);
        subjectPanel.setAlignmentY(0.1F);

        verifyButton.setText(stringTable[38]);
        verifyButton.addActionListener(new VerifyButtonListener(this));

        // Read-only and borderless, so the field acts as a label that can scroll long subjects;
        // callers reset the caret to 0 to show the start of the text.
        subjectField.setEditable(false);
        subjectField.setText(stringTable[18]);
        subjectField.setBorder(null);
        subjectField.setOpaque(false);
        subjectField.addActionListener(new SubjectFieldListener(this));

        org.jdesktop.layout.GroupLayout subjectPanelLayout = new org.jdesktop.layout.GroupLayout(subjectPanel);
        subjectPanel.setLayout(subjectPanelLayout);
        subjectPanelLayout.setHorizontalGroup(
            subjectPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, subjectPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(subjectField)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(verifyButton)
                .addContainerGap())
        );
        subjectPanelLayout.setVerticalGroup(
            subjectPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(subjectPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                .add(verifyButton)
                .add(subjectField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 23, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );

        tabsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(stringTable[16]));

        tabbedPane.setTabPlacement(javax.swing.JTabbedPane.LEFT);
        // The tab pane is disabled, so users cannot change tabs and only the show*Tab methods and
        // finish switch them.
        tabbedPane.setEnabled(false);

        signButton.setText(stringTable[8]);
        signButton.setEnabled(false);
        signButton.addActionListener(new SignButtonListener(this));

        confirmButton.setText(stringTable[28]);
        // Stays disabled until setConfirmEnabled allows it, and that method keeps it disabled
        // while a required certificate is missing.
        confirmButton.setEnabled(false);
        confirmButton.addActionListener(new ConfirmButtonListener(this));

        messagePanel.setBackground(new java.awt.Color(255, 255, 255));
        messagePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));

        messageLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        messageLabel.setText(stringTable[3]);

        org.jdesktop.layout.GroupLayout messagePanelLayout = new org.jdesktop.layout.GroupLayout(messagePanel);
        messagePanel.setLayout(messagePanelLayout);
        messagePanelLayout.setHorizontalGroup(
            messagePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(messageLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 849, Short.MAX_VALUE)
        );
        messagePanelLayout.setVerticalGroup(
            messagePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(messagePanelLayout.createSequentialGroup()
                .add(messageLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 113, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(0, 0, Short.MAX_VALUE))
        );

        // errorLabel is created here rather than at the top with the other components, so it must
        // exist before passwordInputPanelLayout refers to it.
        errorLabel = new JLabel();
        errorLabel.setFont(new java.awt.Font(stringTable[36], java.awt.Font.BOLD, 11));
        errorLabel.setForeground(java.awt.Color.red);
        errorLabel.setText(stringTable[32]);

        // Uses the standard javax.swing GroupLayout, unlike the other panels, and the layout is
        // installed only after both groups are built.
        javax.swing.GroupLayout passwordInputPanelLayout = new javax.swing.GroupLayout(passwordInputPanel);
        passwordInputPanelLayout.setHorizontalGroup(
            passwordInputPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(passwordInputPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(errorLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(passwordField, javax.swing.GroupLayout.DEFAULT_SIZE, 104, Short.MAX_VALUE)
                .addContainerGap())
        );
        passwordInputPanelLayout.setVerticalGroup(
            passwordInputPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
            .addGroup(javax.swing.GroupLayout.Alignment.LEADING, passwordInputPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(passwordField, javax.swing.GroupLayout.DEFAULT_SIZE, 23, Short.MAX_VALUE)
                .addComponent(errorLabel))
        );

        passwordInputPanel.setLayout(passwordInputPanelLayout);

        // okButton and progressLabel are visible only in batch mode, as set in updateButtons.
        okButton = new javax.swing.JButton(stringTable[6]);
        okButton.addActionListener(new OkButtonListener(this));

        progressLabel = new javax.swing.JLabel();
        progressLabel.setBorder(new EmptyBorder(0, 50, 0, 0));
        progressLabel.setText(stringTable[29]);

        javax.swing.GroupLayout signPanelLayout = new javax.swing.GroupLayout(signPanel);
        signPanelLayout.setHorizontalGroup(
            signPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
            .addGroup(signPanelLayout.createSequentialGroup()
                .addGroup(signPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(messagePanel, javax.swing.GroupLayout.DEFAULT_SIZE, 1038, Short.MAX_VALUE)
                    .addGroup(signPanelLayout.createSequentialGroup()
                        .addGap(6)
                        .addComponent(signButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(progressLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 514, Short.MAX_VALUE)
                        .addComponent(passwordInputPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(okButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(confirmButton)))
                .addContainerGap())
        );
        signPanelLayout.setVerticalGroup(
            signPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
            .addGroup(signPanelLayout.createSequentialGroup()
                .addGroup(signPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(signPanelLayout.createSequentialGroup()
                        .addContainerGap(106, Short.MAX_VALUE)
                        .addGroup(signPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(confirmButton)
                            .addComponent(okButton)))
                    .addGroup(signPanelLayout.createSequentialGroup()
                        .addComponent(messagePanel, javax.swing.GroupLayout.PREFERRED_SIZE, 92, Short.MAX_VALUE)
                        .addGap(14)
                        .addGroup(signPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(passwordInputPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 23, Short.MAX_VALUE)
                            .addGroup(signPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                .addComponent(signButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(progressLabel)))))
                .addContainerGap())
        );

        signPanel.setLayout(signPanelLayout);

        // Tab order fixes the indices used elsewhere: 0 input, 1 progress, 2 details, 3 notes.
        tabbedPane.addTab("", signPanel);

        progressMessageLabel.setForeground(new java.awt.Color(0, 0, 102));
        progressMessageLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        progressMessageLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);

        // Indeterminate, so the bar animates without ever showing a completion value.
        progressBar.setIndeterminate(true);

        org.jdesktop.layout.GroupLayout progressPanelLayout = new org.jdesktop.layout.GroupLayout(progressPanel);
        progressPanel.setLayout(progressPanelLayout);
        progressPanelLayout.setHorizontalGroup(
            progressPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, progressPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(progressPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, progressMessageLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 843, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, progressBar, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 843, Short.MAX_VALUE))
                .addContainerGap())
        );
        progressPanelLayout.setVerticalGroup(
            progressPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, progressPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(progressMessageLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 98, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(progressBar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        tabbedPane.addTab("", progressPanel);

        detailsLabel.setBackground(new java.awt.Color(255, 255, 255));
        detailsLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        detailsLabel.setText(stringTable[31]);
        detailsLabel.setOpaque(true);
        detailsScroll.setViewportView(detailsLabel);

        saveButton.setText(stringTable[24]);
        saveButton.setMaximumSize(new java.awt.Dimension(81, 23));
        saveButton.setMinimumSize(new java.awt.Dimension(81, 23));
        saveButton.setPreferredSize(new java.awt.Dimension(81, 23));
        saveButton.addActionListener(new SaveButtonListener(this));

        cancelButton.setText(stringTable[40]);
        cancelButton.addActionListener(new CancelButtonListener(this));

        org.jdesktop.layout.GroupLayout detailsPanelLayout = new org.jdesktop.layout.GroupLayout(detailsPanel);
        detailsPanel.setLayout(detailsPanelLayout);
        detailsPanelLayout.setHorizontalGroup(
            detailsPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(detailsPanelLayout.createSequentialGroup()
                .add(detailsPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, detailsScroll, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 853, Short.MAX_VALUE)
                    .add(detailsPanelLayout.createSequentialGroup()
                        .add(cancelButton)
                        .add(22, 22, 22)
                        .add(saveButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 75, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        detailsPanelLayout.setVerticalGroup(
            detailsPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, detailsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(detailsScroll, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 89, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(detailsPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(cancelButton)
                    .add(saveButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        tabbedPane.addTab("", detailsPanel);

        notesLabel.setBackground(new java.awt.Color(255, 255, 255));
        notesLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        notesLabel.setText(stringTable[17]);

        org.jdesktop.layout.GroupLayout notesPanelLayout = new org.jdesktop.layout.GroupLayout(notesPanel);
        notesPanel.setLayout(notesPanelLayout);
        notesPanelLayout.setHorizontalGroup(
            notesPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(notesLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 863, Short.MAX_VALUE)
        );
        notesPanelLayout.setVerticalGroup(
            notesPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(notesLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 140, Short.MAX_VALUE)
        );

        tabbedPane.addTab("", notesPanel);

        org.jdesktop.layout.GroupLayout tabsPanelLayout = new org.jdesktop.layout.GroupLayout(tabsPanel);
        tabsPanel.setLayout(tabsPanelLayout);
        tabsPanelLayout.setHorizontalGroup(
            tabsPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(tabbedPane)
        );
        tabsPanelLayout.setVerticalGroup(
            tabsPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(tabbedPane)
        );

        org.jdesktop.layout.GroupLayout mainPanelLayout = new org.jdesktop.layout.GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(mainPanelLayout.createSequentialGroup()
                        .add(tabsPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addContainerGap())
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, mainPanelLayout.createSequentialGroup()
                        .add(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                            .add(org.jdesktop.layout.GroupLayout.LEADING, subjectPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(optionsPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 898, Short.MAX_VALUE))
                        .add(8, 8, 8))))
        );
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(optionsPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 428, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(subjectPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(tabsPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(logoPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(mainPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(mainPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(logoPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // Packing here gives the constructor a real size to centre on.
        pack();
    }// </editor-fold>//GEN-END:initComponents

	/**
	 * When a certificate is required and missing, this asks the controller to load one and then
	 * updates the subject field and verify button from the result; otherwise it queues a SignTask
	 * on the event queue and returns without touching those widgets.
	 */
	private void onVerifyClicked(ActionEvent evt) 
	{
		if (certificateRequired && certificate == null) 			
		{
			controller.loadCertificate();
		} 
		else
		{
            SignTask task = new SignTask(this, certificate, certificateData);
            SignTaskRunner taskRunner = new SignTaskRunner(this, task);
            // Queued with invokeLater, so the task runs after the current click event finishes
            // rather than inside it.
            java.awt.EventQueue.invokeLater(taskRunner);
            return;
		}	
        
        // Update GUI
        if (certificate != null)
        {    
            subjectField.setText(stringTable[27] + certificate.getExtendedSubject());
			subjectField.setCaretPosition(0);
            verifyButton.setFont(new java.awt.Font(stringTable[9], java.awt.Font.PLAIN, 11));
            verifyButton.setForeground(Color.BLACK);
            verifyButton.setText(stringTable[26]);
            // The green path enables confirm, while the red path disables it; setConfirmEnabled
            // still refuses while the certificate is missing.
            setConfirmEnabled(true);
	        refreshContent();
		}
		else
		{
            verifyButton.setFont(new java.awt.Font(stringTable[36], java.awt.Font.BOLD, 11));
		    verifyButton.setForeground(Color.RED);
            verifyButton.setText(stringTable[4]);
            setConfirmEnabled(false);
	        refreshContent();
		}
    }

	/**
	 * A password is required when signing, when timestamping with a time stamp present, or when
	 * verifying after a successful verification that carries a time stamp. For example, VERIFYING
	 * with verified true and useTimeStamp false needs no password.
	 */
	private void onSignClicked(ActionEvent evt)
	{
		boolean passwordMissing = (OperationMode.SIGNING == mode
				|| (OperationMode.VERIFYING == mode && verified && useTimeStamp)
				|| (OperationMode.TIMESTAMPING == mode && useTimeStamp)) && getPassword().length == 0;
		if (passwordMissing)
		{
			// Outside batch mode an empty password always stops here; in batch mode it stops only
			// when the controller says a password is required, so a batch run without one carries
			// on.
			if (!controller.isBatchMode())
			{
				showError(true);
				return;
			}
			else if(controller.isBatchMode() && controller.isPasswordRequired())
			{
				showError(true);
				return;
			}
		}
		// With no pending action the controller runs the operation (batch or single); with a
		// pending action set by setErrorVisible, the click confirms it through finish.
		if (!actionPending)
		{
			if (controller.isBatchMode())
			{
				controller.executeBatch();		
			}
			else
			{
				controller.execute();
			}
		}
		else
		{
			finish();
		}
	}

	private void onHelpClicked(ActionEvent evt) 
	{
	}

	private void onStartClicked(ActionEvent evt)
	{
		if (controller.isBatchMode()) 
			controller.startBatch();
		else
			controller.start();
	}

	/**
	 * In batch mode only the batch is stopped; otherwise a pending confirmation is dropped and
	 * busy is raised before the controller is stopped.
	 */
	private void onStopClicked(ActionEvent evt) 
	{
		if (controller.isBatchMode())
		{
			controller.stopBatch();
			return;
		}
		if (actionPending)
		{
			this.actionPending = false;
			setBusy(true);
		}
		controller.stop();
	}

	private void onBrowseSignature(ActionEvent evt) 
	{
		// Passes mode 0 to the controller for the signature file; the original uses 2 and the
		// certificate uses 1.
		controller.browse(browseSource, browseTarget, 0);
	}
	
	private void onBrowseOriginal(ActionEvent evt) 
	{
		controller.browse(browseSource, browseTarget, 2);
	}

	private void onBrowseCertificate(ActionEvent evt) 
	{
		controller.browse(browseSource, browseTarget, 1);
	}

	private void onRefreshClicked(ActionEvent evt) 
	{
		
	}

	/**
	 * Creation of the dialog is queued on the event dispatch thread through invokeLater rather
	 * than run on the main thread.
	 */
	public static void main(String[] args)
	{
		EventQueue.invokeLater(new DialogLauncher());
	}

    /**
     * Filled by the static initializer; declared without initializers so those values stay in
     * place.
     */
    private static int minWidth;
    private static int minHeight;
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel errorLabel;
    private javax.swing.JTextField subjectField;
    private javax.swing.JPanel subjectPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton signButton;
    private javax.swing.JPanel radioPanel;
    private javax.swing.JButton confirmButton;
    private javax.swing.JButton verifyButton;
    private javax.swing.JCheckBox timeStampCheckBox;
    private javax.swing.JLabel messageLabel;
    private javax.swing.JLabel placeholderLabel;
    private javax.swing.JPanel notesPanel;
    private javax.swing.JPanel signPanel;
    private javax.swing.JPanel messagePanel;
    private javax.swing.JPanel progressPanel;
    private javax.swing.JPanel detailsPanel;
    private javax.swing.JRadioButton timeStampRadio;
    private javax.swing.JRadioButton verifyRadio;
    private javax.swing.JRadioButton signRadio;
    private javax.swing.JScrollPane detailsScroll;
    private javax.swing.JLabel progressMessageLabel;
    private javax.swing.JLabel logoLabel;
    private javax.swing.JLabel detailsLabel;
    private javax.swing.JLabel notesLabel;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JPanel logoPanel;
    private javax.swing.JPanel tabsPanel;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JPasswordField passwordField;
    private javax.swing.JPanel passwordInputPanel;
    private javax.swing.JProgressBar progressBar;
    private javax.swing.ButtonGroup radioGroup;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JTabbedPane tabbedPane;
    private javax.swing.JButton okButton;
    private javax.swing.JLabel progressLabel;
    // End of variables declaration//GEN-END:variables

    @Override
    public void setConfirmEnabled(boolean val) 
    {
		// A required but missing certificate overrides the requested value and always leaves
		// confirm disabled.
		if (certificateRequired && certificate == null)
			confirmButton.setEnabled(false);
		else
	        confirmButton.setEnabled(val);
	}


	@Override
	public void setSignEnabled(boolean val)
	{
		signButton.setEnabled(val);
	}

	@Override
	public void setOkEnabled(boolean val) 
	{
        okButton.setEnabled(val);
	}

	@Override
	public void setCancelEnabled(boolean val)
	{
		cancelButton.setEnabled(val);
	}


	@Override
	public void setDetailsText(String message)
	{
		detailsLabel.setText(message);
	}

	public void setProgressText(String message)
	{
		 progressMessageLabel.setText(message);
	}


	@Override
	public void setMessage(String message, int alignment)
	{
		// The vertical alignment is always forced to the top, whatever horizontal alignment the
		// caller passes.
		messageLabel.setHorizontalAlignment(alignment);
		messageLabel.setVerticalAlignment(SwingConstants.TOP);
		messageLabel.setText(message);
	}


	@Override
	public void setSaveText(String text) 
	{
        saveButton.setText(text);
	}


    @Override
    public void setConfirmText(String text)
    {
        confirmButton.setText(text);
    }


	@Override
	public boolean isTimeStampSelected() 
	{
	    return timeStampCheckBox.isSelected();
	}


	/**
	 * Always returns false, whatever the dialog's state.
	 */
	@Override
	public boolean isSaveAllowed() 
	{
		return false;
	}

	@Override
	public void setContentPanel(JPanel pane)
	{
        // Clears first so the panel holds at most one child; a null pane leaves it empty and
        // returns without refreshing.
        contentPanel.removeAll();
        if (pane == null)
        {
        	return;
        }
        contentPanel.add(pane);
        // updateUI makes the newly added child appear without a full layout pass from the caller.
        contentPanel.updateUI();	
	}

	@Override
	public void refreshContent()
	{
        contentPanel.updateUI();	
	}

	@Override
	public void updateButtons() 
	{
        // Installs a new tabbed-pane UI delegate on every call.
        tabbedPane.setUI(new ExtBasicTabbedPaneUI());
    	cancelButton.setVisible(false);
		// Three verify-button states: a required, missing certificate gives a red, enabled button
		// with confirm off; a required certificate with either a certificate or certificate data
		// gives an enabled button; no certificate requirement disables it.
		if (certificateRequired == true && certificate == null)
        {   
            verifyButton.setFont(new java.awt.Font(stringTable[36], java.awt.Font.BOLD, 11));
		    verifyButton.setForeground(Color.RED);
            verifyButton.setText(stringTable[30]);
            verifyButton.setEnabled(true);
            setConfirmEnabled(false);
		}
		else
		{
			if (certificateRequired)
			{
				if (certificate != null || certificateData != null)
					verifyButton.setEnabled(true);
				else
					verifyButton.setEnabled(false);
			}
			else
				verifyButton.setEnabled(false);
		}
				
		// Batch mode relabels the sign button and shows the OK button and the progress counter;
		// outside batch mode those two stay hidden.
		if (controller.isBatchMode())
		{
			signButton.setText(stringTable[0]);
		}
	    okButton.setVisible(controller.isBatchMode());
		progressLabel.setVisible(controller.isBatchMode());
	}

	@Override
	public void showDetailsTab() 
	{
		tabbedPane.setSelectedIndex(2);
	}

	@Override
	public void showInputTab() 
	{
	    tabbedPane.setSelectedIndex(0);
	    // The password is cleared only outside batch mode, so a batch keeps the same entry across
	    // items.
	    if (!controller.isBatchMode())
	    	passwordField.setText("");
	}

	@Override
	public void showProgressTab() {
	    tabbedPane.setSelectedIndex(1);
	}

	@Override
	public void onPathSelected(TreePath tp, Object o) 
	{
		
	}

	@Override
	public void onNodesSelected(TreeNode[] nodesToSelect) 
	{
	}

	@Override
	public void onDisposed() {
		
	}

	/**
	 * Returns 2 for time stamp, 1 for sign and 0 for verify; the checks run in that order.
	 */
	@Override
	public int getSelectedMode() 
	{
		if (timeStampRadio.isSelected())
		{
			return 2;
		}
		else if (signRadio.isSelected())
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}

	@Override
	public void setSelectedMode(int mode) 
	{
		// Mirrors getSelectedMode, but any value other than 1 or 2 selects verify. Only mode 1
		// marks the certificate as required, and the confirm call that follows is then limited by
		// that flag.
		if (mode == 2)
			timeStampRadio.setSelected(true);
		else if (mode == 1)
			signRadio.setSelected(true);
		else
			verifyRadio.setSelected(true);
		certificateRequired = mode == 1;
		setConfirmEnabled(true);
	}

	@Override
	public void setSignRadioEnabled(boolean val) 
	{
		signRadio.setEnabled(val);
	}

	@Override
	public void reset() 
	{
        // Disables confirm and sign and clears both the message and the subject text.
        setConfirmEnabled(false);
        setSignEnabled(false);
        setMessage("", SwingConstants.CENTER);
		subjectField.setText("");
	}

	/**
	 * Receives the error text passed by the start callbacks; this class takes no action on it.
	 */
	@Override
	public void onMessage(String message) 
	{
		
	}

	@Override
	public void onProgressStart() 
	{
		
	}

	@Override
	public void onProgressEnd() 
	{
		
	}

	@Override
	public void onProgressCancel() 
	{
		
	}

	/**
	 * Records a verify outcome. The password row is shown in normal style only when verification
	 * succeeded with a time stamp, and it is hidden otherwise. This matches onSignClicked, which
	 * asks for a password in verify mode only in that same case.
	 */
	@Override
	public void startVerification(boolean ok, boolean timePresent, String error, boolean canceled, boolean stopped, String signatureFile) 
	{
		this.mode = OperationMode.VERIFYING;
		this.verified = ok;
		// Keeps the canceled and stopped flags in the action codes; nothing else in this method
		// reads them.
		actionCodes = new ActionCodes(SignatureAction.VERIFY, ok, canceled, stopped);
		onMessage(error);
		this.useTimeStamp = timePresent;
		if (ok)
		{
			if (timePresent) 
			{
				if (certificate != null)
				{
	            	subjectField.setText(stringTable[47] + certificate.getExtendedSubject());
					subjectField.setCaretPosition(0);
				}
				showError(false);
			} 
			else
			{
				setPasswordVisible(false);
			}
		}
		else
		{
			setPasswordVisible(false);
		}
	}

	/**
	 * Records a sign outcome and always shows the password row in normal style, since signing mode
	 * always requires a password in onSignClicked.
	 */
	@Override
	public void startSigning(boolean ok, boolean timePresent, String error, String signatureFile) 
	{
		this.mode = OperationMode.SIGNING;

		this.verified = ok;
		this.useTimeStamp = timePresent;
		actionCodes = new ActionCodes(SignatureAction.SIGN, ok, false, false);
		if (certificate != null)
		{
        	subjectField.setText(stringTable[47] + certificate.getExtendedSubject());
			subjectField.setCaretPosition(0);
		}
		onMessage(error);
		showError(false);
	}

	@Override
	public void startTimeStamping(boolean ok, String error, String timeStampFile) 
	{
		// verified is forced to true, so in this mode only useTimeStamp, which equals ok, decides
		// whether a password is required.
		this.mode = OperationMode.TIMESTAMPING;
		actionCodes = new ActionCodes(ActionCodes.TIMESTAMPING);
		this.useTimeStamp = ok;
		this.verified = true;
		if (ok)
		{
			showError(false);
		}
		else
		{
			// On failure the password row is hidden, and onSignClicked then requires no password
			// because useTimeStamp is false.
			setPasswordVisible(false);			
		}
		onMessage(error);
	}

	@Override
	public void onIndexSelected(int index) 
	{
		// getOperation maps a selected index to an operation code, and -1 means nothing applies,
		// so the progress text is left unchanged.
		int op = getOperation(index);
		if (op == -1)
			return;
		else
			setProgressText("");
	}

	/**
	 * Builds one progress text from a fixed prefix, one line chosen by operation code, and a fixed
	 * suffix. A present signature takes precedence over originalFileName, and an unmatched code
	 * adds nothing between prefix and suffix.
	 */
	@Override
	public void showSelectionInfo(int index) 
	{
		int op = getOperation(index);
		if (op == -1)
			return;
		
		String text = stringTable[ 43];
		if (signature != null)
		{
			if(op == ActionCodes.CERTIFICATE)
			{
				text += stringTable[ 44] + signature.getCertificateSubject();
			}
			else if (op == ActionCodes.DETACHED_SIGNATURE)
			{
				// An in-memory signature buffer gets a fixed text; otherwise the path of the
				// signature file is shown.
				if (signature.getSignatureBuffer() != null)
				{
					text += stringTable[ 45];
				}
				else
				{
					String signatureFileName = signature.getSignatureFile().getPath();
					if (signatureFileName.startsWith(""))
						signatureFileName = signatureFileName.substring(1, signatureFileName.length());
					text += stringTable[ 5] + signatureFileName;
				}
			}
			else if (op == ActionCodes.SIGNED_DATA)
			{
				if (signature.getSignatureBuffer() != null)
				{
					text += stringTable[ 1];
				}
				else
				{
					String signatureFileName = signature.getSignatureFile().getPath();
					if (signatureFileName.startsWith(""))
						signatureFileName = signatureFileName.substring(1, signatureFileName.length());
					text += stringTable[ 12] + signatureFileName;
				}
			}										
			else if (op == ActionCodes.TIME_STAMP)
			{
				TimeStampWrapper tsw = signature.getSignatureTimeStamp();
				// A missing time stamp adds nothing, so only the prefix and suffix remain.
				if (tsw != null)
					text += stringTable[ 22] + TimeFormatter.format(tsw.getTimeStampTime());
			}
			else if (op == ActionCodes.RESULT)
				text += stringTable[ 25] + signature.getSignatureFile();
			// Clears the details text only in the signature branch; the original-file branch
			// leaves it unchanged.
			setDetailsText("");
		}
		else if (originalFileName != null)
		{
			if (op == ActionCodes.ORIGINAL)
			{
				// An empty original name selects a separate message instead of showing a blank
				// name.
				if (originalFileName.length() == 0)
					text += stringTable[ 46];
				else
					text += stringTable[ 14] + originalFileName;
			}
			else if (op == ActionCodes.SIGNED_DATA)
			{
				if (originalFileName.length() == 0)
					text += stringTable[ 39];
				else
					text += stringTable[ 41] + originalFileName;
			}
			else if (op == ActionCodes.RESULT)
			{
				text += stringTable[ 34];
				// extraInfo is appended only when it is non-null.
				if (extraInfo != null)
					text += extraInfo;
			}
		}
		text += stringTable[ 37];
		setProgressText(text);
	}

	@Override
	public void setSignature(SignatureWrapper signature) {
		this.signature = signature;
		// A null signature is stored but leaves the subject text as it was; the caret is reset in
		// both cases.
		if (this.signature != null)
		{
            subjectField.setText(stringTable[33] + this.signature.getCertificateSubject());
		}
		subjectField.setCaretPosition(0);	
	}

	@Override
	public void onEnabledChanged(boolean val) 
	{
		
	}

	/**
	 * Besides toggling the label, this marks an action as pending, so the next sign click calls
	 * finish instead of starting a new operation.
	 */
	public synchronized void setErrorVisible(boolean val) 
	{
		errorLabel.setVisible(val);
		actionPending = true;
	}

	/**
	 * Entries longer than 128 characters are cut to their first 128; a 200-character entry returns
	 * 128 characters. Shorter entries return the field's own array from a second getPassword call.
	 */
	public synchronized char[] getPassword()
	{
		String str = new String(passwordField.getPassword());
		if (str.length() > 128)
			str = str.substring(0, 128);
        else
        	return passwordField.getPassword();
        
		return str.toCharArray();
	}


	/**
	 * Only the first non-null listener is kept, and later calls leave it in place. Each call still
	 * shows the password prompt, switches to the input tab, enables confirm and focuses the field.
	 */
	public synchronized void setCompletionListener(ActionListener listener)
	{
	    if (this.completionListener == null)
	        this.completionListener = listener;
	    showPasswordPrompt();
	    showInputTab();
	    setConfirmEnabled(true);
	    passwordField.requestFocus();
	}
	
	/**
	 * Needs a listener set earlier through setCompletionListener. It clears the pending flag
	 * before firing the listener with a null event, then switches to the progress tab.
	 */
	public synchronized void finish()
	{
		this.actionPending = false;
		completionListener.actionPerformed(null);
		tabbedPane.setSelectedIndex(1);
	}


	/**
	 * Makes the password row visible with a red bold prompt; the label is shown before and after
	 * the text change.
	 */
	private synchronized void showPasswordPrompt() 
	{
		errorLabel.setVisible(true);
		passwordField.setVisible(true);
		errorLabel.setFont(new java.awt.Font(stringTable[36], java.awt.Font.BOLD, 11));
		errorLabel.setForeground(Color.RED);
		errorLabel.setText(stringTable[13]);
		errorLabel.setVisible(true);
	}


    /**
     * Both branches show the password row and focus it; only the style and text differ: red bold
     * for a failed or missing password, black plain for a normal prompt.
     */
    private synchronized void showError(boolean fail)
    {
        if (fail)
        {
            errorLabel.setFont(new java.awt.Font(stringTable[36], java.awt.Font.BOLD, 11));
            errorLabel.setForeground(Color.RED);
            errorLabel.setText(stringTable[19]);
            setPasswordVisible(true);
            passwordField.requestFocus();
        }
        else
        {
            errorLabel.setFont(new java.awt.Font(stringTable[36], java.awt.Font.PLAIN, 11));
            errorLabel.setForeground(Color.BLACK);
            errorLabel.setText(stringTable[23]);
            setPasswordVisible(true);
            passwordField.requestFocus();        
        }
    }

    /**
     * The field and its label are always shown or hidden together, so the prompt never appears
     * without the input.
     */
    public synchronized void setPasswordVisible(boolean val) 
    {
    	passwordField.setVisible(val);
    	errorLabel.setVisible(val);
    }

	@Override
	public void onFileInfo(String fileInfo, List<String> memoryInfo, String summaryInfo)
	{
	}

	@Override
	public void onFileInfoAdded(String newMessage, List<String> memoryInfo, String fileInfo)
	{
	}
    
	/**
	 * Reports the failed and skipped counts as one combined value; for example current 3, failed
	 * 1, skipped 2 and total 10 pass 3, 3 and 10 to the format string.
	 */
	public void updateProgress(int currentProgress, int totalProgress) 
	{
		String totalProgressString = String.format(stringTable[7], currentProgress, failedCount + skippedCount, totalProgress);
		progressLabel.setText(totalProgressString);
	}
	
    @Override
    public void onVisibilityChanged(boolean visible) 
    {
	}

	/**
	 * Gives code in the same package access to the private confirm button.
	 */
	static JButton getConfirmButton(SignatureDialog dialog)
	{
		return dialog.confirmButton;
	}

	/**
	 * The static dispatch methods let code in the same package call this dialog's private
	 * handlers, given the dialog instance.
	 */
	static void dispatchBrowseCertificate(SignatureDialog dialog, ActionEvent evt)
	{
		dialog.onBrowseCertificate(evt);
	}

	static void dispatchBrowseOriginal(SignatureDialog dialog, ActionEvent evt)
	{
		dialog.onBrowseOriginal(evt);
	}

	static void dispatchBrowseSignature(SignatureDialog dialog, ActionEvent evt)
	{
		dialog.onBrowseSignature(evt);
	}

	static void dispatchVerifyClicked(SignatureDialog dialog, ActionEvent evt)
	{
		dialog.onVerifyClicked(evt);
	}

	static void dispatchRefreshClicked(SignatureDialog dialog, ActionEvent evt)
	{
		dialog.onRefreshClicked(evt);
	}

	static void dispatchStopClicked(SignatureDialog dialog, ActionEvent evt)
	{
		dialog.onStopClicked(evt);
	}

	static void dispatchSignClicked(SignatureDialog dialog, ActionEvent evt)
	{
		dialog.onSignClicked(evt);
	}

	static void dispatchStartClicked(SignatureDialog dialog, ActionEvent evt)
	{
		dialog.onStartClicked(evt);
	}

	static void dispatchHelpClicked(SignatureDialog dialog, ActionEvent evt)
	{
		dialog.onHelpClicked(evt);
	}
}
