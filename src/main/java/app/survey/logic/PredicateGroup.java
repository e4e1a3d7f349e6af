/*
 * Decides whether an event passes a rule read from JSON. The rule has an all-of list and an any-of
 * list of field comparisons, an optional inversion and an optional set of allowed role ids.
 * isAllowed first calls checkValidity to confirm the comparisons fit the event's form, then
 * evaluates them against the event's answers through ComparisonPredicate.matches, and finally
 * filters by role. checkValidity remembers its last result keyed by the form's record key. Each
 * ComparisonPredicate parses its operand as a number or boolean on first use and keeps the
 * outcome.
 */
package app.survey.logic;

import app.db.DatabaseManager;
import app.model2.Answer;
import app.model2.EventState;
import app.model2.FieldType;
import app.model2.FormItem;
import app.model2.Labeled;
import app.model2.SectionEntry;
import app.model4.CustomListItem;
import app.model4.EventFieldValue;
import app.sync.AppBootstrap;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Role predicate check
public final class PredicateGroup implements RuleChecker {
    /**
     * Comparisons of which at least one must match in isAllowed; an empty list counts as matched.
     */
    public final ArrayList<ComparisonPredicate> anyOfPredicates;
    /**
     * Comparisons that must all match in isAllowed; an empty list counts as matched.
     */
    public final ArrayList<ComparisonPredicate> allOfPredicates;
    /**
     * Non-blank role ids from AllowedRoleIDs; when the set is empty, isAllowed applies no role
     * filter.
     */
    public final HashSet<String> allowedRoleIds;
    /**
     * Negates the combined comparison outcome in isAllowed, but not the role filter and not the
     * false result for a missing or Invalid form.
     */
    public final boolean inverted;

    /**
     * Record key of the last form checkValidity scanned; together with cachedResult it forms a
     * one-entry cache, and a blank value never counts as a hit.
     */
    public String lastSurveyId;
    public Validity cachedResult;

    /**
     * Absent predicate arrays give empty lists; a malformed element or a missing required key
     * throws JSONException from the org.json getters.
     */
    public PredicateGroup(JSONObject json) throws JSONException {
        anyOfPredicates = parsePredicates(json.optJSONArray("AnyOfPredicates"));
        allOfPredicates = parsePredicates(json.optJSONArray("AllOfPredicates"));

        JSONArray roleArray = json.optJSONArray("AllowedRoleIDs");

        HashSet<String> roles = new HashSet<>();

        // Without AllowedRoleIDs the role set stays empty, so any role, even a blank one, passes
        // the role filter.
        if (roleArray != null) {
            int count = roleArray.length();
            for (int i = 0; i < count; i++) {
                String roleId = roleArray.getString(i);
                // Blank ids are dropped and the set merges duplicates, so a list holding only
                // blank ids also means no role restriction.
                if (StringUtils.isBlank(roleId)) {
                    continue;
                }

                roles.add(roleId);
            }

        }

        allowedRoleIds = roles;
        inverted = json.optBoolean("Inverted", false);
    }

    @Override
    public boolean isAllowed(EventState state, String roleId) {
        // A null state or a state without a form leaves matched false, and since the inversion
        // sits inside the matched branch, the result is then false whatever Inverted says.
        SectionEntry sectionEntry = (state != null) ? state.getForm() : null;
        // A PartiallyImpossible validity still lets evaluation proceed; only Invalid rejects the
        // event here.
        boolean matched = !(sectionEntry == null || (checkValidity(sectionEntry) == Validity.Invalid));

        if (matched) {
            Iterator<ComparisonPredicate> iterator = allOfPredicates.iterator();

            // Stops at the first failing all-of comparison with false; running out of comparisons,
            // including with an empty list, yields true.
            while (true) {
                if (!iterator.hasNext()) {
                    matched = true;
                    break;
                }

                ComparisonPredicate predicate = iterator.next();

                if (!ComparisonPredicate.matches(predicate, state)) {

                    matched = false;
                    break;
                }
            }

            if (matched) {
                // An empty any-of list passes, while a non-empty one needs a single matching
                // comparison.
                boolean anyMatched = this.anyOfPredicates.isEmpty();
                if (!anyMatched) {
                    Iterator<ComparisonPredicate> anyIterator = anyOfPredicates.iterator();

                    while (anyIterator.hasNext()) {
                        ComparisonPredicate predicate = anyIterator.next();

                        if (ComparisonPredicate.matches(predicate, state)) {
                            anyMatched = true;
                            break;
                        }
                    }
                }

                matched = anyMatched;
            }

            // Inversion applies to the combined predicate result, also when the all-of part failed
            if (inverted) {
                matched = !matched;
            }
        }

        // Role filtering runs after inversion: with allowedRoleIds {"a"}, roleId "b" gives false
        // even when the comparisons passed, and a null or blank roleId also gives false whenever
        // the set is non-empty.
        if (matched) {
            HashSet roleIds = allowedRoleIds;
            if (!roleIds.isEmpty()) {
                boolean roleMatched = !StringUtils.isBlank(roleId) && roleIds.contains(roleId);
                matched = roleMatched;
            }
        }

        return matched;
    }

    /**
     * Returns a new list, empty for a null array; each element must be a JSON object, or
     * getJSONObject throws JSONException.
     */
    public static ArrayList<ComparisonPredicate> parsePredicates(JSONArray jsonArray) throws JSONException {
        ArrayList<ComparisonPredicate> list = new ArrayList<>();

        if (jsonArray != null) {
            int count = jsonArray.length();

            for (int i = 0; i < count; i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                list.add(new ComparisonPredicate(obj));
            }

        }


        return list;
    }

    @Override
    public Validity checkValidity(SectionEntry sectionEntry) {
        // A null form yields Invalid and leaves the cache untouched.
        Validity validity = Validity.Invalid;

        if (sectionEntry != null) {

            // The cache hits only when the stored key is non-blank and equals this form's record
            // key, so a form with a null or blank key is rescanned on every call.
            if (!StringUtils.isBlank(lastSurveyId) && lastSurveyId.equals(sectionEntry.getRecordKey())) {
                validity = cachedResult;
            } else {
                validity = Validity.Valid;
                // Scans any-of then all-of comparisons and keeps the worst outcome: Invalid ends
                // the scan at once, while PartiallyImpossible is remembered and the scan
                // continues. For example [Valid, PartiallyImpossible, Valid] gives
                // PartiallyImpossible, and [PartiallyImpossible, Invalid] gives Invalid.
                ArrayList<ComparisonPredicate> combined = new ArrayList<>(anyOfPredicates);
                combined.addAll(allOfPredicates);

                Iterator<ComparisonPredicate> iterator = combined.iterator();

                while (iterator.hasNext()) {
                    ComparisonPredicate predicate = iterator.next();

                    Validity predicateValidity = ComparisonPredicate.checkValidity(predicate, sectionEntry);

                    if (predicateValidity == Validity.Invalid) {
                        validity = predicateValidity;
                        break;
                    }

                    if (predicateValidity == Validity.PartiallyImpossible) {
                        validity = predicateValidity;
                    }
                }

                cachedResult = validity;
                lastSurveyId = sectionEntry.getRecordKey();
            }

        }

        return validity;
    }

    /**
     * One comparison between a form field, selected by its persistent id, and a fixed operand
     * text, with the operator kept as a string.
     */
    public static final class ComparisonPredicate {
        public final int fieldId;
        public final String operator;
        public final String rightOperand;

        /**
         * These flags record that a parse was attempted, so a failed parse, cached as null, is not
         * retried.
         */
        public boolean operandParsed;
        public Double parsedNumber;
        public boolean booleanParsed;
        public Boolean parsedBoolean;

        /**
         * All three keys are required; getInt and getString throw JSONException when one is
         * missing or cannot be converted.
         */
        public ComparisonPredicate(JSONObject json) throws JSONException {
            fieldId = json.getInt("FieldPersistentId");
            operator = json.getString("Operator");
            rightOperand = json.getString("RightOperand");
        }

        /**
         * Parses the operand as a double on the first call, so "3.5" gives 3.5; an unparseable
         * operand such as "abc" caches null, and later calls return the cached value without
         * parsing again.
         */
        public final Double parseNumericOperand() {
            if (!operandParsed) {
                operandParsed = true;
                double value;

                try {
                    value = Double.parseDouble(rightOperand);
                    parsedNumber = value;
                } catch (Exception ex) {
                    parsedNumber = null;
                    return parsedNumber;
                }
            }

            return parsedNumber;
        }

        public final Boolean parseBooleanOperand() {
            if (!booleanParsed) {
                booleanParsed = true;
                Boolean result;
                // Lower-cased with Locale.US so "YES" or "True" match; any other text, such as
                // "y", yields null.
                String key = rightOperand.toLowerCase(Locale.US);

                switch (key) {
                    case "1":
                    case "yes":
                    case "true":
                        result = Boolean.valueOf(true);
                        break;
                    case "0":
                    case "no":
                    case "false":
                        result = Boolean.valueOf(false);
                        break;
                    default:
                        result = null;
                        break;
                }

                parsedBoolean = result;
                return parsedBoolean;
            }

            return parsedBoolean;
        }

        /**
         * Evaluates the comparison against the event's current answer; the state must be non-null,
         * which isAllowed checks before calling. A missing field, a missing or empty answer, or an
         * unhandled type gives false.
         */
        public static boolean matches(ComparisonPredicate predicate, EventState state) {
            boolean result = false;

            SectionEntry sectionEntry = state.getForm();


            FormItem item = null;
            if(sectionEntry != null)
            {
                item = (sectionEntry.getAnswer(predicate.fieldId));
            }
            if (item == null) {

            } else {
                Answer val = state.findValue(item.getRuleSet(), item);

                if (val != null && !val.isEmpty()) {
                    FieldType fieldType = item.getType();
                    boolean matchedNumeric = false;

                    // Dispatches on the field type's ordinal: option answers, yes/no answers, numeric answers
                    switch (fieldType.ordinal()) {
                        case 0:
                        case 1:
                        case 2:
                            Labeled answerValue = val.getAnswerValue();
                            String answerLabel = (answerValue != null) ? answerValue.getRecordKey() : null;
                            // A missing answer value compares as the empty string, so "!=" against
                            // a non-empty operand is then true.
                            String text = answerLabel != null ? answerLabel : "";

                            // Only "=" and "!=" are supported here; any other operator gives
                            // false.
                            switch (predicate.operator) {
                                case "=":
                                    result = text.equals(predicate.rightOperand);
                                    break;
                                case "!=":
                                    result = !text.equals(predicate.rightOperand);
                                    break;
                                default:
                                    result = false;
                                    break;
                            }

                            break;

                        case 4:
                        case 8:
                        {
                            // An operand that is not a recognised boolean word makes the
                            // comparison false for every operator, including "!=".
                            Boolean expected = predicate.parseBooleanOperand();
                            boolean actual = val.isYes();
                            if (expected == null) {
                                return false;
                            }

                            switch (predicate.operator) {
                                case "=":
                                    result = actual == expected.booleanValue();
                                    break;
                                case "!=":
                                    result = actual != expected.booleanValue();
                                    break;
                                default:
                                    result = false;
                                    break;
                            }
                        }
                        break;

                        case 7:
                        {
                            // Requires the answer's entity to be an EventFieldValue, because
                            // the cast throws ClassCastException otherwise.
                            double value = val.entity.numericValue;
                            // An operand that does not parse as a number makes the comparison
                            // false, as in the boolean case.
                            Double limit = predicate.parseNumericOperand();
                            if (limit == null) {
                                return false;
                            } else {
                                result = false;
                                switch (predicate.operator) {
                                    case "<":
                                        matchedNumeric = value < limit;

                                        break;
                                    case ">":
                                        matchedNumeric = value > limit;
                                        break;
                                    case "=":
                                        // Exact double equality: value 2.0 equals operand "2", but
                                        // a computed 0.30000000000000004 does not equal "0.3".
                                        matchedNumeric = value == limit.doubleValue();
                                        break;
                                    case "<=":
                                        matchedNumeric = value <= limit;
                                        break;
                                    case ">=":
                                        matchedNumeric = value >= limit;
                                        break;
                                    case "!=":
                                        matchedNumeric = value != limit.doubleValue();
                                        break;
                                    default:
                                        matchedNumeric = false;
                                        break;
                                }
                                result = matchedNumeric;
                            }
                        }
                        break;

                        // Any other field type never matches.
                        default:
                            return false;
                    }
                }

            }
            return result;
        }

        /**
         * Checks a comparison against the form's field definitions only, without reading answers:
         * operator and operand must be non-blank, the field must exist, the operator must suit its
         * type, and the operand must parse or name an option. Anything not proven stays Invalid.
         */
        private static Validity checkValidity(ComparisonPredicate predicate, SectionEntry sectionEntry) {

            Validity validity = Validity.Invalid;

            String operator = predicate.operator;

            if(!StringUtils.isBlank(operator) && !StringUtils.isBlank(predicate.rightOperand))
            {



                FormItem item = sectionEntry.getAnswer(predicate.fieldId);

                if(item != null)
                {

                    FieldType type = item.getType();
                    boolean fail = false;

                    // Ordering operators are allowed only on Number fields, equality operators
                    // only on the six listed types, and any other operator fails.
                    switch(operator)
                    {
                        case "<":
                        case ">":
                        case ">=":
                        case "<=":
                            if (!type.equals(FieldType.Number)) {
                                fail = true;
                            }
                            break;
                        case "=":
                        case "!=":
                            if(!type.equals(FieldType.Boolean)
                                    && !type.equals(FieldType.Number)
                                    && !type.equals(FieldType.Radio2)
                                    && !type.equals(FieldType.Radio3)
                                    && !type.equals(FieldType.PredefinedList)
                                    && !type.equals(FieldType.CustomList))
                            {
                                fail = true;
                            }
                            break;
                        default:
                            fail = true;
                            break;
                    }

                    if(!fail)
                    {
                        boolean optionMatch = true;

                        CustomListItem customListItem = null;

                        switch (type){

                            case Radio3:
                            case CustomList:
                            case PredefinedList:
                                optionMatch = false;

                                List<Labeled> options = item.getOptions(null);

                                // For option types the operand must equal the record key of one of
                                // the field's options.
                                Iterator<Labeled> op = options.iterator();

                                while(op.hasNext())
                                {
                                    Labeled found = op.next();

                                    if(predicate.rightOperand.equals(found.getRecordKey()))
                                    {
                                        optionMatch = true;
                                        break;
                                    }
                                }

                                // A custom list value missing from the options stays invalid unless it is unknown altogether
                                if(!optionMatch && type == FieldType.CustomList)
                                {
                                    if(!StringUtils.isBlank(predicate.rightOperand)) {
                                        customListItem = DatabaseManager.findById(AppBootstrap.appContext, CustomListItem.class, predicate.rightOperand);
                                    }
                                    // Because optionMatch stays false, the final check below
                                    // cannot replace this PartiallyImpossible with Valid; a custom
                                    // list item that is found leaves the result Invalid.
                                    if((customListItem == null))
                                    {
                                        validity = Validity.PartiallyImpossible;
                                    }
                                }

                                break;
                            case Radio2:
                            case Boolean:
                                // Parsing here also fills the predicate's cached boolean that
                                // matches reads later.
                                Boolean booleanVal = predicate.parseBooleanOperand();

                                if(booleanVal == null)
                                {
                                    fail = true;
                                }

                                break;

                            case Number:

                                // Likewise fills the cached number; an operand like "abc" leaves
                                // the result Invalid.
                                Double numericVal = predicate.parseNumericOperand();

                                if(numericVal == null)
                                {
                                    fail = true;
                                }
                                break;
                        }

                        // Valid needs both a matching option, where one is required, and a
                        // successful parse.
                        if(optionMatch && !fail)
                        {
                            validity = Validity.Valid;
                        }
                    }

                }

            }

            return validity;
        }
    }
}
