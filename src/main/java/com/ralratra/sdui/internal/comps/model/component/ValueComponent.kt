package com.ralratra.sdui.internal.comps.model.component

import com.google.gson.JsonArray
import com.ralratra.sdui.internal.comps.style.unit.LayoutStyle
import com.ralratra.sdui.internal.comps.style.unit.ShadowStyle
import com.ralratra.sdui.internal.comps.validation.BaseValidator
import com.ralratra.sdui.internal.comps.validation.RequiredRule
import com.ralratra.sdui.internal.comps.validation.ValidatorFactory

/**
 * Represents a UI component that can hold a value and be validated.
 *
 * @param TierModel The type of the component's value.
 * @property value The current value of the component, returned as the specified generic type.
 * @property rawValue The raw, unprocessed value of the component. Can be null.
 * @property validators A mutable list of validators to apply logic such as required, regex, etc.
 * @property listener A listener to notify when the component's value changes.
 *
 */
interface ValueComponent<TierModel> {

    /**
     * A listener to notify when the component's value changes.
     */
    var listener: ChangeListener?

    /**
     * The current value of the component, returned as the specified generic type.
     */
    val value: TierModel

    /**
     * The raw, unprocessed value of the component. May be null. Defaults to [value].
     */
    val rawValue: Any?
        get() = value

    /**
     * A mutable list of validators that define the validation rules.
     */
    var validators: ArrayList<BaseValidator>

    /**
     * The layout style applied to the component.
     */
    val layoutStyle: LayoutStyle

    /**
     * Applies a new value to the component and updates its representation.
     *
     * @param value The value to apply to the component.
     */
    fun setValue(value: TierModel)

    /**
     * Sets whether the value is required to be present for validation.
     *
     * @param set `true` to make the value required, `false` to make it optional.
     */
    fun setRequired(set: Boolean)

    /**
     * The background (shadow and corner) properties associated with the component.
     */
    val backgroundStyle: ShadowStyle

    /**
     * Parses validators from a JSON array and attaches them to the `validators` list.
     * Only entries with a `metadata` object holding a `category` are used.
     *
     * @param resetArray The JSON array containing validator definitions.
     */
    fun loadValidators(resetArray: JsonArray?) {
        // A null or empty array leaves the list unchanged. Existing validators are never cleared,
        // so loading the same array twice adds each validator twice.
        if (resetArray == null || resetArray.size() == 0) return

        for (i in 0 until resetArray.size()) {
            // Entries that are not JSON objects, such as strings or numbers, are skipped.
            if (!resetArray[i].isJsonObject) continue

            val jsonArray = resetArray[i].asJsonObject
            if (jsonArray == null || jsonArray["metadata"] == null) continue
            // Gson's asJsonObject throws if "metadata" is present but is not an object, so
            // definitions must keep it as an object.
            val metadata = jsonArray["metadata"].asJsonObject

            if (metadata.has("category")) {
                val category = metadata["category"].asString

                // The whole entry is passed to the factory, not only its metadata, so rule
                // parameters can sit beside "metadata".
                val validator = ValidatorFactory.create(category, jsonArray)
                validators.add(validator)
            }
        }
    }

    /**
     * Checks if the component is valid based on its current value and validation rules.
     *
     * @return `true` if the value is valid, `false` otherwise.
     */
    val isValid: Boolean

    /**
     * Called before validation runs. Does nothing by default.
     */
    fun prepare() {
    }

    /**
     * Validates the raw value of the component against all configured validators.
     * An empty value that is not required is valid.
     *
     * @return `"OK"` if valid, or the first validator's error message otherwise.
     */
    fun validate(): String {

        // Runs before rawValue is read, so an implementation can update the value that validation
        // sees.
        prepare()

        // Only the first RequiredRule in the list is consulted. With no RequiredRule the value
        // counts as optional.
        val required = (validators.find { it is RequiredRule } as RequiredRule?)?.required ?: false
        val currentValue = rawValue

        if (!required) {
            // An optional null or "" value skips every validator, including format rules such as
            // regex.
            if (currentValue == null || currentValue == "") {
                return Status.OK
            }
        }

        // Validators run in list order, and the first non-OK message is returned without running
        // the rest.
        for (validator in validators) {
            val response: String = validator.validate(currentValue)
            if (response != Status.OK) {
                return response
            }
        }

        return Status.OK
    }

    /**
     * A listener interface to notify when the value's state changes.
     */
    interface ChangeListener {
        /**
         * Called when the component's value changes.
         */
        fun notifyChanged()
    }

    /**
     * Status constants used in validations.
     */
    companion object Status {
        /** Returned when validation succeeds. */
        const val OK = "OK"

        /** The error status. */
        const val ERROR = "Error"
    }
}
