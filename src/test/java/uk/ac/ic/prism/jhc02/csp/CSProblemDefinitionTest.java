/*
 * Builds problem documents from small XML fragment helpers, which the solver tests also use, then
 * loads them. Checks the solver name, each variable's domain in document order, and how mappings
 * merge into constraints. Also checks that a mapping from an undeclared variable is dropped. A
 * missing file and a document that breaks the schema must both fail with CSPInitException.
 */
package uk.ac.ic.prism.jhc02.csp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

public class CSProblemDefinitionTest
{
	/**
	 * Wraps the fragments in the namespaced root element; the solver is always BacktrackingSolver,
	 * so SolveProblem would pick the plain solver for these documents.
	 */
	static String problemXml(String variables, String mappings)
	{
		return "<?xml version=\"1.0\"?>\n<PrismConstraints xmlns=\"http://libhpc.doc.ic.ac.uk/prism/constraints\">"
				+ "<solver>BacktrackingSolver</solver><variables>" + variables + "</variables>"
				+ "<constraints>" + mappings + "</constraints></PrismConstraints>";
	}

	/**
	 * Always writes a path of "/" plus the name, because the schema requires the path attribute.
	 */
	static String variable(String name, String... values)
	{
		StringBuffer buf = new StringBuffer("<variable name=\"" + name + "\" path=\"/" + name + "\"><domain>");
		for(String v : values)
		{
			buf.append("<value>" + v + "</value>");
		}
		return buf.append("</domain></variable>").toString();
	}

	/**
	 * Each call gives one mapping element for a single source value, with one targetValue child
	 * for each target value.
	 */
	static String mapping(String var, String value, String target, String... targetValues)
	{
		StringBuffer buf = new StringBuffer("<mapping variable=\"" + var + "\" varvalue=\"" + value + "\" targetVariable=\"" + target + "\">");
		for(String v : targetValues)
		{
			buf.append("<targetValue>" + v + "</targetValue>");
		}
		return buf.append("</mapping>").toString();
	}

	@Test
	public void loadsSolverVariablesAndConstraints() throws Exception
	{
		CSProblemDefinition def = CSProblemDefinition.fromXML(problemXml(
				variable("A", "a1", "a2") + variable("B", "b1", "b2", "b3"),
				mapping("A", "a1", "B", "b1", "b2") + mapping("A", "a2", "B", "b3") + mapping("X", "x1", "B", "b1")));

		assertEquals("BacktrackingSolver", def.getSolverName());
		assertEquals(2, def.getVariables().size());
		// Domain values must keep their document order, since the comparison is against an ordered
		// list.
		assertEquals(Arrays.asList("a1", "a2"), def.getVariable("A").getValues());
		assertEquals(Arrays.asList("b1", "b2", "b3"), def.getVariable("B").getValues());

		// The mapping from the unknown variable X is dropped; both of A's merge into one constraint.
		assertEquals(1, def.getConstraints().size());
		Constraint c = def.getConstraints().get(0);
		assertEquals("A", c.getVariable1Name());
		assertEquals("B", c.getVariable2Name());
		// The a2 mapping lists only b3, so b1 and b2 are excluded for that value.
		assertEquals(Arrays.asList("b3"), c.getValidValues("A", "a2"));
		// The constraint is listed under its second variable B as well as under A.
		assertEquals(Arrays.asList(c), def.getConstraintsForVariable("B"));
	}

	@Test
	public void missingFileOrInvalidDocumentFails()
	{
		// A file that does not exist is reported as CSPInitException, not as an I/O exception.
		assertThrows(CSPInitException.class, () -> CSProblemDefinition.fromXML(new File("no-such-problem.xml")));
		// A variable without its required path attribute breaks the schema.
		assertThrows(CSPInitException.class, () -> CSProblemDefinition.fromXML(problemXml(
				"<variable name=\"A\"><domain><value>a1</value></domain></variable>", "")));
	}
}
