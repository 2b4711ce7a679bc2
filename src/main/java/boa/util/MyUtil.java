package boa.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MyUtil {

	/**
	 * Prints, in order, each line of iterFile that is also a line of matchFile, comparing
	 * lines after trimming. A file that cannot be read is named on standard error.
	 */
	public static void iter_match(String iterFile, String matchFile) {
		List<String> lines = readLines(iterFile);
		List<String> matches = readLines(matchFile);
		// Both files are read before this check, so each unreadable one is named on standard
		// error, and nothing is printed.
		if (lines == null || matches == null) {
			return;
		}
		// Duplicate lines in matchFile collapse into one entry. A line repeated in iterFile is
		// printed each time it appears.
		Set<String> wanted = new HashSet<String>();
		for (String match : matches) {
			wanted.add(match.trim());
		}
		for (String line : lines) {
			if (wanted.contains(line.trim())) {
				// The untrimmed line is printed, so its original spacing is kept.
				System.out.println(line);
			}
		}
	}

	private static List<String> readLines(String file) {
		try {
			return Files.readAllLines(Paths.get(file));
		} catch (IOException e) {
			System.err.println("Cannot read " + file + ": " + e);
			return null;
		}
	}
}
