package uk.ac.ic.prism.jhc02.csp;

/**
 * Thrown when a constraint is checked against a missing assignment, or a value outside its
 * variable's domain.
 */
public class InvalidAssignmentException extends Exception
{
	/**
	 * Only a message is kept; no cause is chained.
	 */
	public InvalidAssignmentException(String message)
	{
		super(message);
	}
}
