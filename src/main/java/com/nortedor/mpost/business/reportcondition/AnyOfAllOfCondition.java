/*
 * Decides whether an event occurrence satisfies a report condition built from JSON. The condition
 * holds AllOf and AnyOf field predicates, allowed author roles and an inversion flag. getValidity
 * first checks every predicate against the event's field definitions and caches that answer per
 * event ID. isMet then refuses any occurrence whose event is Invalid. Otherwise it requires every
 * AllOf predicate to hold and, when any AnyOf predicates exist, at least one of them. It may
 * invert that outcome, and it finally filters by the author's role. Each FieldPredicate compares
 * one field value with a text operand, which it parses lazily as a number or a boolean depending
 * on the field type.
 */
package com.nortedor.mpost.business.reportcondition;

import com.nortedor.mpost.business.DOMServices;
import com.nortedor.mpost.business.dom.EventBSE;
import com.nortedor.mpost.business.dom.EventFieldBSE;
import com.nortedor.mpost.business.dom.EventFieldType;
import com.nortedor.mpost.business.dom.EventFieldValueBSE;
import com.nortedor.mpost.business.dom.EventOccurrenceBSE;
import com.nortedor.mpost.business.dom.IEventFieldAnswer;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnyOfAllOfCondition implements IReportCondition
{
	/**
	 * Single-entry cache: the validity last computed and the event string ID it belongs to.
	 * Alternating between two events recomputes the validity every time.
	 */
	private ConditionValidity m_lastValidity;
	private String m_lastValidityEventID;

	private final List<FieldPredicate> m_anyOfPredicates;
	private final List<FieldPredicate> m_allOfPredicates;
	private final Set<String> m_allowedRoleIDs;
	private final boolean m_inverted;

	/**
	 * Missing AnyOf, AllOf or role arrays become empty collections, which isMet depends on. A
	 * predicate lacking FieldPersistentId, Operator or RightOperand makes construction throw
	 * JSONException.
	 */
	public AnyOfAllOfCondition(final JSONObject json) throws JSONException
	{
		m_anyOfPredicates = buildPredicates(json.optJSONArray("AnyOfPredicates"));
		m_allOfPredicates = buildPredicates(json.optJSONArray("AllOfPredicates"));
		m_allowedRoleIDs = buildAllowedRoleIDs(json.optJSONArray("AllowedRoleIDs"));
		m_inverted = json.optBoolean("Inverted", false);
	}

	@Override
	public ConditionValidity getValidity(final EventBSE event)
	{
		ConditionValidity validity = ConditionValidity.Invalid;
		if (event != null)
		{
			// An empty cached ID never counts as a hit, so an event whose string ID is empty is
			// re-evaluated on every call.
			if (!Tools.Strings.isEmpty(m_lastValidityEventID) && m_lastValidityEventID.equals(event.getStringID()))
				validity = m_lastValidity;
			else
			{
				validity = isValidImpl(event);
				m_lastValidity = validity;
				m_lastValidityEventID = event.getStringID();
			}
		}
		return validity;
	}

	@Override
	public boolean isMet(final EventOccurrenceBSE eventOccurrence, final String authorRoleID)
	{
		boolean result;
		// An occurrence whose event gives Invalid is never met, and the Inverted flag cannot turn
		// that false into true.
		if (eventOccurrence != null && getValidity(eventOccurrence.getEvent()) != ConditionValidity.Invalid)
		{
			// First, check AllOf
			boolean allOf = true;
			for (final FieldPredicate predicate : m_allOfPredicates)
			{
				if (!predicate.isTrue(eventOccurrence))
				{
					allOf = false;
					break;
				}
			}
			result = allOf;

			// Then, check if needed AnyOf
			if (allOf && !m_anyOfPredicates.isEmpty())
			{
				// Once AllOf holds, a non-empty AnyOf list needs at least one true predicate. An
				// empty list leaves the AllOf result as it is, so a condition with no predicates
				// at all yields true.
				result = false;
				for (final FieldPredicate predicate : m_anyOfPredicates)
					if (predicate.isTrue(eventOccurrence))
					{
						result = true;
						break;
					}
			}

			// Inversion applies after the AllOf/AnyOf checks but before the role filter, so an
			// inverted condition still requires an allowed author role.
			if (m_inverted)
				result = !result;
		}
		else
			result = false;

		// The role filter can only turn true into false. An empty allowed set accepts any role,
		// while a non-empty set rejects a null or empty author role.
		if (result && !m_allowedRoleIDs.isEmpty())
			result = !Tools.Strings.isEmpty(authorRoleID) && m_allowedRoleIDs.contains(authorRoleID);

		return result;
	}

	/**
	 * Scans the AnyOf predicates and then the AllOf ones. The first Invalid predicate returns
	 * Invalid at once, and any PartiallyImpossible one downgrades the result from Valid. For
	 * example, predicates giving Valid, PartiallyImpossible and Valid produce PartiallyImpossible,
	 * and no predicates produce Valid.
	 */
	private ConditionValidity isValidImpl(final EventBSE event)
	{
		ConditionValidity validity = ConditionValidity.Valid;
		final List<FieldPredicate> allPredicates = new ArrayList<>(m_anyOfPredicates);
		allPredicates.addAll(m_allOfPredicates);
		for (final FieldPredicate predicate : allPredicates)
			switch (predicate.isValid(event))
			{
				case Invalid:
					return ConditionValidity.Invalid;

				case PartiallyImpossible:
					validity = ConditionValidity.PartiallyImpossible;
					break;
			}
		return validity;
	}

	private static List<FieldPredicate> buildPredicates(final JSONArray array) throws JSONException
	{
		final List<FieldPredicate> predicates = new ArrayList<>();
		if (array != null)
		{
			final int count = array.length();
			for (int i = 0; i < count; ++i)
				predicates.add(new FieldPredicate(array.getJSONObject(i)));
		}
		return predicates;
	}

	private static Set<String> buildAllowedRoleIDs(final JSONArray array) throws JSONException
	{
		final Set<String> roleIDs = new HashSet<>();
		if (array != null)
		{
			final int count = array.length();
			for (int i = 0; i < count; ++i)
			{
				// Empty role IDs are skipped, so they never count as allowed roles.
				final String roleID = array.getString(i);
				if (!Tools.Strings.isEmpty(roleID))
					roleIDs.add(roleID);
			}
		}
		return roleIDs;
	}

	/**
	 * One comparison between the value of an event field, located by its persistent ID, and the
	 * RightOperand string, using one of the six operator strings below.
	 */
	private static class FieldPredicate
	{
		private static final String OPERATOR_EQUAL = "=";
		private static final String OPERATOR_NOT_EQUAL = "!=";
		private static final String OPERATOR_LESS = "<";
		private static final String OPERATOR_LESS_OR_EQUAL = "<=";
		private static final String OPERATOR_GREATER = ">";
		private static final String OPERATOR_GREATER_OR_EQUAL = ">=";

		private final int m_fieldPersistentID;
		private final String m_operator;
		private final String m_rightOperand;

		/**
		 * Parse results are cached with separate flags so that a failed parse, stored as null, is
		 * remembered and never retried.
		 */
		private Double m_rightOperandAsDouble;
		private boolean m_rightOperandAsDoubleParsed;

		private Boolean m_rightOperandAsBoolean;
		private boolean m_rightOperandAsBooleanParsed;

		private FieldPredicate(final JSONObject json) throws JSONException
		{
			super();
			m_fieldPersistentID = json.getInt("FieldPersistentId");
			m_operator = json.getString("Operator");
			m_rightOperand = json.getString("RightOperand");
		}

		/**
		 * A missing event, field or value, or a value that has none, gives false. So does an
		 * operator that the field type's branch does not handle.
		 */
		private boolean isTrue(final EventOccurrenceBSE eventOccurrence)
		{
			boolean result = false;
			final EventBSE event = eventOccurrence.getEvent();
			final EventFieldBSE field = event != null ? event.getFieldByPersistentID(m_fieldPersistentID) : null;
			final EventFieldValueBSE fieldValue = field != null ? eventOccurrence.getFieldValue(field.getGroup(), field) : null;

			if (fieldValue != null && !fieldValue.hasNoValue())
			{
				final EventFieldType fieldType = field.getFieldType();
				switch (fieldType)
				{
					case PredefinedList:
					case CustomList:
					case Radio3:
						final IEventFieldAnswer answer = fieldValue.getAnswer();
						// A missing answer compares as the empty string, so "=" fails and "!="
						// succeeds against any non-empty operand.
						final String answerPersID = Tools.Strings.emptyIfNull(answer != null ? answer.getStringID() : null);
						switch (m_operator)
						{
							case OPERATOR_EQUAL:
								result = answerPersID.equals(m_rightOperand);
								break;

							case OPERATOR_NOT_EQUAL:
								result = !answerPersID.equals(m_rightOperand);
								break;
						}
						break;

					case Number:
						// An operand that does not parse as a number leaves every operator false.
						// For example, operand "2.5" with "<" is true for a field value of 1 and
						// false for 3.
						final Double rightDoubleOperand = getRightOperandAsDouble();
						final double fieldDoubleValue = fieldValue.getDoubleValue();
						if (rightDoubleOperand != null)
							switch (m_operator)
							{
								case OPERATOR_EQUAL:
									result = fieldDoubleValue == rightDoubleOperand;
									break;

								case OPERATOR_NOT_EQUAL:
									result = fieldDoubleValue != rightDoubleOperand;
									break;

								case OPERATOR_LESS:
									result = fieldDoubleValue < rightDoubleOperand;
									break;

								case OPERATOR_LESS_OR_EQUAL:
									result = fieldDoubleValue <= rightDoubleOperand;
									break;

								case OPERATOR_GREATER:
									result = fieldDoubleValue > rightDoubleOperand;
									break;

								case OPERATOR_GREATER_OR_EQUAL:
									result = fieldDoubleValue >= rightDoubleOperand;
									break;
							}
						break;

					case Boolean:
					case Radio2:
						// Only 1/true/yes and 0/false/no are accepted, case-insensitively. Any
						// other operand leaves the result false.
						final Boolean rightBooleanOperand = getRightOperandAsBoolean();
						final boolean fieldBooleanValue = fieldValue.getBooleanValue();
						if (rightBooleanOperand != null)
							switch (m_operator)
							{
								case OPERATOR_EQUAL:
									result = fieldBooleanValue == rightBooleanOperand;
									break;

								case OPERATOR_NOT_EQUAL:
									result = fieldBooleanValue != rightBooleanOperand;
									break;
							}
						break;
				}
			}

			return result;
		}

		/**
		 * Gives Invalid unless the operator and operand are non-empty, the event has the field and
		 * the operator suits the field's type. When all hold, the operand check decides. For
		 * example, "<" on a Boolean field is Invalid.
		 */
		private ConditionValidity isValid(final EventBSE event)
		{
			ConditionValidity result = ConditionValidity.Invalid;
			if (!Tools.Strings.isEmpty(m_operator) && !Tools.Strings.isEmpty(m_rightOperand))
			{
				final EventFieldBSE field = event.getFieldByPersistentID(m_fieldPersistentID);
				if (field != null)
				{
					final EventFieldType fieldType = field.getFieldType();
					if (isOperatorValidForFieldType(m_operator, fieldType))
						result = isRightOperandValidForField(m_rightOperand, field);
				}
			}
			return result;
		}

		/**
		 * Equality operators suit list, radio, boolean and number fields, ordering operators suit
		 * only Number, and any other operator string is rejected.
		 */
		private static boolean isOperatorValidForFieldType(final String operator, final EventFieldType fieldType)
		{
			boolean result;
			switch (operator)
			{
				case OPERATOR_EQUAL:
				case OPERATOR_NOT_EQUAL:
					switch (fieldType)
					{
						case PredefinedList:
						case CustomList:
						case Radio3:
						case Radio2:
						case Boolean:
						case Number:
							result = true;
							break;

						default:
							result = false;
							break;
					}
					break;

				case OPERATOR_LESS:
				case OPERATOR_LESS_OR_EQUAL:
				case OPERATOR_GREATER:
				case OPERATOR_GREATER_OR_EQUAL:
					result = fieldType.equals(EventFieldType.Number);
					break;

				default:
					result = false;
					break;
			}
			return result;
		}

		/**
		 * List-type fields need the operand to equal one of the field's answer string IDs. A
		 * CustomList operand missing from those answers is PartiallyImpossible when DOMServices
		 * has no custom list item for it, and Invalid otherwise.
		 */
		private ConditionValidity isRightOperandValidForField(final String rightOperand, final EventFieldBSE field)
		{
			final EventFieldType fieldType = field.getFieldType();
			switch (fieldType)
			{
				case PredefinedList:
				case CustomList:
				case Radio3:
					// Check if the right operand is a predefined answer.
					boolean found = false;
					for (final IEventFieldAnswer answer : field.getAnswers(null))
						if (rightOperand.equals(answer.getStringID()))
						{
							found = true;
							break;
						}

					// If the right operand is not found as a predefined answer, check if it could be valid one day.
					if (!found && fieldType == EventFieldType.CustomList
							&& DOMServices.CustomList.getCustomListItem(rightOperand) == null)
						return ConditionValidity.PartiallyImpossible;

					// Final result
					return found ? ConditionValidity.Valid : ConditionValidity.Invalid;

				case Boolean:
				case Radio2:
					return getRightOperandAsBoolean() != null ? ConditionValidity.Valid : ConditionValidity.Invalid;

				case Number:
					return getRightOperandAsDouble() != null ? ConditionValidity.Valid : ConditionValidity.Invalid;

				default:
					return ConditionValidity.Invalid;
			}
		}

		/**
		 * Parses only once. Any exception during parsing stores null, which both
		 * isRightOperandValidForField and isTrue treat as an unusable operand.
		 */
		private Double getRightOperandAsDouble()
		{
			if (!m_rightOperandAsDoubleParsed)
			{
				m_rightOperandAsDoubleParsed = true;
				try
				{
					m_rightOperandAsDouble = Double.parseDouble(m_rightOperand);
				}
				catch (Exception e)
				{
					m_rightOperandAsDouble = null;
				}
			}
			return m_rightOperandAsDouble;
		}

		private Boolean getRightOperandAsBoolean()
		{
			if (!m_rightOperandAsBooleanParsed)
			{
				m_rightOperandAsBooleanParsed = true;
				// Locale.US keeps the lower-casing independent of the default locale, so "TRUE"
				// always maps to "true".
				switch (m_rightOperand.toLowerCase(Locale.US))
				{
					case "1":
					case "true":
					case "yes":
						m_rightOperandAsBoolean = true;
						break;

					case "0":
					case "false":
					case "no":
						m_rightOperandAsBoolean = false;
						break;

					default:
						m_rightOperandAsBoolean = null;
						break;
				}
			}
			return m_rightOperandAsBoolean;
		}
	}
}
