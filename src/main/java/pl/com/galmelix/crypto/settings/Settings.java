/*
 * Finds the settings folder and reads the optional settings.properties in it. Each query is
 * answered with the stored value or a built-in default. getInstance() builds a new object on every
 * call, so nothing is cached and later changes to the file are seen. getSigning() ties the signing
 * provider list to providers.xml in the same folder.
 */
package pl.com.galmelix.crypto.settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Ustawienia programu: folder z pliku settings.properties (właściwość systemowa "galmelix.settings",
 * domyślnie ~/.galmelix). Czego w pliku nie ma, przyjmuje wartość domyślną.
 */
public class Settings {

	private final File folder;
	private final Properties properties = new Properties();

	private Settings(File folder) {
		this.folder = folder;
		File file = new File(folder, "settings.properties");
		// If the path is missing or is a folder, loading is skipped. The properties then stay
		// empty, and every getter falls back to its default.
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				properties.load(in);
			} catch (IOException e) {
				throw new IllegalStateException(file.getPath(), e);
			}
		}
	}

	/** Za każdym razem czyta folder od nowa, więc widzi zmiany zapisane przez inne instancje. */
	public static Settings getInstance() {
		String path = System.getProperty("galmelix.settings");
		// The galmelix.settings system property, when set, takes the place of the folder in the
		// user's home.
		if (path == null) {
			path = new File(System.getProperty("user.home"), ".galmelix").getPath();
		}
		return new Settings(new File(path));
	}

	public List<File> getKeyStoreFiles() {
		return getFiles("keystore.files");
	}

	public List<File> getTrustAnchors() {
		return getFiles("trust.anchors");
	}

	public String getTimeStampUrl() {
		return properties.getProperty("tsa.url", "http://127.0.0.1:8318/tsa");
	}

	public boolean isTrustCheck() {
		// An absent key gives true. A stored value counts as true only when it is "true", ignoring
		// case; anything else reads as false.
		return Boolean.parseBoolean(properties.getProperty("trust.check", "true"));
	}

	public boolean isSingleKey() {
		return Boolean.parseBoolean(properties.getProperty("single.key", "false"));
	}

	/** Dostawcy kluczy do podpisu (lista z providers.xml). */
	public ProviderSettings getSigning() {
		return new ProviderSettings(ProviderSettings.SIGNING, new File(folder, "providers.xml"));
	}

	private List<File> getFiles(String key) {
		List<File> files = new ArrayList<File>();
		// Paths are split on the platform path separator. For example, with ':' the value " a.p12
		// : :b.jks" gives [a.p12, b.jks]: blank entries are dropped and spaces are trimmed.
		for (String path : properties.getProperty(key, "").split(File.pathSeparator)) {
			if (!path.trim().isEmpty()) {
				files.add(new File(path.trim()));
			}
		}
		return files;
	}
}
