import java.io.File;

import uk.ac.ic.prism.jhc02.csp.BacktrackingMRVSolver;
import uk.ac.ic.prism.jhc02.csp.BacktrackingSolver;
import uk.ac.ic.prism.jhc02.csp.CSProblem;
import uk.ac.ic.prism.jhc02.csp.CSProblemDefinition;
import uk.ac.ic.prism.jhc02.csp.Solution;

/**
 * Loads the problem file named by the first argument, solves it with the solver the file names and
 * prints each solution, then the number of consistency checks.
 */
public class SolveProblem
{
	public static void main(String[] args) throws Exception
	{
		// With no argument this throws before any file is read.
		CSProblemDefinition definition = CSProblemDefinition.fromXML(new File(args[0]));
		CSProblem problem = new CSProblem(definition);
		// Any solver name other than BacktrackingMRVSolver, after trimming surrounding whitespace,
		// gets the plain backtracking solver.
		BacktrackingSolver solver = definition.getSolverName().trim().equals("BacktrackingMRVSolver") ? new BacktrackingMRVSolver(problem) : new BacktrackingSolver(problem);

		for(Solution s : solver.solve())
		{
			System.out.println(s);
		}
		System.out.println("Consistency checks: " + solver.getConsistencyCheckCount());
	}
}
