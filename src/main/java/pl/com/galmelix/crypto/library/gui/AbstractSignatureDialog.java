/*
 * Base of the signature dialog. It holds the operation state that SignatureController writes, both
 * from its worker thread and from event-queue tasks: chosen files, key or certificate bytes, the
 * current signature, error text and batch counters. It also declares the abstract view methods the
 * controller calls back. The constructor creates the controller at once, so any concrete subclass
 * must be SignatureDialog. Resize events reach enforceMinSize through DialogResizeListener and
 * handleResize. The package-private fields are read and written directly by the controller and row
 * tasks, not through accessors.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ComponentEvent;
import java.io.File;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import pl.com.galmelix.crypto.library.gui.action.ActionCodes;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;

/**
 * Okno podpisu, weryfikacji i znakowania czasem: stan operacji, który czytają kontroler i zadania
 * wierszy, oraz metody, które okno udostępnia kontrolerowi.
 */
public abstract class AbstractSignatureDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	/** Kontroler okna */
	SignatureController controller;
	/** Czy operacja wymaga certyfikatu (podpis) */
	boolean certificateRequired = true;
	/** Wybrany klucz z certyfikatem */
	KeyCertInfo certificate;
	/** Certyfikat wczytany z pliku (DER albo PEM) */
	byte[] certificateData;
	/** Wybrany dokument albo podpis */
	File browseSource;
	/** Dane podpisu zewnętrznego */
	File browseTarget;
	/** Wynik ostatniej operacji */
	ActionCodes actionCodes;
	/** Podpis bieżącej operacji */
	SignatureWrapper signature;
	/** Nazwa pliku danych podpisu */
	String originalFileName;
	/** Dodatkowa informacja o wyniku */
	String extraInfo;
	/** Dokumenty wsadu, których nie podpisano z powodu błędu */
	int failedCount;
	/** Dokumenty wsadu pominięte (nie ma ich już) */
	int skippedCount;
	/** Wiersze kroków */
	final SignatureElementsPanel elementsPanel = new SignatureElementsPanel();
	/** Odbiorca wyniku kroków */
	StatusListener listener;
	/** Błąd kroku albo null */
	String errorText;
	/** Szczegóły błędu (dokument) */
	String errorDetails;

	/** Panel bieżącego kroku */
	private final JPanel resultPanel = new JPanel();

	/**
	 * Closing the window by its title-bar button does nothing by itself. The controller is created
	 * last and gets this cast to SignatureDialog, so constructing any other subclass throws
	 * ClassCastException.
	 */
	protected AbstractSignatureDialog()
	{
		resultPanel.setOpaque(false);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addComponentListener(new DialogResizeListener(this));
		controller = new SignatureController((SignatureDialog) this);
	}

	/**
	 * Static accessor that lets SignatureController place the private result panel into the
	 * content pane it builds in select.
	 */
	static JPanel getResultPanel(AbstractSignatureDialog dialog)
	{
		return dialog.resultPanel;
	}

	/**
	 * Entry point for DialogResizeListener; it passes every resize event on to the subclass's
	 * enforceMinSize.
	 */
	static void handleResize(AbstractSignatureDialog dialog, ComponentEvent e)
	{
		dialog.enforceMinSize(e);
	}

	static int getResetFlag()
	{
		return 1;
	}

	static int getStateFlag()
	{
		return 1;
	}

	static int getSelectionFlag()
	{
		return 0;
	}

	/**
	 * @param index indeks wiersza
	 * @return krok wiersza albo -1, gdy takiego wiersza nie ma
	 */
	int getOperation(int index)
	{
		// Bounds check against the current number of rows, where a valid index maps to itself:
		// with 10 rows, index 9 gives 9, while 10 or -1 gives -1.
		if (index < 0 || index >= elementsPanel.getElements().length)
			return -1;
		return index;
	}

	/**
	 * Receives every componentResized event of the dialog via handleResize.
	 */
	abstract void enforceMinSize(ComponentEvent e);

	public abstract void setConfirmEnabled(boolean val);

	public abstract void setSignEnabled(boolean val);

	public abstract void setOkEnabled(boolean val);

	public abstract void setCancelEnabled(boolean val);

	public abstract void setDetailsText(String message);

	/**
	 * alignment takes SwingConstants values; the controller shows error text with
	 * SwingConstants.CENTER.
	 */
	public abstract void setMessage(String message, int alignment);

	public abstract void setSaveText(String text);

	public abstract void setConfirmText(String text);

	/**
	 * Read on the event thread when an operation starts; the worker uses the captured value, not
	 * later changes.
	 */
	public abstract boolean isTimeStampSelected();

	public abstract boolean isSaveAllowed();

	/**
	 * Receives the pane that SignatureController.select builds: the data view in the centre, the
	 * step rows east and the result panel south.
	 */
	public abstract void setContentPanel(JPanel pane);

	public abstract void refreshContent();

	public abstract void updateButtons();

	public abstract void showDetailsTab();

	public abstract void showInputTab();

	public abstract void showProgressTab();

	public abstract void onPathSelected(TreePath tp, Object o);

	public abstract void onNodesSelected(TreeNode[] nodesToSelect);

	public abstract void onDisposed();

	/** @return 1 podpis, 0 weryfikacja, 2 znakowanie czasem */
	public abstract int getSelectedMode();

	/**
	 * Takes the same codes that getSelectedMode returns; SignRadioListener sets 1.
	 */
	public abstract void setSelectedMode(int mode);

	public abstract void setSignRadioEnabled(boolean val);

	/**
	 * Called by the controller at the start of every operation, before the step rows are reset.
	 */
	public abstract void reset();

	public abstract void onMessage(String message);

	public abstract void onProgressStart();

	public abstract void onProgressEnd();

	public abstract void onProgressCancel();

	/**
	 * Called with all-false flags and an empty error when a signature is chosen, and again with
	 * the outcome. stopped is true after a user stop; the controller always passes canceled as
	 * false.
	 */
	public abstract void startVerification(boolean ok, boolean timePresent, String error, boolean canceled, boolean stopped,
			String signatureFile);

	/**
	 * signatureFile is the path of the written .p7s file, or null for a batch, for a new
	 * selection, or on failure.
	 */
	public abstract void startSigning(boolean ok, boolean timePresent, String error, String signatureFile);

	public abstract void startTimeStamping(boolean ok, String error, String timeStampFile);

	public abstract void onIndexSelected(int index);

	/**
	 * The controller passes ActionCodes.TIMESTAMP when the first signature carries a time stamp,
	 * and ActionCodes.FINISH otherwise.
	 */
	public abstract void showSelectionInfo(int index);

	/**
	 * Receives null after a batch in which any document failed or was skipped.
	 */
	public abstract void setSignature(SignatureWrapper signature);

	public abstract void onEnabledChanged(boolean val);

	public abstract void onFileInfo(String fileInfo, List<String> memoryInfo, String summaryInfo);

	public abstract void onFileInfoAdded(String newMessage, List<String> memoryInfo, String fileInfo);

	public abstract void onVisibilityChanged(boolean visible);
}
