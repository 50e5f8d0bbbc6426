/*
 * Holds one list of assignments and prints it by joining each assignment's own text in list order.
 */
package uk.ac.ic.prism.jhc02.csp;

import java.util.List;

/**
 * One complete assignment that satisfies every constraint.
 */
public class Solution
{
	private List<AssignedVariable> _assignments;

	public Solution(List<AssignedVariable> assignments)
	{
		// The list is stored as given, not copied, so later changes to it show through
		// getAssignments and toString.
		_assignments = assignments;
	}

	public List<AssignedVariable> getAssignments()
	{
		return _assignments;
	}

	@Override
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		for(AssignedVariable av : _assignments)
		{
			buf.append(av.toString());
		}
		return buf.toString();
	}
}
