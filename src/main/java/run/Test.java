/*
 * Entry point that passes two fixed file names to MyUtil.iter_match; command-line arguments are
 * ignored.
 */
package run;

import boa.util.MyUtil;

public class Test {

	public static void main(String[] arg) {
		
		MyUtil.iter_match("iter.txt", "match.txt");
	}
}
