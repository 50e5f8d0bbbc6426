/*
 * Tests the solvers on small problems built from XML by the CSProblemDefinitionTest helpers. Both
 * solvers must return the same set of distinct solutions. A preset assignment must stay in every
 * solution and rule out the rest. The MRV solver must choose the variable with the fewest
 * remaining values first.
 */
package uk.ac.ic.prism.jhc02.csp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static uk.ac.ic.prism.jhc02.csp.CSProblemDefinitionTest.mapping;
import static uk.ac.ic.prism.jhc02.csp.CSProblemDefinitionTest.problemXml;
import static uk.ac.ic.prism.jhc02.csp.CSProblemDefinitionTest.variable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

public class BacktrackingSolverTest
{
	// A=a1 needs B=b1; C takes part in no constraint.
	private static final String PROBLEM = problemXml(variable("A", "a1", "a2") + variable("B", "b1", "b2") + variable("C", "c1"),
			mapping("A", "a1", "B", "b1"));

	/**
	 * There are 2 × 2 × 1 = 4 combinations; dropping A=a1 with B=b2 leaves these three.
	 */
	private static final Set<String> EXPECTED = new HashSet<String>(Arrays.asList("[A=a1][B=b1][C=c1]", "[A=a2][B=b1][C=c1]", "[A=a2][B=b2][C=c1]"));

	private static Set<String> asStrings(List<Solution> solutions)
	{
		Set<String> strings = new HashSet<String>();
		for(Solution s : solutions)
		{
			strings.add(s.toString());
		}
		// If two solutions printed the same, the set would be smaller than the list, so this check
		// fails on duplicates.
		assertEquals(solutions.size(), strings.size());
		return strings;
	}

	@Test
	public void backtrackingSolverFindsEverySolution() throws Exception
	{
		BacktrackingSolver solver = new BacktrackingSolver(new CSProblem(CSProblemDefinition.fromXML(PROBLEM)));
		List<Solution> first = solver.solve();
		assertEquals(EXPECTED, asStrings(first));
		// A second solve on the same solver must give the same set as the first.
		assertEquals(EXPECTED, asStrings(solver.solve()));
		assertEquals(3, first.size());
	}

	@Test
	public void mrvSolverFindsTheSameSolutions() throws Exception
	{
		assertEquals(EXPECTED, asStrings(new BacktrackingMRVSolver(new CSProblem(CSProblemDefinition.fromXML(PROBLEM))).solve()));
	}

	@Test
	public void presetValueStaysInEverySolution() throws Exception
	{
		CSProblemDefinition def = CSProblemDefinition.fromXML(PROBLEM);
		List<AssignedVariable> preset = new ArrayList<AssignedVariable>();
		// With B fixed to b1, A may be a1 or a2 and C only c1, which gives two solutions.
		preset.add(new AssignedVariable(def.getVariable("B"), "b1"));
		List<Solution> solutions = new BacktrackingSolver(new CSProblem(def, preset)).solve();
		assertEquals(2, solutions.size());
		for(Solution s : solutions)
		{
			// The test expects the preset assignment to come first in each solution's assignment
			// list.
			assertEquals("[B=b1]", s.getAssignments().get(0).toString());
		}

		preset = new ArrayList<AssignedVariable>();
		// b9 is outside B's domain, and the test expects an empty result rather than an exception.
		preset.add(new AssignedVariable(def.getVariable("B"), "b9"));
		assertEquals(0, new BacktrackingSolver(new CSProblem(def, preset)).solve().size());
	}

	@Test
	public void mrvPicksTheVariableWithFewestValuesLeft() throws Exception
	{
		// Once A=a1 is placed, C has one value left and B two, so C comes before B.
		CSProblemDefinition def = CSProblemDefinition.fromXML(problemXml(variable("A", "a1") + variable("B", "b1", "b2") + variable("C", "c1", "c2", "c3"),
				mapping("A", "a1", "C", "c1")));
		final List<String> picked = new ArrayList<String>();
		// The anonymous subclass still selects through the MRV rule but records each variable's
		// name in the order chosen.
		BacktrackingMRVSolver solver = new BacktrackingMRVSolver(new CSProblem(def))
		{
			@Override
			protected AssignedVariable selectUnassignedVariable(List<AssignedVariable> vars)
			{
				AssignedVariable v = super.selectUnassignedVariable(vars);
				picked.add(v.getName());
				return v;
			}
		};
		assertEquals(2, solver.solve().size());
		// A comes first because its domain holds only a1, while B has two values and C three.
		assertEquals(Arrays.asList("A", "C", "B"), picked);
	}
}
