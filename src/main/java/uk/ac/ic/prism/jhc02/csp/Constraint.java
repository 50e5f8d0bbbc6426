package uk.ac.ic.prism.jhc02.csp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The mappings of one ordered pair of variables: when variable 1 has a value that is a key of the
 * mappings, variable 2 must take one of that key's values. A value that is no key restricts
 * nothing.
 */
public class Constraint
{
	private Variable _variable1;
	private Variable _variable2;
	private Map<String, List<String>> _valueMappings;

	public Constraint(Variable v1, Variable v2, Map<String, List<String>> valueMappings)
	{
		_variable1 = v1;
		_variable2 = v2;
		_valueMappings = valueMappings;
	}

	public String getVariable1Name()
	{
		return _variable1.getName();
	}

	public String getVariable2Name()
	{
		return _variable2.getName();
	}

	/**
	 * av1 stands for variable 1 and av2 for variable 2. True while either has no value.
	 */
	public boolean constraintConsistent(AssignedVariable av1, AssignedVariable av2) throws InvalidAssignmentException
	{
		checkAssignment(av1, _variable1);
		checkAssignment(av2, _variable2);

		if(av1.getValue() == null || av2.getValue() == null)
		{
			return true;
		}

		// A variable 1 value with no entry restricts nothing, so any variable 2 value agrees with
		// it.
		List<String> targets = _valueMappings.get(av1.getValue());
		return targets == null || targets.contains(av2.getValue());
	}

	private void checkAssignment(AssignedVariable av, Variable v) throws InvalidAssignmentException
	{
		if(av == null)
		{
			throw new InvalidAssignmentException("No assignment given for variable <" + v.getName() + ">.");
		}

		// A null value means unassigned and passes; only a set value is checked against the
		// domain.
		if(av.getValue() != null && !v.getValues().contains(av.getValue()))
		{
			throw new InvalidAssignmentException("Value <" + av.getValue() + "> is not in the domain of variable <" + v.getName() + ">.");
		}
	}

	/**
	 * Returns the values of the other variable that agree with varName taking value.
	 */
	public List<String> getValidValues(String varName, String value)
	{
		// From variable 1's side the mapping answers directly; an unmapped value allows variable
		// 2's whole domain.
		if(varName.equals(_variable1.getName()))
		{
			List<String> targets = _valueMappings.get(value);
			return targets == null ? _variable2.getValues() : targets;
		}

		// Any other name is treated as variable 2. Each variable 1 value whose targets include
		// value, or that has no targets, is kept: with a1 to {b1, b2} and a2 to {b3}, b3 gives
		// [a2, a3].
		List<String> valid = new ArrayList<String>();
		for(String v1Value : _variable1.getValues())
		{
			List<String> targets = _valueMappings.get(v1Value);
			if(targets == null || targets.contains(value))
			{
				valid.add(v1Value);
			}
		}
		return valid;
	}
}
