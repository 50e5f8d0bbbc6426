/*
 * Checked exception thrown when parsed XML has an unexpected structure, such as its root element.
 */
package uk.ac.ic.prism.jhc02.csp;

public class CSPParseException extends Exception
{
	public CSPParseException(String message)
	{
		super(message);
	}

	public CSPParseException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
