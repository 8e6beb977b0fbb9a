/*
 * Shows a standalone window with two rows of label pairs above an empty panel that has a titled
 * border. Its texts come from a static table built once when the class loads: two encoded blocks
 * are cut into fragments, decode() turns each fragment back into text using its block's seed, and
 * the results fill strings in order. initComponents() then reads fixed slots of that table for
 * label texts, a message key and a font name, so the slot order must match the fragment order. The
 * nested GroupLayouts are built from the inside out, and pack() sizes the window at the end.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.EventQueue;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;

public class InfoFrame extends JFrame
{
    private static final long  serialVersionUID = -7237970627969755705L;
    /** Panel obramowanie */
    private javax.swing.JPanel borderPanel;
    /** Panel wiersz*/
    private javax.swing.JPanel rowPanel;
    /** Label tytuł*/
    private javax.swing.JLabel captionLabel;
    /** Label certyfikat*/
    private javax.swing.JLabel certLabel;
    /** Panel góra */
    private javax.swing.JPanel headerPanel;
    /** Label podpis*/
    private javax.swing.JLabel signatureLabel;
    /** Panel góra*/
    private javax.swing.JPanel topPanel;
    /** Label nazwa*/
    private javax.swing.JLabel valueLabel;
    
    /** Tekst*/
    private static final String [] strings;
    static {
    // Six slots cap the number of fragments; a seventh would throw ArrayIndexOutOfBoundsException
    // during class initialization and make the class unusable.
    String[] buf = new String[6];
    int strIdx = 0;
    // dwa zakodowane bloki, każdy to ciąg fragmentów poprzedzonych swoją długością
    String[] blocks = { "", "" };
    // seeds[block] is the key used for every fragment of that block.
    int[] seeds = { 30, 68 };
    for (int block = 0; block < blocks.length; block++) {
    String string = blocks[block];
    int strLen = string.length();
    // The first fragment of each block has a fixed length of 5; each later fragment's length is
    // read from the single character just before it.
    char strKey = 5;
    int strPos = -1;
    while (strLen > 0) {
    // strPos starts at -1, so this step skips the length character; for a 12-character block whose
    // sixth character is (char) 6, the fragments are [0,5) and [6,12), and the loop then stops
    // because strPos reaches 12.
    strPos++;
    buf[strIdx] = decode(string.substring(strPos, (strPos+strKey)), seeds[block]); strIdx++;
    strPos = strPos + strKey;
    // Stops once a fragment ends exactly at the end of the block; a length character that points
    // past the end makes substring throw instead.
    if (strPos >= strLen) break;
    strKey = string.charAt(strPos);
    }
    }
    // Slots that no fragment filled become empty strings, so reads such as strings[5] never return
    // null.
    java.util.Arrays.fill(buf, strIdx, buf.length, "");
    strings = buf;
    }
    /**
     * Reverses the per-character XOR: each character is combined with seed ^ mask, with the mask
     * taken from a seven-entry cycle by i % 7.
     */
    private static String decode(String string, int seed) {
    char[] chars = string.toCharArray();
    int len = chars.length;
    int i = 0;
    boolean check = true;
    while (true) {
    if (check && len <= i) break;
    int mask = 0;
    switch (i % 7) {
    case 0: mask = 49; break;
    case 1: mask = 80; break;
    case 2: mask = 14; break;
    case 3: mask = 1; break;
    case 4: mask = 99; break;
    case 5: mask = 117; break;
    default: mask = 94; break;
    }
    chars[i] = (char) (chars[i]^(seed^mask));
    i++;
    check = true;
    }
    return new String(chars).intern();
    }
    
    
   
    /**
     * Metoda main
     * @param args args
     */
    public static void main(String args[])
    {
        // Creates the window on the Swing event dispatch thread through InfoFrameStarter instead
        // of on the main thread.
        EventQueue.invokeLater(new InfoFrameStarter());
    }

    /**
     * Konstruktor
     */
    public InfoFrame()
    {
        // All components and layouts are created here, so the frame is complete as soon as the
        // constructor returns.
        initComponents();
    }

    private void initComponents()
    {
        headerPanel = new javax.swing.JPanel();
        topPanel = new javax.swing.JPanel();
        certLabel = new javax.swing.JLabel();
        valueLabel = new javax.swing.JLabel();
        rowPanel = new javax.swing.JPanel();
        captionLabel = new javax.swing.JLabel();
        signatureLabel = new javax.swing.JLabel();
        borderPanel = new javax.swing.JPanel();

        // Closing this window ends the whole JVM, not only the frame.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

        certLabel.setText(strings[3]);

        valueLabel.setText(strings[4]);

        // Top row: certLabel stretches from 174 pixels upward and fills the space left by
        // valueLabel, which stays fixed at 27 pixels; both share one baseline.
        GroupLayout topPanelLayout = new GroupLayout(topPanel);
        topPanel.setLayout(topPanelLayout);
        topPanelLayout.setHorizontalGroup(
            topPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, topPanelLayout.createSequentialGroup()
                .add(certLabel, GroupLayout.DEFAULT_SIZE, 174, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(valueLabel, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE))
        );
        topPanelLayout.setVerticalGroup(
            topPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(topPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                .add(valueLabel, GroupLayout.DEFAULT_SIZE, 22, Short.MAX_VALUE)
                .add(certLabel, GroupLayout.DEFAULT_SIZE, 22, Short.MAX_VALUE))
        );

        captionLabel.setText(strings[0]);

        signatureLabel.setText(strings[1]);

        // Second row: signatureLabel is fixed at 164 and captionLabel at 27, with a gap of at
        // least 16 between them that grows with the panel; both rows are 22 pixels high.
        GroupLayout rowPanelLayout = new GroupLayout(rowPanel);
        rowPanel.setLayout(rowPanelLayout);
        rowPanelLayout.setHorizontalGroup(
            rowPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, rowPanelLayout.createSequentialGroup()
                .add(signatureLabel, GroupLayout.PREFERRED_SIZE, 164, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED, 16, Short.MAX_VALUE)
                .add(captionLabel, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE))
        );
        rowPanelLayout.setVerticalGroup(
            rowPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(rowPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                .add(captionLabel, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                .add(signatureLabel, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
        );

        // headerPanel stacks the top row above the second row at their preferred heights, with a
        // bottom gap of 172 that can grow.
        GroupLayout headerPanelLayout = new GroupLayout(headerPanel);
        headerPanel.setLayout(headerPanelLayout);
        headerPanelLayout.setHorizontalGroup(
            headerPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(topPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(rowPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        headerPanelLayout.setVerticalGroup(
            headerPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(headerPanelLayout.createSequentialGroup()
                .add(topPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(rowPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(172, Short.MAX_VALUE))
        );

        // strings[5] is passed as a key to MessageManager.getMessage for the title, while
        // strings[2] is used directly as the name of an 11-point plain font.
        borderPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, 
        		MessageManager.getMessage(strings[5]), 
        		javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, 
        		javax.swing.border.TitledBorder.DEFAULT_POSITION, 
        		new java.awt.Font(strings[2], java.awt.Font.PLAIN, 11), 
        		new java.awt.Color(0, 0, 0)));

        GroupLayout borderPanelLayout = new GroupLayout(borderPanel);
        borderPanel.setLayout(borderPanelLayout);
        // borderPanel holds no components; its preferred size of 191 by 158 comes only from these
        // gaps.
        borderPanelLayout.setHorizontalGroup(
            borderPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 191, Short.MAX_VALUE)
        );
        borderPanelLayout.setVerticalGroup(
            borderPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 158, Short.MAX_VALUE)
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The false in the inner parallel group keeps it from resizing, so headerPanel and
        // borderPanel are given one common width, with a 178-pixel gap to their right that can
        // grow.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.TRAILING, false)
                    .add(GroupLayout.LEADING, headerPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, borderPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(178, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(headerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(borderPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(91, Short.MAX_VALUE))
        );

        // pack() must run after every layout is set, because it sizes the frame from their
        // preferred sizes.
        pack();
    }

}
