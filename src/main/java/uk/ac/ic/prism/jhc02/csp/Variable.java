package uk.ac.ic.prism.jhc02.csp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A named variable, the path it stands for, and its domain of string values.
 */
public class Variable
{
	private String _name;
	private String _path;
	private List<String> _values;

	public Variable(String name, String path, String[] values)
	{
		_name = name;
		_path = path;
		// Copies the array into its own resizable list, so later changes to the array don't reach
		// the domain.
		_values = new ArrayList<String>(Arrays.asList(values));
	}

	public Variable(String name, String[] values)
	{
		this(name, null, values);
	}

	public Variable(Variable v)
	{
		// The copy gets its own domain list.
		this(v._name, v._path, v._values.toArray(new String[0]));
	}

	public String getName()
	{
		return _name;
	}

	public List<String> getValues()
	{
		return _values;
	}
}
