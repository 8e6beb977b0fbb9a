/*
 * JUnit tests for the display package: ViewerPanel showing bytes, an error and nothing; the
 * default ConfigImpl viewer's table of text and hex rows; HtmlListCellRenderer's HTML for a list
 * line; and ClassMapper creating viewers by class.
 */
package pl.com.galmelix.digitalsignature.util.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;

import org.junit.Test;

import pl.com.galmelix.crypto.library.gui.StatusListener;

public class ViewersTest {

	@Test
	public void viewerPanelShowsBytesInDefaultViewerErrorsAndClears() throws Exception {
		ViewerPanel view = new ViewerPanel(true, true, null);
		final List<String> errors = new ArrayList<String>();
		// Only the one-argument onError is recorded, and showError must call it exactly once with
		// its message.
		view.setListener(new StatusListener() {
			public void onError(String message) {
				errors.add(message);
			}

			public void onComplete() {
			}

			public void onError() {
			}
		});
		view.display("no name".getBytes(), 0);
		// The viewer is added asynchronously, so the child count is polled before the first child
		// is read.
		for (int i = 0; i < 100 && view.getComponentCount() == 0; i++) {
			Thread.sleep(50);
		}
		assertTrue(view.getComponent(0) instanceof ConfigImpl);
		view.clear();
		assertEquals(0, view.getComponentCount());

		view.showError("cannot show");
		assertEquals(1, errors.size());
		assertEquals("cannot show", errors.get(0));
		assertTrue(((JLabel) view.getComponent(0)).getText().contains("cannot show"));
	}

	@Test
	public void defaultViewerRowsOfTextAndHex() throws Exception {
		// Seventy bytes, 0 to 69, at 32 per row give rows of 32, 32 and 6, so row 2 starts at byte
		// 64.
		byte[] data = new byte[70];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		ConfigImpl viewer = (ConfigImpl) ClassMapper.getInstance().createDefault(true);
		viewer.loadSignature(data, "data.bin");
		JTable table = (JTable) ((javax.swing.JScrollPane) viewer.getComponent(0)).getViewport().getView();
		assertEquals(3, table.getRowCount());
		assertEquals(6, ((byte[]) table.getValueAt(2, 0)).length);
		// prepareRenderer returns the label as it would be drawn; the text column pads the six
		// characters of row 2 to 32.
		JLabel text = (JLabel) table.prepareRenderer(table.getCellRenderer(2, 0), 2, 0);
		assertEquals(32, text.getText().length());
		assertTrue(text.getText().startsWith("@ABCDE "));
		JLabel hex = (JLabel) table.prepareRenderer(table.getCellRenderer(2, 1), 2, 1);
		// The hex column writes each byte as two upper-case digits, separated by single spaces.
		assertEquals("40 41 42 43 44 45", hex.getText());
	}

	@Test
	public void listLineIsDrawnTheSameOnEveryPaint() {
		ListStyles styles = new ListStyles(true);
		HtmlListCellRenderer renderer = new HtmlListCellRenderer(styles);
		JList list = new JList(new Object[] {"a line".getBytes()});
		// Rendering the same bytes twice must give the same HTML, so nothing kept between paints
		// may change the result.
		String first = ((JLabel) renderer.getListCellRendererComponent(list, "a line".getBytes(), 0, false, false)).getText();
		String second = ((JLabel) renderer.getListCellRendererComponent(list, "a line".getBytes(), 0, false, false)).getText();
		assertEquals(first, second);
		assertTrue(first.startsWith("<html>"));
	}

	@Test
	public void classMapperCreatesViewers() {
		ClassMapper mapper = ClassMapper.getInstance();
		BaseSignaturePanel list = mapper.createInstance(ListStyles.class, true);
		assertTrue(list instanceof ListStyles);
		// The boolean given to createInstance comes back from getSigned.
		assertTrue(list.getSigned());
		// A class that ClassMapper does not map gives null rather than an exception.
		assertNull(mapper.createInstance(String.class, false));
		assertTrue(mapper.createDefault(false) instanceof ConfigImpl);
	}
}
