/*
 * Instantiates each listed test class by name through reflection, prefixes its printed lines with
 * its 1-based position, and prints go()'s result as +OK or -FAILED.
 */
package groom.test;

import java.io.IOException;

public class Tests {

	public static void main(String[] args) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
		
		System.out.println("Groom Unit Testing Program");
		
		String[] aTests = {"groom.test.SequentialRun", "groom.test.ParSeqRun", "groom.test.ParallelRun"};
		PrettyStream aOutStream = new PrettyStream();
		// Installed before any test runs, so the tests' own println(String) output carries the
		// prefix too.
		System.setOut(aOutStream);
		
		for (int i=0; i < aTests.length; i++) {
			Test aTest = (Test) Class.forName(aTests[i]).newInstance();
						
			int aIdx = i+1;
			aOutStream.setPrepend(aIdx);
			
			System.out.println("Running: " + aTest.getTitle());
			System.out.println(aTest.getDescription());
			
			boolean aResult = aTest.go();
			
			if (aResult) {
				System.out.println("+OK");
			} else {
				System.out.println("-FAILED");
			}
		}

	}

}
