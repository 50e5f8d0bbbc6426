/*
 * Checked exception thrown when problem input or its schema cannot be read or parsed.
 */
package uk.ac.ic.prism.jhc02.csp;

public class CSPInitException extends Exception
{
	public CSPInitException(String message)
	{
		super(message);
	}

	public CSPInitException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
