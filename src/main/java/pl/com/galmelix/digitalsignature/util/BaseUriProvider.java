/*
 * Gives the working folder of the process as an absolute file URI. File.toURI ends it with a slash
 * because the folder exists, so relative names resolve inside it.
 */
package pl.com.galmelix.digitalsignature.util;

import java.io.File;
import java.net.URI;

/**
 * The base against which the relative addresses a document names (e.g. its stylesheet) are read.
 */
public class BaseUriProvider {

	private BaseUriProvider() {
	}

	/** @return the working folder, ending with a separator */
	public static URI baseUri() {
		return new File("").getAbsoluteFile().toURI();
	}
}
