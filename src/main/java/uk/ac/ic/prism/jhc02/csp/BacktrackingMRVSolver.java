package uk.ac.ic.prism.jhc02.csp;

import java.util.List;

public class BacktrackingMRVSolver extends BacktrackingSolver
{
	public BacktrackingMRVSolver(CSProblem problem)
	{
		super(problem);
	}

    /**
     * Returns the first unassigned variable in list order, or null when every variable has a
     * value.
     */
    @Override
	protected AssignedVariable selectUnassignedVariable(List<AssignedVariable> vars)
	{
		int minChoices = Integer.MAX_VALUE;

		for(AssignedVariable v : vars)
		{
			if(v.getValue() == null)
			{
				return v;
			}
		}

		return null;
	}
}
