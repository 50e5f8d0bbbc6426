/*
 * Parses a constraint problem written as XML and validated against an XSD schema. It yields a
 * solver name, a map of variables by name, and a map of pairwise constraints keyed by their two
 * variable names. The File and InputStream entry points read the text into a string and pass it to
 * the String form. That form loads the schema, builds and validates the document, then fills the
 * variables before the constraints, because building constraints looks variables up by name. A
 * second map lists the constraints for each variable, for solvers that need only those touching
 * one variable.
 */
package uk.ac.ic.prism.jhc02.csp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.stream.StreamSource;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.Namespace;
import org.jdom2.filter.ElementFilter;
import org.jdom2.input.SAXBuilder;
import org.jdom2.input.sax.XMLReaderJDOMFactory;
import org.jdom2.input.sax.XMLReaderXSDFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CSProblemDefinition
{
	private static final Logger LOG = LoggerFactory.getLogger(CSProblemDefinition.class.getName());

	/**
	 * Every element below the root is looked up in this namespace; elements in another namespace
	 * are not found.
	 */
	private static final Namespace PRISM_CONSTRAINTS_NS = Namespace.getNamespace("http://libhpc.doc.ic.ac.uk/prism/constraints");

	private String _solver;
	/**
	 * Keyed by name, so a repeated name keeps the last variable read.
	 */
	private Map<String, Variable> _variables;
	/**
	 * Keyed as first name, "::", second name, so there is one constraint per ordered pair; A to B
	 * and B to A are separate entries.
	 */
	private Map<String, Constraint> _constraints;

	/**
	 * Each constraint is listed under both its variables, or twice under a variable that is on
	 * both sides.
	 */
	private Map<String, List<Constraint>> _constraintsByVariable = new HashMap<String, List<Constraint>>();

	/**
	 * Instances are made only by fromXML.
	 */
	private CSProblemDefinition(String solverName)
	{
		_solver = solverName;
	}

	public String getSolverName()
	{
		return _solver;
	}

	/**
	 * Builds a fresh list on each call, in hash map order rather than XML order.
	 */
	public List<Variable> getVariables()
	{
		return new ArrayList<Variable>(_variables.values());
	}

	public Variable getVariable(String pName)
	{
		return _variables.get(pName);
	}

	private void setVariables(List<Variable> pVars)
	{
		Map<String, Variable> varMap = new HashMap<String, Variable>();

		for(Variable v : pVars)
		{
			varMap.put(v.getName(), v);
		}

		this.setVariables(varMap);
	}

	private void setVariables(Map<String, Variable> pVarMap)
	{
		_variables = pVarMap;
	}

	public List<Constraint> getConstraints()
	{
		return new ArrayList<Constraint>(_constraints.values());
	}

	private void setConstraints(List<Constraint> pConstraints)
	{
		Map<String, Constraint> constMap = new HashMap<String, Constraint>();

		for(Constraint c : pConstraints)
		{
			String var1Name = c.getVariable1Name();
			String var2Name = c.getVariable2Name();

			// A later constraint for the same ordered pair replaces the earlier one here, while
			// the per-variable lists below keep both.
			constMap.put(var1Name + "::" + var2Name, c);

			if(!_constraintsByVariable.containsKey(var1Name))
			{
				_constraintsByVariable.put(var1Name, new ArrayList<Constraint>());
			}

			if(!_constraintsByVariable.containsKey(var2Name))
			{
				_constraintsByVariable.put(var2Name, new ArrayList<Constraint>());
			}

			_constraintsByVariable.get(var1Name).add(c);
			_constraintsByVariable.get(var2Name).add(c);
		}

		this.setConstraints(constMap);
	}

	private void setConstraints(Map<String, Constraint> pConstraintMap)
	{
		_constraints = pConstraintMap;
	}

	/**
	 * Fails with CSPInitException if the file is missing or cannot be read. Files.readAllLines
	 * decodes as UTF-8, and the lines are rejoined with '\n', so the original line endings are not
	 * kept.
	 */
	public static CSProblemDefinition fromXML(File xmlFile) throws CSPInitException, CSPParseException
	{
		Path xmlPath = xmlFile.toPath();

		if(!Files.exists(xmlPath))
		{
			throw new CSPInitException("The specified file <" + xmlPath.toString() + "> does not exist.");
		}

		List<String> xmlLines;
		try
		{
			xmlLines = Files.readAllLines(xmlPath);
		}
		catch (IOException e)
		{
			LOG.error("Error reading data from XML file: " + e.getMessage());
			throw new CSPInitException("Error reading data from XML file.", e);
		}

		StringBuffer xmlBuffer = new StringBuffer();
		for(String line : xmlLines)
		{
			xmlBuffer.append(line).append('\n');
		}

		String xmlStr = xmlBuffer.toString();
		return CSProblemDefinition.fromXML(xmlStr);
	}

	/**
	 * Decodes with the platform default charset and reads to the end of the stream; the stream is
	 * not closed here.
	 */
	public static CSProblemDefinition fromXML(InputStream xmlStream) throws CSPInitException, CSPParseException
	{
		StringBuffer xmlBuf = new StringBuffer();
		BufferedReader reader = new BufferedReader(new InputStreamReader(xmlStream));
		String line = null;

		try
		{
			while((line = reader.readLine()) != null)
			{
				xmlBuf.append(line).append('\n');
			}

		}
		catch (IOException e)
		{
			LOG.error("Error reading XML data from resource file: " + e.getMessage());
			throw new CSPInitException("Error reading XML data from resource file.", e);
		}

		String xmlStr = xmlBuf.toString();


		return CSProblemDefinition.fromXML(xmlStr);
	}

	/**
	 * Looks for the schema at a path relative to the working directory first, then on the
	 * classpath, and fails with CSPInitException if neither yields it.
	 */
	public static CSProblemDefinition fromXML(String xmlData) throws CSPInitException, CSPParseException
	{
		File schemaFile = new File("src/main/resources/xml/PRISMConstraints.xsd");
		InputStream is = null;

		if(!schemaFile.exists())
		{
			is = CSProblemDefinition.class.getClassLoader().getResourceAsStream("xml/PRISMConstraints.xsd");
			if(is == null)
			{
				throw new CSPInitException("Unable to get access to schema file...");
			}
		}
		else
		{

			try
			{
				is = new FileInputStream(schemaFile);
			}
			catch(FileNotFoundException e)
			{
				throw new CSPInitException("Unable to get access to schema file...");
			}
		}

		XMLReaderJDOMFactory jdomFactory = null;

		// The try-with-resources closes the schema stream once the validating factory is built.
		try(InputStream schemaStream = is)
		{
			jdomFactory = new XMLReaderXSDFactory(new StreamSource(schemaStream));
		}
		catch(JDOMException e)
		{
			LOG.error("The provided XML was invalid and could not be parsed: " + e.getMessage());
			LOG.error("Check that the provided XML conforms to the PRISMConstraints schema.");
			throw new CSPInitException("Error parsing XML.", e);
		}
		catch(IOException e)
		{
			throw new CSPInitException("Unable to get access to schema file...", e);
		}

		Document doc = null;
		try
		{
			// The builder validates against the schema while parsing, so input that does not
			// conform fails with CSPInitException, not CSPParseException.
			SAXBuilder parser = new SAXBuilder(jdomFactory);
			// Do not resolve external entities from the supplied XML.
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			doc = parser.build(new StringReader(xmlData));
		}
		catch (JDOMException e)
		{
			LOG.error("The provided XML was invalid and could not be parsed: " + e.getMessage());
			LOG.error("Check that the provided XML conforms to the PRISMConstraints schema.");
			throw new CSPInitException("Error parsing XML.", e);
		}
		catch (IOException e)
		{
			LOG.error("Error reading XML file: " + e.getMessage());
			throw new CSPInitException("Error reading XML file.", e);
		}

		Element root = doc.getRootElement();

		// Matched by local name only; the namespace of the root is not checked.
		if(!root.getName().equals("PrismConstraints"))
		{

			throw new CSPParseException("ERROR: Unexpected root element found.");
		}

		// The solver text is kept as given, with no check against known solvers.
		Element solverEl = root.getChild("solver", PRISM_CONSTRAINTS_NS);
		String solverName = solverEl.getText();

		LOG.debug("Processing XML for solver <{}>", solverName);

		CSProblemDefinition prob = new CSProblemDefinition(solverName);

		// Variables must be set before constraints are read, since getConstraintsFromXML checks
		// and fetches them from _variables.
		List<Variable> variables = prob.getVariablesFromXML(root);
		prob.setVariables(variables);

		List<Constraint> constraints = prob.getConstraintsFromXML(root);
		prob.setConstraints(constraints);

		return prob;
	}

	private List<Variable> getVariablesFromXML(Element pRoot)
	{
		List<Variable> vars = new ArrayList<Variable>();

		// Expects a variables element; only the first one is read.
		Element variablesEl = pRoot.getContent(new ElementFilter("variables", PRISM_CONSTRAINTS_NS)).get(0);
		List<Element> variables = variablesEl.getContent(new ElementFilter("variable", PRISM_CONSTRAINTS_NS));

		LOG.debug("We have <{}> variables...", variables.size());

		for(Element v : variables)
		{
			String name = v.getAttribute("name").getValue();
			String path = v.getAttribute("path").getValue();

			LOG.debug("Processing variable <{}> with path <{}>", name, path);

			Element domain = v.getContent(new ElementFilter("domain", PRISM_CONSTRAINTS_NS)).get(0);
			List<Element> domainValues = domain.getContent(new ElementFilter("value", PRISM_CONSTRAINTS_NS));

			LOG.debug("We have <{}> domain values...", domainValues.size());

			String[] values = new String[domainValues.size()];
			for(int i = 0; i < domainValues.size(); i++)
			{
				// getValue gives the element's text content, so each value element yields one
				// string, in document order.
				values[i] = domainValues.get(i).getValue();
			}

			Variable var = new Variable(name, path, values);
			vars.add(var);
		}

		return vars;
	}

	/**
	 * Groups mapping elements by ordered variable pair and builds one Constraint per pair, mapping
	 * each source value to its list of target values.
	 */
	private List<Constraint> getConstraintsFromXML(Element pRoot)
	{
		List<Constraint> cList = new ArrayList<Constraint>();
		Element constraintsEl = pRoot.getContent(new ElementFilter("constraints", PRISM_CONSTRAINTS_NS)).get(0);
		List<Element> mappings = constraintsEl.getContent(new ElementFilter("mapping", PRISM_CONSTRAINTS_NS));

		LOG.debug("We have <{}> constraint mappings...", mappings.size());

		Map<String, List<Element>> mappingList = new HashMap<String, List<Element>>();

		for(Element mapping : mappings)
		{
			String var1Name = mapping.getAttributeValue("variable");
			String var2Name = mapping.getAttributeValue("targetVariable");

			// A mapping that names an unknown variable is logged and skipped, so the rest of the
			// document still loads.
			if(!_variables.containsKey(var1Name))
			{
				LOG.error("ERROR: Unable to process mapping for variable <" + var1Name + "> to <" + var2Name + ">. Variable 1 doesn't exist.");
				continue;
			}

			if(!_variables.containsKey(var2Name))
			{
				LOG.error("ERROR: Unable to process mapping for variable <" + var1Name + "> to <" + var2Name + ">. Variable 2 doesn't exist.");
				continue;
			}

			if(!mappingList.containsKey(var1Name + "::" + var2Name))
			{
				mappingList.put(var1Name + "::" + var2Name, new ArrayList<Element>());
			}

			mappingList.get(var1Name + "::" + var2Name).add(mapping);
		}

		// Constraints come out in hash map order of the pair keys; splitting on "::" recovers the
		// two names.
		for(String key : mappingList.keySet())
		{
			String[] vars = key.split("::");

			Variable v1 = _variables.get(vars[0]);
			Variable v2 = _variables.get(vars[1]);

			List<Element> el = mappingList.get(key);
			Map<String, List<String>> valueMappings = new HashMap<String, List<String>>();
			for(Element e : el)
			{
				String sourceVal = e.getAttributeValue("varvalue");

				List<String> targetList = new ArrayList<String>();
				for(Element targetEl : e.getContent(new ElementFilter("targetValue", PRISM_CONSTRAINTS_NS)))
				{
					targetList.add(targetEl.getText());
				}

				// A repeated source value for the same pair replaces the earlier targets. For
				// example, x with [p] followed by x with [q, r] leaves x mapped to [q, r].
				valueMappings.put(sourceVal, targetList);
			}

			Constraint c = new Constraint(v1, v2, valueMappings);
			cList.add(c);
		}

		return cList;
	}

	/**
	 * Returns an empty list for a variable in no constraint, and returns the internal list rather
	 * than a copy.
	 */
	public List<Constraint> getConstraintsForVariable(String pVarName)
	{
		// The default list is new on each call, so adding to it changes nothing stored.
		return _constraintsByVariable.getOrDefault(pVarName, new ArrayList<Constraint>());
	}
}
