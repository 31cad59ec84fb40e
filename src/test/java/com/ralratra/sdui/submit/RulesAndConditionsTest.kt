/*
 * Checks validation rules built by ValidatorFactory, operators built by OperatorFactory, and the
 * popup display rules of a ScreenModel, each at and just past its edges. Rules come from small
 * JSON snippets through the helper rule. Operators are evaluated against parsed JSON right-hand
 * values. The step tests build a ScreenModel from inline JSON, read components back with
 * findComponent, change them with setValue and watch what findPopupFor returns. The rules test
 * sets the default time zone, so restoreZone puts back the zone captured when the instance was
 * made.
 */
package com.ralratra.sdui.submit

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.ralratra.sdui.internal.comps.model.PickerComponent
import com.ralratra.sdui.internal.comps.model.SingleSelectComponent
import com.ralratra.sdui.internal.comps.model.TextInputComponent
import com.ralratra.sdui.internal.comps.operator.OperatorFactory
import com.ralratra.sdui.internal.comps.screen.ScreenModel
import com.ralratra.sdui.internal.comps.validation.DateMode
import com.ralratra.sdui.internal.comps.validation.DateRangeRule
import com.ralratra.sdui.internal.comps.validation.ValidatorFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.LocalDateTime
import java.util.TimeZone

/** The validation rules, the popup operators and popup display rules with several conditions, as a step uses them. */
@RunWith(RobolectricTestRunner::class)
class RulesAndConditionsTest {

    /**
     * Captured when the test instance is created, before any test changes the default zone, so
     * restoreZone can put it back.
     */
    private val zone = TimeZone.getDefault()

    /**
     * Runs after every test, so the UTC default set in the rules test does not carry into later
     * tests in the same JVM.
     */
    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    /**
     * Parses text that must be a JSON object; other JSON, such as an array, throws.
     */
    private fun json(text: String) = JsonParser.parseString(text).asJsonObject

    /**
     * The metadata fragment is spliced after the category key, so it must be comma-separated
     * pairs. For example, TextLength with "minLength": 2 yields
     * {"errorMessage":"bad","metadata":{"category":"TextLength","minLength":2}}. Every rule built
     * here fails with the text bad, which the assertions compare against OK.
     */
    private fun rule(category: String, metadata: String) =
        ValidatorFactory.create(category, json("""{"errorMessage": "bad", "metadata": {"category": "$category", $metadata}}"""))

    /**
     * Parses an ISO local date-time with no offset, such as 2030-12-31T23:59, in the form a date
     * picker's value is given to the rules.
     */
    private fun at(text: String) = LocalDateTime.parse(text)

    @Test
    fun eachRuleAcceptsItsEdgesAndRefusesJustPastThem() {
        // The Datetime bounds below carry a +09:00 offset while the values have none; the expected
        // results read those zone-less values as UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        val required = rule("Required", "\"required\": true")
        // With required true, null fails and any text passes; with required false, null passes.
        assertEquals(listOf("bad", "OK"), listOf(required.validate(null), required.validate("x")))
        assertEquals("OK", rule("Required", "\"required\": false").validate(null))

        val length = rule("TextLength", "\"minLength\": 2, \"maxLength\": 4")
        // Both bounds are inclusive: lengths 2 and 4 pass, 1 and 5 fail.
        assertEquals(listOf("bad", "OK", "OK", "bad"), listOf("a", "ab", "abcd", "abcde").map { length.validate(it) })

        // The four backslashes pass through Kotlin's escaping and then JSON's, so the rule
        // receives \s.
        val regex = rule("Regex", "\"regex\": \"^[^@\\\\s]+@[^@\\\\s]+\\\\.[A-Za-z]{2,}$\"")
        assertEquals(listOf("OK", "bad", "bad"), listOf("jane@roe.org", "jane@roe", "jane@roe.o").map { regex.validate(it) })
        // The pattern finds abc inside abc1, yet the rule refuses the value, so the rule matches
        // the whole value, not a part of it.
        assertEquals("the whole text must match", "bad", rule("Regex", "\"regex\": \"[a-z]+\"").validate("abc1"))

        // MultiSelect validates a count of chosen items; minCount and maxCount are both inclusive.
        val count = rule("MultiSelect", "\"minCount\": 1, \"maxCount\": 2")
        assertEquals(listOf("bad", "OK", "OK", "bad"), listOf(0, 1, 2, 3).map { count.validate(it) })

        // Date: the minimum against the value, the maximum against the value cut to the picker's precision
        val months = (rule("Date", "\"minDate\": \"2000-01-01\", \"maxDate\": \"2030-12-31\"") as DateRangeRule).apply { dateMode = DateMode.MODE_YM }
        assertEquals(listOf("bad", "OK", "OK", "bad"),
            listOf("1999-12-31T23:59", "2000-01-01T00:00", "2030-12-31T23:59", "2031-01-01T00:00").map { months.validate(at(it)) })
        // In MODE_YMD, 2030-12-31T23:59 cuts to the maximum day and passes. The minimum compares
        // against the uncut value, so 2024-12-31T23:59 fails and 2025-01-01T00:00 passes.
        val days = (rule("Date", "\"minDate\": \"2025-01-01\", \"maxDate\": \"2030-12-31\"") as DateRangeRule).apply { dateMode = DateMode.MODE_YMD }
        assertEquals(listOf("bad", "OK", "OK", "bad"),
            listOf("2024-12-31T23:59", "2025-01-01T00:00", "2030-12-31T23:59", "2031-01-01T00:00").map { days.validate(at(it)) })
        // Ten o'clock with nine-digit nanoseconds on the maximum day still passes, so the cut
        // drops everything below the day.
        assertEquals("a pick's nanoseconds are cut too", "OK", days.validate(at("2030-12-31T10:00:00.999999999")))

        // Datetime bounds at +09:00 (UTC 15:00 the day before is midnight there); the maximum itself is refused
        val moments = rule("Datetime", "\"minDatetime\": \"2025-01-01T00:00:00.000+09:00\", \"maxDatetime\": \"2030-12-31T23:59:00.000+09:00\"")
        assertEquals(listOf("bad", "OK", "OK", "bad"),
            listOf("2024-12-31T14:59", "2024-12-31T15:00", "2030-12-31T14:58", "2030-12-31T14:59").map { moments.validate(at(it)) })

        // a field: an optional empty value skips its rules; a required one fails on Required first; then the first failing rule speaks
        val field = TextInputComponent()
        // loadValidators takes a JSON array of rule objects, kept in list order. With no Required
        // rule among them, the field is optional.
        field.loadValidators(JsonParser.parseString("""[{"errorMessage": "short", "metadata": {"category": "TextLength", "minLength": 2}},
            {"errorMessage": "letters", "metadata": {"category": "Regex", "regex": "[a-z]+"}}]""").asJsonArray)
        field.setValue("")
        // An empty optional value is OK even though it would fail both TextLength and Regex.
        assertEquals("OK", field.validate())
        field.setValue("1")
        // "1" fails TextLength, the first rule, so its message short is reported rather than
        // letters.
        assertEquals("short", field.validate())
        field.setValue("12")
        // "12" now passes TextLength and fails Regex, the next rule in the list.
        assertEquals("letters", field.validate())
        val needed = TextInputComponent()
        needed.loadValidators(JsonParser.parseString("""[{"errorMessage": "needed", "metadata": {"category": "Required", "required": true}},
            {"errorMessage": "letters", "metadata": {"category": "Regex", "regex": "[a-z]+"}}]""").asJsonArray)
        needed.setValue("")
        // A required empty value reports the Required rule's message; the Regex rule is not
        // reached.
        assertEquals("needed", needed.validate())
        needed.setValue("ab")
        assertEquals("OK", needed.validate())
    }

    @Test
    fun eachOperatorComparesAsItsNameSays() {
        // Builds the operator by name and evaluates left against the parsed right text. A null
        // right passes null, for operators that take no expected value.
        fun op(name: String, left: Any?, right: String?): Boolean =
            OperatorFactory.create(name).evaluate(left, right?.let { JsonParser.parseString(it) })
        // A null left does not equal a non-empty text, so == is false.
        assertEquals(listOf(true, false, false), listOf(op("==", "a", "\"a\""), op("==", "a", "\"b\""), op("==", null, "\"a\"")))
        assertEquals(listOf(false, true), listOf(op("!=", "a", "\"a\""), op("!=", "a", "\"b\"")))
        // A missing value compares equal to the empty text: == gives true and != gives false for
        // null against "".
        assertEquals("no value equals the empty text", listOf(true, false), listOf(op("==", null, "\"\""), op("!=", null, "\"\"")))
        val obj: JsonElement = JsonParser.parseString("""{"k": 1}""")
        // objectEqual compares JSON objects by content, so {"k": 1} matches a separately parsed
        // {"k": 1}.
        assertEquals(listOf(true, false), listOf(op("objectEqual", obj, """{"k": 1}"""), op("objectEqual", obj, """{"k": 2}""")))
        assertEquals(listOf(false, true), listOf(op("objectNotEqual", obj, """{"k": 1}"""), op("objectNotEqual", obj, """{"k": 2}""")))
        // The comparisons take numeric text on the left against a JSON number; 2 < 2 is false, so
        // < is strict.
        assertEquals(listOf(true, false), listOf(op("<", "1", "2"), op("<", "2", "2")))
        assertEquals(listOf(true, false), listOf(op("<=", "2", "2"), op("<=", "3", "2")))
        assertEquals(listOf(true, false), listOf(op(">", "3", "2"), op(">", "2", "2")))
        // A non-numeric left such as x makes >= false rather than throwing.
        assertEquals(listOf(true, false, false), listOf(op(">=", "2", "2"), op(">=", "1", "2"), op(">=", "x", "2")))
        // isDefined is true even for the empty text and false only for null.
        assertEquals(listOf(true, false), listOf(op("isDefined", "", null), op("isDefined", null, null)))
        assertEquals(listOf(true, false), listOf(op("isUndefined", null, null), op("isUndefined", "a", null)))
        // isEmptyArray reads a JSON array on the left; the right side is unused.
        assertEquals(listOf(true, false), listOf(op("isEmptyArray", JsonParser.parseString("[]"), null), op("isEmptyArray", JsonParser.parseString("[1]"), null)))
        // contains returns false here even for equal texts.
        assertEquals(false, op("contains", "a", "\"a\""))
    }

    @Test
    fun aStepBindsNullValuesAsAbsentSkipsAGroupOfNoGroupKindAndKeepsAFractionalPick() {
        // The option values are a fractional number and an object. The value is spliced in as raw
        // JSON, so null, a number or an object can be given.
        fun picker(name: String, value: String) = """{"kind": "Picker", "name": "$name", "category": "Input",
            "parameters": {"options": [{"label": "Half", "value": 2.5}, {"label": "Any", "value": {"id": 1}}]}, "value": $value}"""
        val anyValue = """{"id": 1}"""
        // Building the model must not fail on the Header1 group or the AddressPin component; only
        // group F is read back afterwards.
        val screen = ScreenModel(json("""{"sectionName": "s", "name": "n", "componentGroups": [
            {"kind": "Header1", "name": "H", "components": []},
            {"kind": "Body", "name": "F", "components": [
                {"kind": "TextInput", "name": "t", "category": "Input", "parameters": {}, "value": null},
                {"kind": "AddressPin", "name": "pin", "category": "Input", "parameters": {}, "value": null},
                ${picker("none", "null")}, ${picker("half", "2.5")}, ${picker("any", anyValue)}]}]}"""), "/flows/test", "t")
        // A JSON null value binds as Kotlin null, not as a JsonNull or the text null.
        assertNull((screen.findComponent("F", "t") as TextInputComponent).value)
        assertNull((screen.findComponent("F", "none") as PickerComponent).value)
        // The pick 2.5 stays a Double and is not rounded.
        assertEquals(2.5, (screen.findComponent("F", "half") as PickerComponent).value)
        // An object pick is kept as compact JSON text, so the spacing of the input is lost.
        assertEquals("""{"id":1}""", (screen.findComponent("F", "any") as PickerComponent).value)
    }

    @Test
    fun aPopupShowsOnlyWhenAllItsConditionsHoldAndTheFirstByPriorityWins() {
        // Each popup is tied to the Cta.go button through its actionIdentifier and carries a raw
        // JSON conditions array. The assertions identify the popup by endpoint, which they expect
        // to be the text given as name.
        fun popup(name: String, priority: Int, conditions: String) = """{"kind": "ActionConfirmationPopup", "name": "$name", "category": "Display",
            "priority": $priority, "parameters": {"headerText": "$name", "confirmButton": {"buttonType": "primary", "buttonText": "Go on"}},
            "displayRule": {"actionIdentifier": {"componentGroupName": "Cta", "componentName": "go"}, "conditions": $conditions}}"""
        // In a condition, an object value names a component whose value is tested, while a plain
        // string such as "3" is tested as a literal.
        val a = """{"componentGroupName": "F", "componentName": "a"}"""
        val b = """{"componentGroupName": "F", "componentName": "b"}"""
        // Three popups are defined. late (priority 2) needs a == x and b defined. early (priority
        // 1) needs a == y, "3" >= 2 and b undefined. other has no conditions but is pointed at a
        // stop button, so it never answers for go.
        val screen = ScreenModel(json("""{"sectionName": "s", "name": "n",
            "componentGroups": [{"kind": "Body", "name": "F", "components": [
                {"kind": "TextInput", "name": "a", "category": "Input", "parameters": {}},
                {"kind": "SingleSelect", "name": "b", "category": "Input", "parameters": {"options": [{"label": "One", "value": "1"}]}}]}],
            "ctaComponentGroup": {"kind": "Cta", "name": "Cta", "components": [{"kind": "PrimaryCta", "name": "go", "category": "Action", "parameters": {}}]},
            "popups": [
                ${popup("late", 2, """[{"value": $a, "expected": {"operator": "==", "value": "x"}}, {"value": $b, "expected": {"operator": "isDefined"}}]""")},
                ${popup("early", 1, """[{"value": $a, "expected": {"operator": "==", "value": "y"}}, {"value": "3", "expected": {"operator": ">=", "value": 2}}, {"value": $b, "expected": {"operator": "isUndefined"}}]""")},
                ${popup("other", 0, "[]").replace("\"go\"", "\"stop\"")}]}"""), "/flows/test", "t")
        val go = screen.findComponent("Cta", "go")!!
        val a1 = screen.findComponent("F", "a") as TextInputComponent
        val b1 = screen.findComponent("F", "b") as SingleSelectComponent

        // findPopupFor gives the popup for go whose conditions all hold, or null when none does.
        fun shown() = screen.findPopupFor(go)?.endpoint
        // At the start a is unset and b undefined, so late fails on a == x and early fails on a ==
        // y.
        assertNull("no condition set holds", shown())
        a1.setValue("x")
        assertNull("the first condition alone is not enough", shown())
        b1.setValue("1")
        // With a = x and b chosen, only late's two conditions hold.
        assertEquals("late", shown())
        // a button given without text or frame style still styles, as the popup does before it shows
        assertEquals("Go on", screen.findPopupFor(go)!!.resolveStyle().confirmButton!!.buttonText)
        a1.setValue("y")
        // a is y, but b still holds 1, so early's isUndefined condition fails.
        assertNull("early wants b undefined", shown())
        b1.setValue(null)
        // Clearing b makes all three of early's conditions hold.
        assertEquals("early", shown())
        a1.setValue("x")
        // With a back at x and b undefined, late lacks b and early lacks a == y, so neither shows.
        assertNull(shown())
    }
}
