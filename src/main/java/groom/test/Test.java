/*
 * Contract for runnable tests: title, description, and go() reporting success.
 */
package groom.test;

public interface Test {
	public String getDescription();
	public String getTitle();
	public boolean go();
}
