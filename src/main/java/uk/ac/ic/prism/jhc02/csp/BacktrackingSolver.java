/*
 * Searches depth first for every assignment that satisfies all constraints of the problem, storing
 * each one found as a Solution. solve copies the initial assignments and starts recursiveSolve.
 * Each call narrows the domains of unassigned variables against their assigned partners, picks a
 * variable through selectUnassignedVariable, and tries each value left in its domain. After every
 * value that passes that variable's constraints, it recurses on a copied list. A complete
 * assignment is checked again against all constraints by validSolution before it is stored.
 * Subclasses change the search order by overriding selectUnassignedVariable or orderDomainValues.
 */
package uk.ac.ic.prism.jhc02.csp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BacktrackingSolver extends CSPSolver
{
	private static final Logger LOG = LoggerFactory.getLogger(BacktrackingSolver.class.getName());

	/**
	 * Counts each call to constraintConsistent, both while trying values and in validSolution;
	 * solve sets it back to zero.
	 */
	protected int consistencyCheckCount = 0;

	public BacktrackingSolver(CSProblem problem)
	{
		super(problem);
	}

    @Override
	public List<Solution> solve()
	{
        // A new list, so the list an earlier call returned keeps its results.
        consistencyCheckCount = 0;
        _solutions = new ArrayList<Solution>();

        LOG.debug("Backtracking solver set up for problem with <{}> variables and <{}> constraints.", _problem.getDefinition().getVariables().size(), _problem.getDefinition().getConstraints().size());
        LOG.debug("Initial assignments for solve: \n" + this.getAssignmentDetails());

        // The entries are rebuilt, so the search never changes the problem's own list. The
        // two-argument constructor resets each restricted domain: the full values for an
        // unassigned variable, only its value for a preset one.
        List<AssignedVariable> vars = new ArrayList<AssignedVariable>(_assignments.size());
        for(AssignedVariable v : _assignments)
        {
            vars.add(new AssignedVariable(new Variable(v.getName(), v.getValues().toArray(new String[0])), v.getValue()));
        }

		recursiveSolve(vars, 1);

		return _solutions;
	}

	/**
	 * Returns the list only when it is complete and valid; every other path, including a branch
	 * that found solutions deeper down, returns null. Solutions reach the caller through
	 * _solutions rather than the return value, so the search goes on after a hit and finds all of
	 * them.
	 */
	protected List<AssignedVariable> recursiveSolve(List<AssignedVariable> assignments, int depth)
	{
        LOG.debug("Depth <"+ depth +">: Variable state entering recursiveSolve:\n" + this.getVariableStateString(assignments) + "\n\n");

		if(this.allAssigned(assignments))
		{
            LOG.debug("We have a sitation where all variables are assigned.");

			if(this.validSolution(assignments))
			{
                LOG.debug("We have a valid solution, adding it to the solution list.");

				// copy the values
				List<AssignedVariable> soln = new ArrayList<AssignedVariable>(assignments.size());
				// Deep copy, so later changes to this list while backtracking cannot alter the
				// stored solution.
				for(AssignedVariable av : assignments)
				{
					soln.add(new AssignedVariable(new Variable(av.getName(), av.getValues().toArray(new String[0])), av.getValue(), av.getRestrictedDomain()));
				}

				_solutions.add(new Solution(soln));
				return assignments;
			}
			else
			{
				// A complete but invalid assignment is a dead end; on null the caller clears the
				// value it tried.
				return null;
			}
		}
		else
		{
			// Narrow the unassigned variables by their partners that already hold a value.
			for(AssignedVariable av : assignments)
			{
				// Narrowing changes only this level's entries, because each deeper level gets
				// copies with their own domain lists. A domain can shrink to empty, which leaves
				// no values to try and ends the branch.
				if(av.getValue() == null)
				{
					this.restrictDomain(av, assignments);
				}
			}

			// allAssigned returned false, so an unassigned entry exists to be chosen.
			AssignedVariable selectedAv = this.selectUnassignedVariable(assignments);
            LOG.debug("Picked unassigned variable <" + selectedAv.getName() + ">");
			// The static type AssignedVariable selects the overload that reads the narrowed
			// restricted domain rather than the full value list.
			String[] values = this.orderDomainValues(selectedAv);

			for(String value : values)
			{
				boolean valuesConsistent = true;
				// A fresh entry for the candidate whose restricted domain is the single value, so
				// the checks below and the copied list see the variable as fixed.
				AssignedVariable assigned = new AssignedVariable(new Variable(selectedAv.getName(), selectedAv.getValues().toArray(new String[0])), value, Arrays.asList(new String[]{value}));

				// Only constraints that involve this variable are checked here; validSolution
				// checks the full set once every variable has a value.
				List<Constraint> consts = _problem.getDefinition().getConstraintsForVariable(selectedAv.getName());

				for(Constraint c : consts)
				{
					String v1Name = c.getVariable1Name();
					String v2Name = c.getVariable2Name();

					AssignedVariable v1 = null;
					AssignedVariable v2 = null;

					// The labelled block finds the partner in the current list and is left as soon
					// as it is found. The candidate takes whichever side of the constraint its
					// name matches, so the constraint is checked in its own variable order.
					setupAssignedVars:
					{
						if(assigned.getName().equals(v1Name))
						{
							v1 = assigned;

							for(AssignedVariable av : assignments)
							{
								if(av.getName().equals(v2Name))
								{
									v2 = av;
									break setupAssignedVars;
								}
							}
						}
						else if(assigned.getName().equals(v2Name))
						{
							v2 = assigned;

							for(AssignedVariable av : assignments)
							{
								if(av.getName().equals(v1Name))
								{
									v1 = av;
									break setupAssignedVars;
								}
							}
						}
					}

                    try
					{
						// Counted before the call, so a check that throws is counted too.
						consistencyCheckCount++;
                        if(c.constraintConsistent(v1, v2))
                        {
                            this.printDomains(v1, v2);
                        }
                        else
                        {
                            // One failing constraint rejects the value; the remaining constraints
                            // are not checked.
                            valuesConsistent = false;
                            break;
                        }
                    }
                    catch(InvalidAssignmentException e)
                    {
                        // A check that throws is only logged; it does not reject the value, which
                        // goes on as if consistent.
                        LOG.error("Invalid assignment when checking constraint satisfaction: " + e.getMessage());
                    }
				}

				if(valuesConsistent)
				{
                    // The candidate replaces the entry of the same name in this level's list, so
                    // the copy below and later passes of the loop see it.
                    for(int i = 0; i < assignments.size(); i++)
                    {
                        if(assignments.get(i).getName().equals(assigned.getName()))
                        {
                            assignments.set(i, assigned);
                            LOG.debug("Added value to assignment list...");
                            break;
                        }
                    }

					// Copy the assignments set and pass it to recursion
					List<AssignedVariable> newAssignments = new ArrayList<AssignedVariable>(assignments.size());
					// Each entry and its restricted domain is copied, so narrowing and assignment
					// in the deeper call leave this level's list as it was.
					for(AssignedVariable oldav : assignments)
					{
						AssignedVariable newav = new AssignedVariable(new Variable(oldav.getName(), oldav.getValues().toArray(new String[0])), oldav.getValue(), oldav.getRestrictedDomain());
						newAssignments.add(newav);
					}
	                List<AssignedVariable> result = this.recursiveSolve(newAssignments, depth + 1);

                    // Non-leaf calls always return null, so the value is cleared after almost
                    // every branch. Only a valid complete list returned by a leaf leaves it set,
                    // until the next candidate replaces the entry.
                    if(result == null)
                    {
                        for(AssignedVariable av : assignments)
                        {
                            if(av.getName().equals(assigned.getName()))
                            {
                                av.setValue(null);
                                break;
                            }
                        }
                    }
				}
			}
		}

        LOG.debug("Depth <"+ depth +">: Variable state exiting recursiveSolve:\n" + this.getVariableStateString(assignments) + "\n\n");

		// Reached after every value of the chosen variable has been tried, whether or not
		// solutions were found below.
		return null;
	}

	/**
	 * Picks the first unassigned entry in list order, or null when all have values.
	 */
	protected AssignedVariable selectUnassignedVariable(List<AssignedVariable> vars)
	{
		for(AssignedVariable v : vars)
		{
			if(v.getValue() == null)
			{
				return v;
			}
		}
		return null;
	}

    protected String getVariableStateString(List<AssignedVariable> assignments)
    {
        StringBuffer buf = new StringBuffer();
        for(AssignedVariable v : assignments)
        {
            buf.append("Variable: " + v.getName() + "\t\tValue: " + v.getValue() + "\n");
        }

        return buf.toString();
    }

	/**
	 * True for an empty list.
	 */
	protected boolean allAssigned(List<AssignedVariable> assignments)
	{
		for(AssignedVariable v : assignments)
		{
			if(v.getValue() == null)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Chosen when the argument's static type is a plain Variable; returns the full value list in
	 * its stored order.
	 */
	protected String[] orderDomainValues(Variable v)
	{
		LOG.debug("Ordering domain values for a standard Variable");
		List<String> valueList = v.getValues();
		String[] values = new String[valueList.size()];
		return valueList.toArray(values);
	}

	/**
	 * The stored order of the restricted domain is the order in which values are tried.
	 */
	protected String[] orderDomainValues(AssignedVariable av)
	{
		LOG.debug("Ordering domain values for an AssignedVariable");
		List<String> valueList = av.getRestrictedDomain();
		String[] values = new String[valueList.size()];
		return valueList.toArray(values);
	}

	/**
	 * Checks every constraint of the definition against the complete list; a null list counts as
	 * invalid.
	 */
	protected boolean validSolution(List<AssignedVariable> pAssignments)
	{
		if(pAssignments == null) return false;

		for(Constraint c : _problem.getDefinition().getConstraints())
		{
			String var1Name = c.getVariable1Name();
			String var2Name = c.getVariable2Name();
			AssignedVariable av1 = null;
			AssignedVariable av2 = null;

			// Scans for both variables of the constraint and checks once, as soon as both are
			// found. If either name is missing from the list, the constraint is never checked and
			// does not fail the solution.
			for(AssignedVariable av : pAssignments)
			{
				if(av.getName().equals(var1Name))
				{
					av1 = av;
				}
				else if(av.getName().equals(var2Name))
				{
					av2 = av;
				}

				if(av1 != null && av2 != null)
				{
					try
					{
						consistencyCheckCount++;
						if(!c.constraintConsistent(av1, av2))
                        {
                            return false;
                        }
						else
                        {
                            break;
                        }
					}
					catch(InvalidAssignmentException e)
					{
						LOG.error("Constraint consistency check couldn't be completed. Assignment invalid: " + e.getMessage());
						// Unlike during the search, a check that throws here rejects the whole
						// solution.
						return false;
					}
				}
			}
		}

		return true;
	}

	public int getConsistencyCheckCount()
	{
		return consistencyCheckCount;
	}

	/**
	 * Intersects the domain of pAv with the values each of its constraints allows, given the
	 * partner's current value; partners without a value do not narrow it. For example, if
	 * getValidValues returns [a, c] for the partner's value, a domain [a, b, c] becomes [a, c],
	 * keeping its own order.
	 */
	private void restrictDomain(AssignedVariable pAv, List<AssignedVariable> pAssignments)
	{
		// Get all constraints  that relate to this variable
		List<Constraint> consts = _problem.getDefinition().getConstraintsForVariable(pAv.getName());

		for(Constraint c : consts)
		{
			String v1Name = c.getVariable1Name();
			String v2Name = c.getVariable2Name();

			String searchVar = null;

			// The partner is whichever side of the constraint pAv is not; if pAv matches neither
			// side, searchVar stays null and no entry matches it.
			if(pAv.getName().equals(v1Name))
			{
				searchVar = v2Name;
			}
			else if(pAv.getName().equals(v2Name))
			{
				searchVar = v1Name;
			}

			for(AssignedVariable av : pAssignments)
			{
				if(av.getName().equals(searchVar) && av.getValue() != null)
				{
					List<String> values = c.getValidValues(searchVar, av.getValue());

					// Intersection.
					pAv.getRestrictedDomain().retainAll(values);
					// Only the first entry with the partner's name narrows the domain.
					break;
				}
			}
		}
	}

	/**
	 * Logs the restricted domain of each given variable at debug level.
	 */
	private void printDomains(AssignedVariable...assignedVars)
	{
        for(AssignedVariable av : assignedVars)
        {
            StringBuffer sb = new StringBuffer("Restricted domain for variable <");
            sb.append(av.getName());
            sb.append(">:\n");

            for(String val :av.getRestrictedDomain())
            {
                sb.append("\tValue: <");
                sb.append(val);
                sb.append(">\n");
            }

            LOG.debug("VARIABLE DOMAIN RESTRICTED: \n" + sb.toString());
        }
	}
}
