/*
 * Pairs a Variable with a current value, null meaning unassigned, and a restricted domain of the
 * values still open to it. The two-argument constructor derives that domain: a copy of all the
 * variable's values when unassigned, else a fixed-size one-element list holding the value.
 */
package uk.ac.ic.prism.jhc02.csp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AssignedVariable extends Variable
{
	private String  _value = "";
	private List<String> _restrictedDomain = null;

	public AssignedVariable(Variable v, String value)
	{
		super(v);

		_value = value;
		if(value == null)
		{
			_restrictedDomain = new ArrayList<String>(v.getValues());
		}
		else
		{
			_restrictedDomain = Arrays.asList(new String[]{value});
		}

	}

	public AssignedVariable(Variable v, String value, List<String> restrictedDomain)
	{
		super(v);

		_value = value;
		_restrictedDomain = new ArrayList<String>(restrictedDomain);
	}

	public String getValue()
	{
		return _value;
	}

	/**
	 * Leaves the restricted domain unchanged.
	 */
	public void setValue(String v)
	{
		_value = v;
	}

	public List<String> getRestrictedDomain()
	{
		return _restrictedDomain;
	}

	public void setRestrictedDomain(List<String> updatedDomain)
	{
		_restrictedDomain = updatedDomain;
	}

	@Override
	public String toString()
	{
		return "[" + this.getName() + "=" + this.getValue() + "]";
	}
}
