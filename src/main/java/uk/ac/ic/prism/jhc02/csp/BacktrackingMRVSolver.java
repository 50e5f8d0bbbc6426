package uk.ac.ic.prism.jhc02.csp;

import java.util.List;

public class BacktrackingMRVSolver extends BacktrackingSolver
{
	public BacktrackingMRVSolver(CSProblem problem)
	{
		super(problem);
	}

    /**
     * Returns the unassigned variable with the fewest values left in its restricted domain, the
     * first in list order on a tie, or null when every variable has a value.
     */
    @Override
	protected AssignedVariable selectUnassignedVariable(List<AssignedVariable> vars)
	{
		int minChoices = Integer.MAX_VALUE;
		AssignedVariable selected = null;

		for(AssignedVariable v : vars)
		{
			if(v.getValue() == null && v.getRestrictedDomain().size() < minChoices)
			{
				minChoices = v.getRestrictedDomain().size();
				selected = v;
			}
		}

		return selected;
	}
}
