/*
 * Checks one Constraint from A to B whose mappings cover a1 and a2 but not a3. Covers pair checks,
 * including unassigned sides, and valid values asked from either variable. Also covers the
 * exceptions for a missing assignment or a value outside a domain.
 */
package uk.ac.ic.prism.jhc02.csp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class ConstraintTest
{
	private Variable _a = new Variable("A", new String[]{"a1", "a2", "a3"});
	private Variable _b = new Variable("B", new String[]{"b1", "b2", "b3"});
	private Constraint _constraint;

	public ConstraintTest()
	{
		// A=a1 needs B in {b1, b2}; A=a2 needs B=b3; A=a3 is no key.
		Map<String, List<String>> mappings = new HashMap<String, List<String>>();
		mappings.put("a1", Arrays.asList("b1", "b2"));
		mappings.put("a2", Arrays.asList("b3"));
		// A is variable 1 here, so lookups by A's value read the mappings directly.
		_constraint = new Constraint(_a, _b, mappings);
	}

	private boolean consistent(String aValue, String bValue) throws InvalidAssignmentException
	{
		return _constraint.constraintConsistent(new AssignedVariable(_a, aValue), new AssignedVariable(_b, bValue));
	}

	@Test
	public void pairsFollowTheMappings() throws Exception
	{
		assertTrue(consistent("a1", "b2"));
		assertFalse(consistent("a1", "b3"));
		// a3 is no key in the mappings, so any value of B passes.
		assertTrue(consistent("a3", "b1"));
		// A null value means unassigned, so the pair counts as consistent whatever the other side
		// holds.
		assertTrue(consistent("a2", null));
		assertTrue(consistent(null, "b1"));
	}

	@Test
	public void validValuesFromEachSide()
	{
		assertEquals(Arrays.asList("b1", "b2"), _constraint.getValidValues("A", "a1"));
		// With no mapping for a3, B's whole domain comes back.
		assertEquals(Arrays.asList("b1", "b2", "b3"), _constraint.getValidValues("A", "a3"));
		// From B's side, each A value is scanned: a1 allows only b1 and b2, so it drops out; a2
		// allows b3; a3 has no key, so it stays.
		assertEquals(Arrays.asList("a2", "a3"), _constraint.getValidValues("B", "b3"));
	}

	@Test
	public void missingOrOutOfDomainAssignmentThrows()
	{
		assertThrows(InvalidAssignmentException.class, () -> _constraint.constraintConsistent(null, new AssignedVariable(_b, "b1")));
		assertThrows(InvalidAssignmentException.class, () -> _constraint.constraintConsistent(new AssignedVariable(_a, "a1"), null));
		// The domain check runs before the mapping lookup, so a9 throws instead of counting as an
		// unmapped value.
		assertThrows(InvalidAssignmentException.class, () -> consistent("a9", "b1"));
		assertThrows(InvalidAssignmentException.class, () -> consistent("a1", "b9"));
	}
}
