/*
 * Joins a problem definition with starting assignments and makes sure every variable of the
 * definition appears, unassigned where no value was given. Solvers read both through the getters.
 */
package uk.ac.ic.prism.jhc02.csp;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CSProblem
{
	private static final Logger LOG = LoggerFactory.getLogger(CSProblem.class.getName());

	private CSProblemDefinition _definition;
	private List<AssignedVariable> _initialAssignments;

	public CSProblem(CSProblemDefinition definition, List<AssignedVariable> initialAssignments)
	{
		_definition = definition;

        // Any variable of the definition missing from the initial assignments is added unassigned.
        List<String> initialNames = new ArrayList<String>();
        for(AssignedVariable av : initialAssignments)
        {
            initialNames.add(av.getName());
        }

        for(Variable v : definition.getVariables())
        {
            if(!initialNames.contains(v.getName()))
            {
                // The entry is added to the caller's own list, so the caller sees it. Names in
                // that list that are not in the definition are kept as they are.
                initialAssignments.add(new AssignedVariable(v, null));
            }
        }

		_initialAssignments = initialAssignments;
	}

	public CSProblem(CSProblemDefinition definition)
	{
		List<Variable> vars = definition.getVariables();
		List<AssignedVariable> assignedVars = new ArrayList<AssignedVariable>(vars.size());

		for(Variable v : vars)
		{
			// The order follows getVariables, which is the definition's map order rather than the
			// order in the file.
			assignedVars.add(new AssignedVariable(v, null));
		}

		_definition = definition;
		_initialAssignments = assignedVars;
	}

	public CSProblemDefinition getDefinition()
	{
		return _definition;
	}

	public List<AssignedVariable> getInitialAssignments()
	{
		return _initialAssignments;
	}
}
