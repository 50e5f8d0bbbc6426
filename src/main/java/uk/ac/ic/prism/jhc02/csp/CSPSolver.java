/*
 * Base for solvers: holds the problem, its initial assignment list, and the solutions list that
 * solve fills and returns.
 */
package uk.ac.ic.prism.jhc02.csp;

import java.util.ArrayList;
import java.util.List;

public abstract class CSPSolver
{
	protected List<AssignedVariable> _assignments;
	protected List<Solution> _solutions = new ArrayList<Solution>();
    protected CSProblem _problem = null;

	public CSPSolver(CSProblem problem)
	{
        _problem = problem;
		// This is the problem's own list, not a copy, so changes made through it are seen by the
		// problem.
		_assignments = problem.getInitialAssignments();
	}

	public abstract List<Solution> solve();

    protected String getAssignmentDetails()
    {
        StringBuffer buf = new StringBuffer();
        for(AssignedVariable v : _assignments)
        {
            buf.append("Variable: " + v.getName() + "\t\tValue: " + v.getValue() + "\n");
        }

        return buf.toString();
    }
}
