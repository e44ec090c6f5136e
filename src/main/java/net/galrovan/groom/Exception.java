/*
 * Checked exception whose text is the class name followed by the reason given at construction.
 */
package net.galrovan.groom;

public class Exception
	extends java.lang.Exception
{
	private static final long serialVersionUID = 1260060020720296951L;

	private String _reason;

	public Exception(
		String iReason)
	{
		_reason = iReason;
	}
	
	@Override
	public String toString()
	{
		return getClass().getName()+": "+_reason;
	}
}
