/*
 * JUnit tests for FileLocation's factories from a path, a file and a file URI, its file and folder
 * kinds, cloning with the mark kept, and the rejection of an empty path.
 */
package pl.com.galmelix.digitalsignature.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class FileLocationTest {

	@Test
	public void pathGivesItsFile() {
		assertEquals(new File("/a/b/c.xml"), FileLocation.fromPath("/a/b/c.xml").toFile());
	}

	@Test
	public void fileAndFolderGetTheirKinds() throws Exception {
		File dir = Files.createTempDirectory("loc").toFile();
		File file = new File(dir, "doc.xml");
		assertTrue(file.createNewFile());
		assertTrue(FileLocation.fromFile(file).isFile());
		assertTrue(FileLocation.fromFile(dir).isDirectory());
		// The folder comes back as its absolute file.
		assertEquals(dir.getAbsoluteFile(), FileLocation.fromFile(dir).toFile());
	}

	@Test
	public void fileUriGivesItsLocation() {
		FileLocation location = FileLocation.fromUri(new File("/tmp/x/doc.xml.p7s").toURI());
		// A file URI gives a location marked relative, whose full path has no leading slash.
		assertTrue(location.isRelative());
		assertEquals("tmp/x/doc.xml.p7s", location.getFullPath());
	}

	@Test
	public void copyKeepsALocationWithoutFolderAndItsMark() {
		// A bare name has no folder part; the clone must still equal the original and keep its
		// mark.
		FileLocation location = FileLocation.fromPath("doc.xml");
		location.setMarked(true);
		FileLocation copy = (FileLocation) location.clone();
		assertEquals(location, copy);
		assertTrue(copy.isMarked());
	}

	@Test(expected = IllegalArgumentException.class)
	public void emptyPathIsRefused() {
		FileLocation.fromPath("");
	}
}
