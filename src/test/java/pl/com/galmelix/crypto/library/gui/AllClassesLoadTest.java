/*
 * Loads and initialises every compiled class under pl in the class root that holds InfoFrame, so
 * any class whose static set-up throws makes the test fail.
 */
package pl.com.galmelix.crypto.library.gui;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;

public class AllClassesLoadTest {

	/** Every class initialises: its hidden-string table decodes without throwing. */
	@Test
	public void everyClassLoads() throws Exception {
		Path root = new File(InfoFrame.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toPath();
		List<Path> classes;
		try (Stream<Path> files = Files.walk(root.resolve("pl"))) {
			classes = files.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
		}
		for (Path p : classes) {
			// A path such as pl/com/A$B.class becomes pl.com.A$B once the six characters of
			// ".class" are dropped; passing true runs the static initialisers.
			String name = root.relativize(p).toString().replace(File.separatorChar, '.');
			Class.forName(name.substring(0, name.length() - 6), true, getClass().getClassLoader());
		}
	}
}
