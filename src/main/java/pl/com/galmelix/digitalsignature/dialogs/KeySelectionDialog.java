/*
 * Swing dialog in which the user picks a signing key in the top panel, an encryption key in the
 * bottom panel, or both, depending on the mode passed to the constructor (1, 2 or 0). Each combo
 * change runs a status update that shows the certificate, marks it as locked, invalid or
 * untrusted, and then recomputes whether OK may be pressed. Unlocking asks for a password and then
 * reloads the combos. The combos are filled by refreshCombos, which acts only after a SignerThread
 * has enabled the listeners through the static package-level accessors at the end; the sign and
 * provider buttons start that thread. OK stores the chosen keys and Cancel clears them, and
 * callers read the outcome afterwards through isCancelled, getSigningKey and getEncryptionKey. A
 * class-wide runtime flag, set to true when the class loads, switches between the full behaviour
 * and a reduced one that skips most checks.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.audit.AuditEvent;
import pl.com.galmelix.audit.AuditLog;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderInfo;
import pl.com.galmelix.crypto.settings.ProviderSettings;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.digitalsignature.dialogs2.DialogFactory;
import pl.com.galmelix.digitalsignature.util.CertificateDisplay;
import pl.com.galmelix.runtime.options.PlatformCheck;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.validation.CertificateValidator;
import pl.com.galmelix.xml.XmlException;

public class KeySelectionDialog extends BaseDialog implements KeySelectionListener
{
   private static final long serialVersionUID = -6224563989579646516L;
   /**
    * Chooses which panels are active: 1 is signing only, 2 is encryption only and 0 is both. The
    * constructor replaces the initial -1, and updateOkButton leaves OK disabled for any other
    * value.
    */
   private int mode = -1;
   private KeyCertProvider keyProvider = null;
   /**
    * Set from SignerThread through setListenersEnabled. Until it is true, refreshCombos returns
    * without touching the combos, so checkbox changes and unlocks made before loading has started
    * reload nothing.
    */
   private boolean listenersEnabled = false;
   /**
    * Not referenced anywhere in this class.
    */
   private MessageDialog2 callback = null;
   private RetryPrompt retryPrompt = null;
   /**
    * The dialog's results. onOk sets them and onCancel clears them, and the getters read them
    * after the dialog has been disposed.
    */
   private KeyCertInfo signingKey = null, encryptionKey = null;
   /**
    * Combo indices saved just before an unlock attempt, so that refreshCombos can reselect the
    * same entry after it replaces the models.
    */
   private int lastTopIndex = 0, lastBottomIndex = 0;
   private Logger logger = null;
   /**
    * Only onCancel sets this. onOk leaves it false, so isCancelled tells the two outcomes apart.
    */
   private boolean cancelled = false;
   JDialog owner = null;
   
   /**
    * Raised around each SignerThread start. The thread receives the value by copy when it is
    * constructed, and the field is lowered again right after start, not when the thread ends.
    */
   private boolean busy = false;
   private JButton okButton;
   private JPanel buttonPanel;
   private JButton cancelButton;
   private JButton topDetailsButton;
   private JComboBox topCombo;
   private JLabel topIconLabel;
   private JLabel topInfoLabel;
   private JPanel topPanel;
   private JScrollPane topScrollPane;
   private JButton bottomDetailsButton;
   private JComboBox bottomCombo;
   private JLabel bottomIconLabel;
   private JLabel bottomInfoLabel;
   private JPanel bottomPanel;
   private JScrollPane bottomScrollPane;
   private JPanel optionsPanel;
   private JCheckBox rememberCheckBox;
   private JButton signButton;
   private JButton topUnlockButton;
   private JButton bottomUnlockButton;
   private JButton providersButton;
   
   /**
    * Class-wide switch that almost every method reads. The static initializer sets it to true, so
    * the reduced behaviour appears only after a caller passes false to setRuntimeMode.
    */
   private static boolean runtimeMode;
	
	public static void setRuntimeMode(boolean runtimeMode)
	{
		KeySelectionDialog.runtimeMode = runtimeMode;
	}

	public static boolean getRuntimeMode()
	{
		return runtimeMode;
	}
   
	/**
	 * Only the negation of the runtime flag. onProviders uses it to skip showing its dialogs.
	 */
	public static boolean isDesignMode()
	{
		return getRuntimeMode() == false;
	}

   /**
    * Filled once by the static initializer with 27 entries. Some entries serve directly as texts
    * and font names, and others are keys passed to MessageManager.
    */
   private static final String[] messageKeys;

   // Decodes the string table used by this dialog.
   static
   {
      String[] strings = new String[27];
      int count = 0;
      // Runs when the class loads, before any dialog exists, so every instance starts in runtime
      // mode unless a caller changes the flag later.
      setRuntimeMode(true);
      String encoded = "";
      int encodedLength = ""
            .length();
      char segmentLength = '\u0017';
      int position = -1;
      // With no encoded input the decoding loop is skipped and every slot is filled, so later
      // lookups by index never hit null.
      if ( encodedLength == 0 ) { java.util.Arrays.fill( strings, "" ); messageKeys = strings; } else
      outer:
      while ( true )
      {
         // Each segment's length is read from the character just before it. A segment is decoded
         // in place, interned and stored at the next free slot, and reading then moves past it to
         // the next length character.
         int key = 84;
         position++;
         String segment = encoded.substring( position, position + segmentLength );
         int part = -1;
         while ( true )
         {
            char[] chars = segment.toCharArray();
            int index = 0;
            do
            {
               int mask;
               // The mask cycles through seven values by character index, so index 7 reuses the
               // mask of index 0.
               switch ( index % 7 )
               {
                  case 0:
                     mask = 40;
                     break;
                  case 1:
                     mask = 4;
                     break;
                  case 2:
                     mask = 13;
                     break;
                  case 3:
                     mask = 38;
                     break;
                  case 4:
                     mask = 18;
                     break;
                  case 5:
                     mask = 62;
                     break;
                  default:
                     mask = 18;
                     break;
               }
               // Each character is flipped with the round key combined with that position's mask.
               chars[index] = (char) (chars[index] ^ (key ^ mask));
               index++;
            }
            while ( index < chars.length );
            String decoded = new String( chars ).intern();
            strings[count++] = decoded;
            position += segmentLength;
            // part stays -1 while the first input is read. Once that input runs out, the loop
            // switches to a second input that has its own starting length and key 67, and sets
            // part to 0. Running out of the second input then assigns the array and leaves both
            // loops.
            if ( part == 0 )
            {
               if ( position < encodedLength )
               {
                  segmentLength = encoded.charAt( position );
               }
               else
               {
                  messageKeys = strings;
                  break outer;
               }
            }
            else
            {
               if ( position < encodedLength )
               {
                  segmentLength = encoded.charAt( position );
                  continue outer;
               }
               encoded = "";
               encodedLength = ""
                     .length();
               segmentLength = '\u0013';
               position = -1;
            }
            key = 67;
            position++;
            segment = encoded.substring( position, position + segmentLength );
            part = 0;
         }
      }
   }

   /**
    * mode picks the panels, as described at the mode field. keyProvider supplies the keys and the
    * capability and trust checks, and logger receives the failures reported by logMessage. The
    * combos stay empty here and are filled later by refreshCombos.
    */
   public KeySelectionDialog(JDialog parent, boolean modal, int mode, KeyCertProvider keyProvider, Logger logger)
   {
      super(parent, modal);
      owner = parent;
      boolean runtime = false;
      this.mode = mode;
      this.keyProvider = keyProvider;
      if(getRuntimeMode() == true)
      	runtime = true;
      this.logger = logger;
      // Must run first, because it creates every widget used below, and its pack() produces the
      // panel heights that the window shrink relies on.
      initComponents();
      // Blanks both info areas, matching the state the status updates set when nothing is
      // selected. In particular, both details buttons start disabled.
      topInfoLabel.setText(null);
      topIconLabel.setIcon(null);
      topIconLabel.setToolTipText(null);
      topDetailsButton.setEnabled(false);
      bottomInfoLabel.setText(null);
      bottomIconLabel.setIcon(null);
      bottomIconLabel.setToolTipText(null);
      bottomDetailsButton.setEnabled(false);
      bindEscapeKey();
      if(runtime)
      {
	      centerOn( parent );
	      // In a single-purpose runtime mode one panel is hidden below, so the packed height is
	      // reduced by one panel's height, measured on the top panel.
	      if ( mode != 0 )
	      {
	         setSize( getWidth(), getHeight() - topPanel.getHeight() );
	         setTitle( MessageManager.getMessage(messageKeys[1]) );
	      if(!runtime)
	      	setTitle(MessageManager.getMessage(messageKeys[25]));
	      }
	      else
	         setTitle( MessageManager.getMessage(messageKeys[25]) );
      }
      else
	      setTitle(MessageManager.getMessage(messageKeys[25]));
      // A single renderer instance draws the entries of both combos.
      KeyCertRenderer renderer = new KeyCertRenderer();
      topCombo.setRenderer( renderer );
      bottomCombo.setRenderer( renderer );
      // Runtime mode 1 (signing only) hides the encryption panel and returns early, so the check
      // below never runs for it.
      if(runtime && mode == 1)
      {
         bottomPanel.setVisible( false );
         getRootPane().setDefaultButton(okButton);
         return;
      }
      // Hides the signing panel in runtime mode 2. Outside runtime mode the same thing happens for
      // mode 1 instead.
      if(mode == (runtime ? 2 : 1))
         topPanel.setVisible( false );
      // Enter activates OK, which stays disabled until updateOkButton enables it.
      getRootPane().setDefaultButton(okButton);
   }

   /**
    * This method is called from within the constructor to initialize the form.
    */
   private void initComponents()
   {
      topPanel = new JPanel();
      topCombo = new JComboBox();
      topIconLabel = new JLabel();
      topDetailsButton = new JButton();
      topScrollPane = new JScrollPane();
      topInfoLabel = new JLabel();
      topUnlockButton = new JButton();
      bottomPanel = new JPanel();
      bottomCombo = new JComboBox();
      bottomIconLabel = new JLabel();
      bottomDetailsButton = new JButton();
      bottomScrollPane = new JScrollPane();
      bottomInfoLabel = new JLabel();
      buttonPanel = new JPanel();
      okButton = new JButton();
      cancelButton = new JButton();
      optionsPanel = new JPanel();
      rememberCheckBox = new JCheckBox();
      signButton = new JButton();
      topUnlockButton = new JButton();
      bottomUnlockButton = new JButton();
      providersButton = new JButton();

      // Closing through the window frame disposes the dialog. The listener below routes it through
      // onCancel first, so the keys are cleared and the cancel is audited.
      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      setTitle(MessageManager.getMessage(messageKeys[19]));
      setResizable(false);
      addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent evt) {
            formWindowClosing(evt);
         }
      });

      topPanel.setBorder(BorderFactory.createTitledBorder(null, MessageManager.getMessage(messageKeys[23]), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(messageKeys[20], Font.PLAIN, 11)));
      topCombo.setFont(new Font(messageKeys[12], Font.PLAIN, 11));
      topCombo.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent evt) {
            topComboItemStateChanged(evt);
         }
      });

      topDetailsButton.setFont(new Font(messageKeys[12], Font.PLAIN, 10));
      topDetailsButton.setText(MessageManager.getMessage(messageKeys[3]));
      topDetailsButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            topDetailsButtonActionPerformed(evt);
         }
      });

      topInfoLabel.setFont(new Font(messageKeys[12], Font.PLAIN, 11));
      topInfoLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
      topScrollPane.setViewportView(topInfoLabel);

      topUnlockButton.setFont(new Font(messageKeys[12], Font.PLAIN, 10));
      // Uses the entry directly as its label, without a MessageManager lookup.
      topUnlockButton.setText(messageKeys[24]);
      topUnlockButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            topUnlockButtonActionPerformed(evt);
         }
      });

      // The combo and the info area stretch from a preferred width of 588 pixels. The flexible
      // 507-pixel gap pushes the details button to the right edge and leaves the icon label and
      // unlock button on the left.
      GroupLayout topPanelLayout = new GroupLayout(topPanel);
      topPanel.setLayout(topPanelLayout);
      topPanelLayout.setHorizontalGroup(
         topPanelLayout.createParallelGroup(GroupLayout.LEADING)
         .add(topPanelLayout.createSequentialGroup()
            .addContainerGap()
            .add(topPanelLayout.createParallelGroup(GroupLayout.LEADING)
               .add(GroupLayout.TRAILING, topScrollPane,GroupLayout.DEFAULT_SIZE, 588,Short.MAX_VALUE)
               .add(GroupLayout.TRAILING, topCombo, 0, 588,Short.MAX_VALUE)
               .add(topPanelLayout.createSequentialGroup()
                  .add(topIconLabel)
                  .add(topUnlockButton)
                  .addPreferredGap(LayoutStyle.RELATED,507, Short.MAX_VALUE)
                  .add(topDetailsButton)))
            .addContainerGap())
      );
      // From top to bottom: the combo, the info area (84 pixels preferred, can grow), then the
      // icon, details and unlock controls aligned on their text baseline.
      topPanelLayout.setVerticalGroup(
         topPanelLayout.createParallelGroup(GroupLayout.LEADING)
         .add(topPanelLayout.createSequentialGroup()
            .add(topCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(topScrollPane, GroupLayout.DEFAULT_SIZE, 84, Short.MAX_VALUE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(topPanelLayout.createParallelGroup(GroupLayout.BASELINE)
               .add(topIconLabel)
               .add(topDetailsButton)
               .add(topUnlockButton)))
      );

      bottomPanel.setBorder(BorderFactory.createTitledBorder(null, MessageManager.getMessage(messageKeys[9]), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(messageKeys[12], Font.PLAIN, 11)));
      bottomCombo.setFont(new Font(messageKeys[12], Font.PLAIN, 11));
      bottomCombo.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent evt) {
            bottomComboItemStateChanged(evt);
         }
      });

      bottomDetailsButton.setFont(new Font(messageKeys[12], Font.PLAIN, 10));
      bottomDetailsButton.setText(MessageManager.getMessage(messageKeys[18]));
      bottomDetailsButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            bottomDetailsButtonActionPerformed(evt);
         }
      });

      bottomInfoLabel.setFont(new Font(messageKeys[12], Font.PLAIN, 11));
      bottomInfoLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
      bottomScrollPane.setViewportView(bottomInfoLabel);

      bottomUnlockButton.setFont(new Font(messageKeys[12], Font.PLAIN, 10));
      bottomUnlockButton.setText(messageKeys[14]);
      bottomUnlockButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            bottomUnlockButtonActionPerformed(evt);
         }
      });

      GroupLayout bottomPanelLayout = new GroupLayout(bottomPanel);
      bottomPanel.setLayout(bottomPanelLayout);
      // Same arrangement as the top panel, so both key panels line up when both are shown.
      bottomPanelLayout.setHorizontalGroup(
         bottomPanelLayout.createParallelGroup(GroupLayout.LEADING)
         .add(GroupLayout.TRAILING, bottomPanelLayout.createSequentialGroup()
            .addContainerGap()
            .add(bottomPanelLayout.createParallelGroup(GroupLayout.TRAILING)
               .add(GroupLayout.LEADING, bottomScrollPane, GroupLayout.DEFAULT_SIZE, 588,Short.MAX_VALUE)
               .add(bottomCombo, 0, 588,Short.MAX_VALUE)
               .add(GroupLayout.LEADING, bottomPanelLayout.createSequentialGroup()
                  .add(bottomIconLabel)
                  .add(bottomUnlockButton)
                  .addPreferredGap(LayoutStyle.RELATED,507, Short.MAX_VALUE)
                  .add(bottomDetailsButton)))
            .addContainerGap())
      );
      bottomPanelLayout.setVerticalGroup(
         bottomPanelLayout.createParallelGroup(GroupLayout.LEADING)
         .add(bottomPanelLayout.createSequentialGroup()
            .add(bottomCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(bottomScrollPane, GroupLayout.DEFAULT_SIZE, 84, Short.MAX_VALUE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(bottomPanelLayout.createParallelGroup(GroupLayout.BASELINE)
               .add(bottomIconLabel)
               .add(bottomUnlockButton)
               .add(bottomDetailsButton)))
      );

      okButton.setFont(new Font(messageKeys[12], Font.PLAIN, 11));
      okButton.setText(MessageManager.getMessage(messageKeys[4]));
      // OK starts disabled. Only updateOkButton enables it, once the selected keys pass the checks
      // that mode needs.
      okButton.setEnabled(false);
      okButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            okButtonActionPerformed(evt);
         }
      });

      buttonPanel.add(okButton);

      cancelButton.setFont(new Font(messageKeys[12], Font.PLAIN, 11));
      cancelButton.setText(MessageManager.getMessage(messageKeys[6]));
      cancelButton.setPreferredSize(new Dimension(75, 23));
      cancelButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            cancelButtonActionPerformed(evt);
         }
      });

      buttonPanel.add(cancelButton);

      rememberCheckBox.setFont(new Font(messageKeys[12], Font.PLAIN, 11));
      // Selected by default, so the first refresh fetches the keys with the true argument.
      // Toggling the box in either direction reloads the lists through refreshCombos with the flag
      // that matches the new state.
      rememberCheckBox.setSelected(true);
      // Only the middle part of the label is localized. The parts before and after it are used as
      // they stand.
      rememberCheckBox.setText(messageKeys[17]+MessageManager.getMessage(messageKeys[26])+messageKeys[11]);
      rememberCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
      rememberCheckBox.setHorizontalAlignment(SwingConstants.LEFT);
      rememberCheckBox.setMargin(new Insets(0, 0, 0, 0));
      rememberCheckBox.setVerticalAlignment( SwingConstants.TOP );
      rememberCheckBox.setVerticalTextPosition( SwingConstants.TOP );
      rememberCheckBox.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent evt) {
            rememberCheckBoxItemStateChanged(evt);
         }
      });

      signButton.setFont(new Font(messageKeys[12], Font.PLAIN, 11));
      signButton.setText(MessageManager.getMessage(messageKeys[0]));
      signButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            signButtonActionPerformed(evt);
         }
      });

      providersButton.setFont(new Font(messageKeys[12], Font.PLAIN, 11));
      providersButton.setText(MessageManager.getMessage(messageKeys[5]));
      providersButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            onProviders(evt);
         }
      });

      GroupLayout optionsPanelLayout = new GroupLayout(optionsPanel);
      optionsPanel.setLayout(optionsPanelLayout);
      // The checkbox is fixed at 257 pixels and is followed by a fixed 166-pixel gap before the
      // column that holds the sign and provider buttons.
      optionsPanelLayout.setHorizontalGroup(
         optionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
         .add(GroupLayout.TRAILING, optionsPanelLayout.createSequentialGroup()
            .addContainerGap()
            .add(rememberCheckBox, GroupLayout.PREFERRED_SIZE, 257, GroupLayout.PREFERRED_SIZE)
            .add(166, 166, 166)
            .add(optionsPanelLayout.createParallelGroup()
               .add(signButton)
               .add(providersButton))
            .addContainerGap())
      );
      optionsPanelLayout.setVerticalGroup(
         optionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
         .add(optionsPanelLayout.createSequentialGroup()
            .addContainerGap()
            .add(optionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
               .add(signButton)
               .add(rememberCheckBox, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .add(providersButton)
            .addContainerGap())
      );

      GroupLayout layout = new GroupLayout(getContentPane());
      getContentPane().setLayout(layout);
      layout.setHorizontalGroup(
         layout.createParallelGroup(GroupLayout.LEADING)
         .add(GroupLayout.TRAILING, layout.createSequentialGroup()
            .addContainerGap()
            .add(layout.createParallelGroup(GroupLayout.TRAILING)
               .add(GroupLayout.LEADING, optionsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE)
               .add(GroupLayout.LEADING, topPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE)
               .add(GroupLayout.LEADING, bottomPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE)
               .add(GroupLayout.LEADING, buttonPanel, GroupLayout.DEFAULT_SIZE, 624,Short.MAX_VALUE))
            .addContainerGap())
      );
      // Stacks the options, signing panel, encryption panel and buttons from top to bottom, with a
      // trailing gap of at least 33 pixels.
      layout.setVerticalGroup(
         layout.createParallelGroup(GroupLayout.LEADING)
         .add(layout.createSequentialGroup()
            .addContainerGap()
            .add(optionsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(topPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(bottomPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addContainerGap(33,Short.MAX_VALUE))
      );

      // Sizes the dialog to its layout. The constructor subtracts a hidden panel's height from
      // this packed size.
      pack();
   }
	
   private void formWindowClosing(WindowEvent evt)
   {
      // Passes null because onCancel does not use its event argument.
      onCancel( null );
   }
	
   private void rememberCheckBoxItemStateChanged(ItemEvent evt)
   {
   	// Both a check and an uncheck reload the combos. The event itself is not inspected.
   	refreshCombos(evt);
   }
	
   private void bottomComboItemStateChanged(ItemEvent evt)
   {
      updateBottomKeyStatus( evt );
   }
	
   private void bottomDetailsButtonActionPerformed(ActionEvent evt)
   {
      showBottomKeyInfo( evt );
   }
   
   private void topComboItemStateChanged(ItemEvent evt)
   {
      updateTopKeyStatus( evt );
   }
	
   private void topDetailsButtonActionPerformed(ActionEvent evt)
   {
      showTopKeyInfo( evt );
   }
	
   private void bottomUnlockButtonActionPerformed(ActionEvent evt)
   {
      unlockBottomKey( evt );
   }
	
   private void topUnlockButtonActionPerformed(ActionEvent evt)
   {
      unlockTopKey( evt );
   }
	
   private void cancelButtonActionPerformed(ActionEvent evt)
   {
      onCancel( evt );
   }
	
   private void okButtonActionPerformed(ActionEvent evt)
   {
      onOk( evt );
   }
	
   /**
    * Shows the selected signing key and refreshes OK. In runtime mode a locked key gets a generic
    * icon and a disabled details button, and the unlock button is shown. An unlocked key gets its
    * type icon, plus a red warning when it fails validation or, with trust checks on, when the
    * provider does not trust it. Outside runtime mode the method only hides the unlock button and
    * recomputes OK, which stays disabled there.
    */
   private void updateTopKeyStatus( ItemEvent ie )
   {
   	boolean runtime = getRuntimeMode();
      KeyCertInfo key = (KeyCertInfo)topCombo.getSelectedItem();
      if( runtime )
      {
         if ( key != null )
         {
            if ( key.isLocked() )
            {
               topIconLabel.setIcon( CertificateDisplay.getIcon(32) );
               topInfoLabel.setText( CertificateDisplay.getCertificateHtml(key, 560) );
               topIconLabel.setToolTipText( CertificateDisplay.getHeaderText() );
               topDetailsButton.setEnabled( false );
               topIconLabel.setText("");
               topUnlockButton.setVisible( true );
               // Returns right after, so a locked key is never passed to the validity or trust
               // checks below.
               updateOkButton();
               return;
            }
            topInfoLabel.setText( CertificateDisplay.getCertificateHtml(key, 560) );
            topIconLabel.setIcon( CertificateDisplay.getTypeIcon(key.getCertificateType(), 32) );
            // Validity is checked before trust, so a key that is both invalid and untrusted shows
            // only the invalid warning.
            if ( !CertificateValidator.isValid(key) )
            {
               topIconLabel.setHorizontalAlignment( JLabel.CENTER );
               topIconLabel.setForeground( Color.RED );
               topIconLabel.setText( MessageManager.getMessage(messageKeys[21]) );
            }
            else if ( !PlatformCheck.isTrustCheckEnabled() )
            {
               topIconLabel.setText("");
            }
            else if ( !keyProvider.isTrusted( key ) )
            {
               topIconLabel.setHorizontalAlignment( JLabel.CENTER );
               topIconLabel.setForeground( Color.RED );
               topIconLabel.setText( MessageManager.getMessage(messageKeys[2]) );
            }
            else
               topIconLabel.setText("");
            // For unlocked keys the tooltip names the certificate type, whereas locked keys get
            // the generic header text.
            topIconLabel.setToolTipText( CertificateDisplay.getTypeTitle(key.getCertificateType()) );
            topDetailsButton.setEnabled( true );
            topUnlockButton.setVisible( false );
            updateOkButton();
            return;
         }
         else
         {
	         // With no selection, for example an empty list, the panel is blanked. Execution then
	         // continues below to hide the unlock button and recompute OK.
	         topInfoLabel.setText( null );
	         topIconLabel.setIcon( null );
	         topIconLabel.setToolTipText( null );
	         topDetailsButton.setEnabled( false );
         }
      }
      topUnlockButton.setVisible( false );
      updateOkButton();
   }
   
   private void showTopKeyInfo( ActionEvent ae )
   {
   	KeyCertInfo key = (KeyCertInfo)topCombo.getSelectedItem();
      // Passes whatever is selected, which is null when the list is empty.
      DialogFactory.showCertificateDetails( owner, key );
   }
   
   /**
    * Asks for the selected key's password. After each attempt the combos are reloaded so that the
    * new lock state is drawn. lastTopIndex is saved first so that the reload reselects this entry.
    * In runtime mode a failed unLock asks again, because continue jumps to the loop test while
    * done is false. A null password (the prompt was dismissed) ends the loop, and outside runtime
    * mode only one attempt is made.
    */
   private void unlockTopKey( ActionEvent ae )
   {
   	boolean runtime = getRuntimeMode();
      KeyCertInfo key = (KeyCertInfo)topCombo.getSelectedItem();
      lastTopIndex = topCombo.getSelectedIndex();
      if ( key != null )
      {
         boolean done;
         do
         {
            PasswordDialog pd = DialogFactory.createPasswordDialog( owner, key, messageKeys[16], messageKeys[8], false, true );
            pd.setVisible( true );
            char[] password = pd.getPassword();
            if ( password != null )
            {
            	done = key.unLock( password );
               refreshCombos( null );
               if(runtime)
               	continue;
            }
            done = true;
         }
         while ( !done );
      }
   }
   
   /**
    * Same as updateTopKeyStatus for the encryption combo, with its own warning texts.
    */
   private void updateBottomKeyStatus( ItemEvent ie )
   {
   	boolean runtime = getRuntimeMode();
      KeyCertInfo key = (KeyCertInfo)bottomCombo.getSelectedItem();
      if( runtime )
      {
         if ( key != null )
         {
            if ( key.isLocked() )
            {
               bottomIconLabel.setIcon( CertificateDisplay.getIcon(32) );
               bottomInfoLabel.setText( CertificateDisplay.getCertificateHtml(key, 560) );
               bottomIconLabel.setToolTipText( CertificateDisplay.getHeaderText() );
               bottomDetailsButton.setEnabled( false );
               bottomIconLabel.setText("");
               bottomUnlockButton.setVisible( true );
               updateOkButton();
               return;
            }
            bottomInfoLabel.setText( CertificateDisplay.getCertificateHtml(key, 560) );
            bottomIconLabel.setIcon( CertificateDisplay.getTypeIcon( key.getCertificateType(), 32 ) );
            if ( !CertificateValidator.isValid(key) )
            {
               bottomIconLabel.setHorizontalAlignment( JLabel.CENTER );
               bottomIconLabel.setForeground( Color.RED );
               bottomIconLabel.setText( MessageManager.getMessage(messageKeys[15]) );
            }
            else if ( !PlatformCheck.isTrustCheckEnabled() )
            {
               bottomIconLabel.setText("");
            }
            else if ( !keyProvider.isTrusted( key ) )
            {
               bottomIconLabel.setHorizontalAlignment( JLabel.CENTER );
               bottomIconLabel.setForeground( Color.RED );
               bottomIconLabel.setText( MessageManager.getMessage(messageKeys[22]) );
            }
            else
               bottomIconLabel.setText("");
            bottomIconLabel.setToolTipText( CertificateDisplay.getTypeTitle(key.getCertificateType()) );
            bottomDetailsButton.setEnabled( true );
            bottomUnlockButton.setVisible( false );
            updateOkButton();
            return;
         }
         else
         {
            bottomInfoLabel.setText( null );
            bottomIconLabel.setIcon( null );
            bottomIconLabel.setToolTipText( null );
            bottomDetailsButton.setEnabled( false );
         }
      }
      bottomUnlockButton.setVisible( false );
      updateOkButton();
   }
   
   private void showBottomKeyInfo( ActionEvent ae )
   {
   	KeyCertInfo key = (KeyCertInfo)bottomCombo.getSelectedItem();
      DialogFactory.showCertificateDetails( owner, key );
   }
   
   /**
    * Same retry loop as unlockTopKey, applied to the encryption combo and saving lastBottomIndex
    * for the reload.
    */
   private void unlockBottomKey( ActionEvent ae )
   {
   	boolean runtime = getRuntimeMode();
      KeyCertInfo key = (KeyCertInfo)bottomCombo.getSelectedItem();
      lastBottomIndex = bottomCombo.getSelectedIndex();
      if ( key != null )
      {
         boolean done;
         do
         {
            PasswordDialog pd = DialogFactory.createPasswordDialog( owner, key, messageKeys[13], messageKeys[7], false, true );
            pd.setVisible( true );
            char[] password = pd.getPassword();
            if( password != null )
            {
            	done = key.unLock( password );
            	refreshCombos( null );
            	if(runtime)
            		continue;
            }
            done = true;
         }
         while ( !done );
      }
   }

   /**
    * Enables OK only in runtime mode. Every key the mode needs must pass the provider's capability
    * check and certificate validation, and also the provider's trust check when trust checking is
    * on. Example: in mode 0, a signing key that can sign paired with an encryption key that fails
    * validation keeps OK disabled, because both combos are checked.
    */
   private void updateOkButton()
   {
   	boolean runtime = getRuntimeMode();
      boolean enabled = false;
      KeyCertInfo key = null;
      if(runtime)
      switch (mode)
      {
         case 1:
            key = (KeyCertInfo)topCombo.getSelectedItem();
            // && short-circuits, so validation runs only for a key the provider reports as able to
            // sign.
            enabled = keyProvider.canSign( key ) && CertificateValidator.isValid( key );
            if ( PlatformCheck.isTrustCheckEnabled() )
               enabled = enabled && keyProvider.isTrusted( key );
            break;
         case 2:
            key = (KeyCertInfo)bottomCombo.getSelectedItem();
            enabled = keyProvider.canEncrypt( key ) && CertificateValidator.isValid( key );
            if ( PlatformCheck.isTrustCheckEnabled() )
               enabled = enabled && keyProvider.isTrusted( key );
            break;
         case 0:
         {
            key = (KeyCertInfo)topCombo.getSelectedItem();
            KeyCertInfo bottomKey = (KeyCertInfo)bottomCombo.getSelectedItem();
            enabled = keyProvider.canSign( key ) && keyProvider.canEncrypt( bottomKey ) && CertificateValidator.isValid( key ) && CertificateValidator.isValid( bottomKey );
            if ( PlatformCheck.isTrustCheckEnabled() )
               enabled = enabled && keyProvider.isTrusted( key ) && keyProvider.isTrusted( bottomKey );
            break;
         }
         default:
            break;
      }
      // Applied even for an unknown mode or outside runtime mode, and in both cases enabled is
      // still false.
      okButton.setEnabled( enabled );
   }
   
   /**
    * Marks the dialog as cancelled and clears both results before disposing, so both getters
    * return null afterwards.
    */
   private void onCancel( ActionEvent ae )
   {
      cancelled = true;
      signingKey = null;
      encryptionKey = null;
      AuditLog.log( Level.INFO, AuditEvent.CERTIFICATE_SET_CANCEL );
      dispose();
   }
   
   /**
    * Stores the selected keys and disposes, leaving cancelled false. In runtime mode on a
    * single-key platform, the signing key is reused as the encryption key. Otherwise the
    * encryption key is taken only while the bottom combo is enabled, which setLoading switches off
    * during loading. Outside runtime mode, the bottom key is taken only when single-key mode is
    * reported.
    */
   private void onOk( ActionEvent ae )
   {
   	boolean runtime = getRuntimeMode();
      signingKey = (KeyCertInfo)topCombo.getSelectedItem();
      boolean v1 = PlatformCheck.isSingleKeyMode();
      if(runtime)
      {
      	if ( v1 )
      	{
      		encryptionKey = signingKey;
      		dispose();
      		return;
      	}
	      v1 = bottomCombo.isEnabled();
      }
      if(v1)
      {
         encryptionKey = (KeyCertInfo)bottomCombo.getSelectedItem();
      }
      dispose();
   }
   
   /**
    * Rebuilds the combo models from the provider, only for the panels the mode uses. It does
    * nothing outside runtime mode or before SignerThread enables the listeners. With the remember
    * box checked, the lists are fetched with true. Unchecked, both lists are first fetched with
    * true and the results discarded, then fetched again with false, and the earlier index is
    * restored if it still fits.
    */
   private void refreshCombos( ItemEvent ie )
   {
   	boolean runtime = getRuntimeMode();
   	if ( !runtime || !listenersEnabled )
   		return;
   	if ( rememberCheckBox.isSelected() )
   	{
   		if ( mode == 0 || mode == 1 )
   		{
   			// A new DefaultComboBoxModel selects the first element added, so the status update
   			// below shows the first key, or a blank panel if there are none.
   			DefaultComboBoxModel comboModel = new DefaultComboBoxModel();
   			KeyCertInfo[] keys = keyProvider.getSigningKeys( true, null );
   			for( int i = 0; i < keys.length; i++ )
   			{
   				comboModel.addElement( keys[i] );
   			}
   			topCombo.setModel( comboModel );
   			// setModel does not report the new selection as an item event, so the status is
   			// updated explicitly.
   			updateTopKeyStatus( null );
   		}
   		if ( mode == 0 || mode == 2 )
   		{
   			DefaultComboBoxModel comboModel = new DefaultComboBoxModel();
   			KeyCertInfo[] keys = keyProvider.getEncryptionKeys( true, null );
   			for( int i = 0; i < keys.length; i++ )
   			{
   				comboModel.addElement( keys[i] );
   			}
   			bottomCombo.setModel( comboModel );
   			updateBottomKeyStatus( null );
   		}
   		return;
   	}
   	// Both return values are dropped. These calls only make sure the fetch with true happens
   	// before the fetch with false below.
   	keyProvider.getSigningKeys( true, null );
   	keyProvider.getEncryptionKeys( true, null );
   	DefaultComboBoxModel comboModel = null;
   	if ( mode == 0 || mode == 1 )
   	{
   		comboModel = new DefaultComboBoxModel();
   		KeyCertInfo[] keys = keyProvider.getSigningKeys( false, null );
   		for( int i = 0; i < keys.length; i++ )
   		{
   			comboModel.addElement( keys[i] );
   		}
   		topCombo.setModel( comboModel );
   		if ( topCombo.getItemCount() > 0 )
   		{
   			// Example: with lastTopIndex 2 and three keys, the third key is reselected. With only
   			// two keys the index is out of range, so the first key stays selected and no explicit
   			// status update runs here.
   			if ( lastTopIndex < topCombo.getItemCount() )
   			{
   				topCombo.setSelectedIndex( lastTopIndex );
   				updateTopKeyStatus( null );
   			}
   		}
   	}
   	if ( mode == 0 || mode == 2 )
   	{
   		comboModel = new DefaultComboBoxModel();
   		KeyCertInfo[] keys = keyProvider.getEncryptionKeys( false, null );
   		for( int i = 0; i < keys.length; i++ )
   		{
   			comboModel.addElement( keys[i] );
   		}
   		bottomCombo.setModel( comboModel );
   		if ( bottomCombo.getItemCount() > 0 )
   		{
   			if ( lastBottomIndex < bottomCombo.getItemCount() )
   			{
   				bottomCombo.setSelectedIndex( lastBottomIndex );
   				updateBottomKeyStatus( null );
   			}
   		}
   	}
   }
   
   /**
    * Disables the sign button before starting SignerThread. The thread is constructed while busy
    * is true, and the flag drops right after start.
    */
   private void signButtonActionPerformed( ActionEvent ae )
   {
      busy = true;
      signButton.setEnabled( false );
      new SignerThread( this, busy ).start();
      busy = false;
   }
   
   /**
    * Outside design mode, if saved providers load and the list is non-empty, the provider list
    * dialog is shown, a SignerThread is started once setVisible returns, and the method returns.
    * If no list is available and Settings has an instance, the add-provider dialog is shown for
    * the signing providers, and signing starts after it. busy is lowered on every path that does
    * not return early in design mode.
    */
   private void onProviders( ActionEvent ae ) 
   {
   	boolean designMode = isDesignMode();
      busy = true;
      List<ProviderInfo> cList = loadCertificateList();
      if( (designMode || cList != null) && !cList.isEmpty() )
      {
         CertificateListDialog dlg = new CertificateListDialog( this, true, cList );
         if ( designMode )
         {
            dlg.dispose();
            startSigning( null );
         }
         else if ( dlg != null )
         {
            dlg.setVisible( true );
            dlg.dispose();
            startSigning( null );
         }
         if ( !designMode )
         {
            busy = false;
            return;
         }
      }
      // Reached only when no provider list could be shown, or in design mode, where the method
      // returns right after.
      Settings settings = Settings.getInstance();
      if ( designMode )
         return;
      if ( settings != null )
      {
         AddProviderDialog dlg = new AddProviderDialog( this, true, settings.getSigning().getProviders() );
         if ( dlg != null )
         {
            dlg.setVisible( true );
            dlg.dispose();
            startSigning( null );
         }
      }
      busy = false;
   }

  /**
   * Returns the providers from ProviderSettings. If loading throws one of the three listed
   * exceptions, it prints the stack trace and returns null instead of rethrowing.
   */
  private List<ProviderInfo> loadCertificateList(){
      List<ProviderInfo> cList = null;
      try
      {
         cList = ProviderSettings.loadProviders();
      }
      catch( UnsupportedEncodingException ue )
      {
         ue.printStackTrace();
      }
      catch( TransportException te )
      {
         te.printStackTrace();
      }
      catch( XmlException xe )
      {
         xe.printStackTrace();
      }
      return cList;
   }

   /**
    * Same start sequence as the sign button, except that it passes the current busy value, which
    * onProviders has already set to true.
    */
   private void startSigning( ActionEvent ae )
   {
      signButton.setEnabled( false );
      new SignerThread( this, busy ).start();
      busy = false;
   }
   
   public boolean isCancelled() 
   {
      return( cancelled );
   }

   /**
    * In runtime mode, returns null when there is no key or the key's type is NON_DETERMINED, so
    * callers can treat both as no selection. Outside runtime mode the stored key is returned
    * unchanged.
    */
   public KeyCertInfo getSigningKey() 
   {
   	boolean runtime = getRuntimeMode();
      if(runtime)
      if ( signingKey == null )
      {
         return( null );
      }
      if(runtime)
      if ( signingKey.getCertificateType() == SupportedCertificateType.NON_DETERMINED )
      {
         return( null );
      }
      return( signingKey );
   }

   /**
    * Same filtering as getSigningKey. After an OK on a single-key platform, both getters return
    * the same object.
    */
   public KeyCertInfo getEncryptionKey() 
   {
   	boolean runtime = getRuntimeMode();
   	if(runtime)
      if ( encryptionKey == null )
      {
         return( null );
      }
      if(runtime)
      if ( encryptionKey.getCertificateType() == SupportedCertificateType.NON_DETERMINED )
      {
         return( null );
      }
      return( encryptionKey );
   }
   
   /**
    * Runs an ErrorLogTask on the event thread and blocks until it finishes. If the wait is
    * interrupted or the task throws, the exception is logged at SEVERE through the dialog's
    * logger, but in runtime mode it is skipped when no logger was supplied.
    */
   private void logMessage( String text )
   {
   	boolean runtime = getRuntimeMode();
      try
      {
         SwingUtilities.invokeAndWait( new ErrorLogTask(this, text) );
      }
      catch( Exception e )
      {
      	if ( runtime && logger == null )
      		return;
      	logger.log( Level.SEVERE, MessageManager.getMessage( messageKeys[10] ), e );
      }
   }

   // Entry points used by SignerThread and its tasks
   static void setListenersEnabled( KeySelectionDialog dialog, boolean enabled )
   {
      // Once this is true, checkbox changes, unlocks and dispatched refreshes begin reloading the
      // combos.
      dialog.listenersEnabled = enabled;
   }

   static boolean isListenersEnabled( KeySelectionDialog dialog )
   {
      return dialog.listenersEnabled;
   }

   static KeyCertProvider getKeyProvider( KeySelectionDialog dialog )
   {
      return dialog.keyProvider;
   }

   static Logger getLogger( KeySelectionDialog dialog )
   {
      return dialog.logger;
   }

   static RetryPrompt getRetryPrompt( KeySelectionDialog dialog )
   {
      return dialog.retryPrompt;
   }

   /**
    * The dialog only stores this value. The thread reads it back through getRetryPrompt.
    */
   static void setRetryPrompt( KeySelectionDialog dialog, RetryPrompt retryPrompt )
   {
      dialog.retryPrompt = retryPrompt;
   }

   static JButton getSignButton( KeySelectionDialog dialog )
   {
      return dialog.signButton;
   }

   static void dispatchLogMessage( KeySelectionDialog dialog, String text )
   {
      // Can be called from the worker thread, because logMessage itself switches to the event
      // thread and waits there.
      dialog.logMessage( text );
   }

   // posted to the event thread, after the loading tasks SignerThread posted before
   static void dispatchRefreshCombos( final KeySelectionDialog dialog, final ItemEvent ie )
   {
      // Callable from any thread. The refresh runs on the event thread and checks listenersEnabled
      // only at that moment, not when it is queued.
      SwingUtilities.invokeLater( new Runnable() {
         public void run() {
            dialog.refreshCombos( ie );
         }
      });
   }

   /**
    * Switches the wait cursor and combo availability together. Starting a load also disables OK
    * and hides both unlock buttons. Ending a load re-enables the combos but leaves OK and the
    * unlock buttons to the next status update.
    */
   static void setLoading( KeySelectionDialog dialog, boolean loading )
   {
      dialog.setCursor( Cursor.getPredefinedCursor( loading ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR ) );
      dialog.topCombo.setEnabled( !loading );
      dialog.bottomCombo.setEnabled( !loading );
      if ( loading )
      {
         dialog.okButton.setEnabled( false );
         dialog.topUnlockButton.setVisible( false );
         dialog.bottomUnlockButton.setVisible( false );
      }
   }

   /**
    * Empty models leave both combos with no selection. Neither status update runs here, so the
    * labels keep their old content until one does.
    */
   static void clearKeys( KeySelectionDialog dialog )
   {
      dialog.topCombo.setModel( new DefaultComboBoxModel() );
      dialog.bottomCombo.setModel( new DefaultComboBoxModel() );
   }
}
