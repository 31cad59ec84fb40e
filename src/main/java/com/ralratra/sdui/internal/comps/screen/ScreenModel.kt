/*
 * Builds one server-driven screen from a JSON object and keeps it in step with user input while it
 * is shown. Construction parses the component, CTA and nav-bar groups into rows of components
 * packed by width, then popups, action enable rules and screen analytics. Each value component
 * gets this model as its change listener, and each component with parameters registers its own
 * analytics and client triggers. Value changes come back through notifyChanged, which re-checks
 * the enable rules against current values. Value collection, popup lookup, trigger runs and
 * analytics all walk the same group, row and component tree in parse order, looking components up
 * by group name and component name.
 */
package com.ralratra.sdui.internal.comps.screen

import androidx.lifecycle.Lifecycle
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.anal.ScreenAnalytics
import com.ralratra.sdui.internal.comps.cigger.TriggerManager
import com.ralratra.sdui.internal.comps.library.ComponentLibraryRegistry
import com.ralratra.sdui.internal.comps.model.ComponentModel
import com.ralratra.sdui.internal.comps.model.ErrorComponent
import com.ralratra.sdui.internal.comps.model.GridComponent
import com.ralratra.sdui.internal.comps.model.component.ActivityResultHandler
import com.ralratra.sdui.internal.comps.model.component.Toggleable
import com.ralratra.sdui.internal.comps.model.component.UploadHandler
import com.ralratra.sdui.internal.comps.model.component.ValueComponent
import com.ralratra.sdui.internal.comps.model.component.Styled
import com.ralratra.sdui.internal.comps.operator.OperatorFactory
import com.ralratra.sdui.internal.comps.style.LottieStyle
import com.ralratra.sdui.internal.comps.style.TextComponentStyle
import com.ralratra.sdui.internal.http.ComponentIdentifier
import com.ralratra.sdui.internal.http.DataField
import com.ralratra.sdui.internal.ui.pre.PreAct
import com.ralratra.sdui.internal.util.AppUtils
import kotlinx.coroutines.CoroutineScope

@Suppress("MemberVisibilityCanBePrivate", "unused")
class ScreenModel(
    jsonObject: JsonObject,
    private val viewUri: String,
    val traversalId: String
) : ValueComponent.ChangeListener {

    /**
     * An absent "kind" gives an empty string, so isPage is then false.
     */
    var kind = jsonObject.get("kind")?.asString ?: ""

    /**
     * Copied into every created component's elementId.
     */
    var sectionName = jsonObject.get("sectionName")?.asString ?: ""

    /**
     * Copied into every created component's selector.
     */
    var name = jsonObject.get("name")?.asString ?: ""

    var lifecycle: Lifecycle? = null

    /**
     * Filled in parse order: componentGroups, then ctaComponentGroup, then navBarComponentGroup.
     * Lookups scan in this order, so the first matching component wins.
     */
    var groups = ArrayList<ScreenGroup>()

    /**
     * Order matters: getRequirementsFor uses the first rule that names a given action.
     */
    var enableRules = ArrayList<ActionEnableRule>()
        private set

    /**
     * Both helpers receive this before the init block runs, so they are created before any parsing
     * registers analytics or triggers with them.
     */
    internal val analytics = ScreenAnalytics(this)
    private val triggers = TriggerManager(this)

    var screenStyle: LottieStyle? = null

    var layoutStyle: TextComponentStyle? = null

    /**
     * Sorted in place by priority the first time findPopupFor runs with more than one entry, so
     * the list's order can change after parsing.
     */
    private var popups = ArrayList<ActionConfirmationPopup>()

    var loadState = AnimationType.SKELETON

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so every collection
     * above must stay declared before this block or parsing would write into uninitialized fields.
     */
    init {
        parseGroups(jsonObject, "componentGroups")
        parseGroups(jsonObject, "ctaComponentGroup")
        parseGroups(jsonObject, "navBarComponentGroup")
        parsePopups(jsonObject)
        parseEnableRules(jsonObject)
        parseAnalytics(jsonObject)
    }

    val isPage: Boolean
        get() = kind == "Page"

    fun resetToSkeleton() {
        loadState = AnimationType.SKELETON
    }

    // Pairs each collected value with the identifier name of its component
    fun collectNamedValues(): ArrayList<Pair<String, Any?>> {
        // Goes through collectValues, so it has the same filtering and the same upload-path side
        // effect. Each name comes from the identifier built there from the component's text and
        // endpoint.
        val namedValues = ArrayList<Pair<String, Any?>>()

        for (dataField in collectValues()) {
            namedValues.add(Pair(dataField.componentIdentifier.identifierName, dataField.value))
        }

        return namedValues
    }

    /**
     * Walks groups, rows and components in order and includes only valid value components. Upload
     * handlers contribute a copy of their file list (their views clear the live list when
     * destroyed), first recording the current path while the handler is active. Other components
     * contribute value. Each entry is keyed by group name and component name.
     */
    fun collectValues(): ArrayList<DataField> {
        val collectedValue = ArrayList<DataField>()

        for (pcGroup in groups) {
            for (itemRow in pcGroup.rows) {
                for (pactComponent in itemRow.components) {
                    if (pactComponent is ValueComponent<*>) {
                        if (pactComponent.isValid) {
                            val value: Any? = if (pactComponent is UploadHandler) {
                                if (pactComponent is ActivityResultHandler && pactComponent.isActive) {
                                    recordCurrentPath(pactComponent)
                                }
                                ArrayList(pactComponent.files)
                            } else {
                                pactComponent.value
                            }

                            collectedValue.add(
                                DataField(
                                    ComponentIdentifier(
                                        pactComponent.text,
                                        pactComponent.endpoint
                                    ), value
                                )
                            )
                        }
                    }
                }
            }
        }

        return collectedValue
    }

    /**
     * Fires this screen's own appear analytics first, then the flow-level library tracking looked
     * up under viewUri.
     */
    fun onAppear() {
        analytics.triggerViewAppears()

        ComponentLibraryRegistry.ComponentLoader.getFlowAnalytics(viewUri).trackLibraryOnViewAppears(this)
    }

    fun onDisappear() {
        analytics.triggerViewDisappears()

        ComponentLibraryRegistry.ComponentLoader.getFlowAnalytics(viewUri).trackLibraryOnViewDisappears(this)
    }

    /**
     * Re-evaluates every action enable rule against the current values, so the actions show the
     * state their dependencies call for when the screen is (re)shown.
     */
    fun refresh() {
        notifyChanged()
    }

    fun markInScreen() {
        loadState = AnimationType.IN_SCREEN
    }

    /**
     * mode holds the component's JSON "category", so only components categorised as "Action" that
     * can be toggled are affected.
     */
    fun updateActionEnabled(pactComponent: ComponentModel<*, *>) {
        if (pactComponent.mode != "Action") {
            return
        }

        if (pactComponent !is Toggleable) {
            return
        }

        // The action is reset to enabled before every check, so it turns back on once all its
        // dependencies report "OK". It is disabled when any dependency is a value component whose
        // validate() is not "OK". Dependencies that are missing or hold no value do not block it.
        var enabled = true
        pactComponent.setEnabled(enabled)

        // Null only when no rule names this action, and then the action stays enabled. A rule with
        // no listed fields or permissions yields an empty list, which also leaves it enabled.
        val dependencies =
            getRequirementsFor(pactComponent.text, pactComponent.endpoint) ?: return

        for (dependency in dependencies) {
            val sourceComponent = findComponent(
                dependency.componentGroupName,
                dependency.componentName
            )

            if (sourceComponent is ValueComponent<*> && sourceComponent.validate() != ValueComponent.OK) {
                enabled = false
                pactComponent.setEnabled(enabled)
                break
            }
        }
    }

    /**
     * The first/last flags are worked out per key. An array of three groups marks element 0 first
     * and element 2 last, a one-element array or a single object is both, and a CTA group is its
     * own first and last even when componentGroups exist.
     */
    fun parseGroups(jsonObject: JsonObject, groupName: String) {
        if (jsonObject.get(groupName) == null) {
            return
        }

        if (jsonObject.get(groupName).isJsonArray) {
            val array = jsonObject.get(groupName).asJsonArray

            for (i in 0 until array.size()) {
                val elem = array.get(i)
                parseGroup(elem, i == 0, i == array.size() - 1)
            }
        } else {
            val elem = jsonObject.get(groupName)
            parseGroup(elem, true, true)
        }
    }

    fun parseGroup(
        groupJsonElement: JsonElement,
        isFirstGroup: Boolean,
        isLastGroup: Boolean
    ) {
        // A non-object element, or a kind that does not create a GridComponent, is dropped here
        // with no components parsed.
        val pcGroup = createGroup(groupJsonElement, isFirstGroup, isLastGroup) ?: return
        val psGroup = ScreenGroup(pcGroup)
        parseComponents(groupJsonElement, psGroup)
        groups.add(psGroup)
    }

    /**
     * Packs components into rows left to right until their weights would exceed 1.0. For example,
     * weights 0.5, 0.5 and 0.7 give the rows [0.5, 0.5] and [0.7]. The last row is always appended
     * after the loop, so a group with no components still holds one empty row.
     */
    fun parseComponents(groupJsonElement: JsonElement, psGroup: ScreenGroup) {
        if (!groupJsonElement.isJsonObject) {
            return
        }

        val groupJsonObject = groupJsonElement.asJsonObject
        // A missing "components" key gives an empty array, and the side names fall back to empty
        // strings.
        val componentJsonArray = groupJsonObject.get("components")?.asJsonArray ?: JsonArray()
        val leftComponentName = groupJsonObject.get("leftComponentName")?.asString ?: ""
        val centerComponentName = groupJsonObject.get("centerComponentName")?.asString ?: ""
        val rightComponentName = groupJsonObject.get("rightComponentName")?.asString ?: ""

        var currentRow = ScreenGroup.ComponentRow()
        // Store left, center, right component names before loop
        psGroup.leftName = leftComponentName
        psGroup.centerName = centerComponentName
        psGroup.rightName = rightComponentName

        var totalRowWeight = 0.0f
        for (componentJsonElement in componentJsonArray) {
            if (!componentJsonElement.isJsonObject) {
                continue
            }

            // The whole array is passed so createComponent can tell whether this entry is the
            // first or last of its kind.
            val pactComponent = createComponent(componentJsonElement, psGroup, componentJsonArray)
            val componentWeight = pactComponent.weight
            if (totalRowWeight + componentWeight <= 1.0) {
                currentRow.components.add(pactComponent)
                totalRowWeight += componentWeight
            } else {
                psGroup.rows.add(currentRow)
                currentRow = ScreenGroup.ComponentRow()
                currentRow.components.add(pactComponent)
                totalRowWeight = componentWeight
            }
        }

        psGroup.rows.add(currentRow)
    }

    /**
     * Styles are applied first so that style carries the parsed width. A missing width, a
     * negative width or an unstyled component all count as a full-row weight of 1.
     */
    fun computeWeight(pactComponent: ComponentModel<*, *>): Float {

        // Runs before the width is read because the width is taken from the applied style. For
        // example, a width of 0.5 gives 0.5 and a width of -1 gives 1. A width of 0 gives 0, so
        // that component never forces a row break. A width of 2 starts a new row on its own and
        // pushes the next component onto another new row.
        pactComponent.applyStyles()

        val weight = if (pactComponent.style is Styled) {
            val width = (pactComponent.style as Styled).style?.width
            var intWidth = width?.toFloat() ?: 1f

            if (intWidth < 0) {
                intWidth = 1f
            }

            intWidth
        } else {
            1f
        }

        return weight
    }

    internal fun createGroup(
        groupJsonElement: JsonElement,
        isFirstGroup: Boolean,
        isLastGroup: Boolean
    ): GridComponent? {
        if (!groupJsonElement.isJsonObject) {
            return null
        }

        val groupJsonObject = groupJsonElement.asJsonObject
        val kind = groupJsonObject.get("kind")?.asString ?: ""
        // The group object is configured even when it is not a GridComponent, but it is then
        // discarded by the final cast.
        val pcGroup = ComponentLibraryRegistry.ComponentLoader.createComponentWithDefaults(kind)
        pcGroup.libraryName = kind

        val name = groupJsonObject.get("name")?.asString ?: ""
        // Components read this group name into their text field, so it must be set before
        // parseComponents runs.
        pcGroup.endpoint = name
        // As for components: the flow library is looked up under the view URI.
        pcGroup.name = viewUri

        val parameters = groupJsonObject.get("parameters")?.asJsonObject ?: JsonObject()
        pcGroup.screenStyleJsonObject = parameters

        // A missing alwaysOnTop means the group is not floating.
        val alwaysOnTop = parameters.get("alwaysOnTop")?.asBoolean ?: false
        (pcGroup as? GridComponent)?.isFloating = alwaysOnTop

        // The parameters are applied first, then the complete group object is bound.
        pcGroup.updateFromJson(parameters)
        pcGroup.onJsonBound(groupJsonObject)

        if (isFirstGroup) {
            pcGroup.stateSet.add("first-child")
        }

        if (isLastGroup) {
            pcGroup.stateSet.add("last-child")
        }

        return pcGroup as? GridComponent
    }

    fun parseAnalytics(jsonObject: JsonObject) {
        if (jsonObject.has("analytics") && jsonObject.get("analytics").isJsonObject) {
            val jsonAnalytics = jsonObject.get("analytics").asJsonObject
            analytics.loadViewAnalytics(jsonAnalytics)
        }
    }

    /**
     * Reports whether pre-process actions are registered for the identifier; getTriggerValue runs
     * them.
     */
    internal fun isHandled(componentIdentifier: ComponentIdentifier): Boolean {
        return triggers.hasPreProcessActions(componentIdentifier)
    }

    internal fun parseComponentAnalytics(
        componentIdentifier: ComponentIdentifier,
        componentJsonObject: JsonObject
    ) {

        if (componentJsonObject.has("analytics") && componentJsonObject.get("analytics").isJsonObject) {

            val jsonAnalytics = componentJsonObject.get("analytics").asJsonObject
            analytics.loadActionAnalytics(componentIdentifier, jsonAnalytics)
        }
    }

    /**
     * The clientTriggers object is registered under the component's group name and component name,
     * which later trigger lookups must match.
     */
    internal fun applyClientTriggers(
        componentIdentifier: ComponentIdentifier,
        componentJsonObject: JsonObject
    ) {
        triggers.registerActions(componentIdentifier, componentJsonObject)
    }

    /**
     * There is no catch here, so a rule Gson cannot map throws out of the constructor, unlike a
     * bad popup.
     */
    fun parseEnableRules(jsonObject: JsonObject) {

        if (jsonObject.has("actionEnableRules") && jsonObject.get("actionEnableRules").isJsonArray) {
            val ruleArray = jsonObject.get("actionEnableRules").asJsonArray

            for (enabler in ruleArray) {
                val rule = AppUtils.gson.fromJson(enabler, ActionEnableRule::class.java)
                enableRules.add(rule)
            }
        }
    }

    /**
     * Each popup is both deserialized as an entry and built as a component with no group, so its
     * component has an empty group name, is not flagged, and gets no first/last state. The
     * component is attached only when it is an ErrorComponent. An exception stops parsing at that
     * entry: with three popups and a failing second one, only the first is kept.
     */
    fun parsePopups(jsonObject: JsonObject) {

        if (jsonObject.has("popups") && jsonObject.get("popups").isJsonArray) {
            try {
                if (jsonObject.get("popups").asJsonArray.size() == 0) {
                    return
                }

                val popupArray = jsonObject.get("popups").asJsonArray

                for (popupJsonElement in popupArray) {
                    val popupEntry = AppUtils.gson.fromJson(popupJsonElement, ActionConfirmationPopup::class.java)
                    val pactComponent = createComponent(popupJsonElement, null, null)
                    if (pactComponent is ErrorComponent) {
                        pactComponent.applyStyles()
                        popupEntry.pactComponent = pactComponent
                    }
                    popups.add(popupEntry)
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Reports whether post-process actions are registered; resolveTriggerValue runs them.
     */
    internal fun hasTriggers(componentIdentifier: ComponentIdentifier): Boolean {
        return triggers.hasPostProcessActions(componentIdentifier)
    }

    internal fun getTriggerValue(
        componentIdentifier: ComponentIdentifier,
        coroutineScope: CoroutineScope
    ): String {
        return triggers.runPreProcessActions(componentIdentifier, coroutineScope)
    }

    internal fun getRequirementsFor(
        componentGroupName: String,
        componentName: String
    ): ArrayList<ComponentIdentifier>? {

        for (rule in enableRules) {

            if (componentGroupName == rule.actionToEnable.componentGroupName) {
                if (componentName == rule.actionToEnable.componentName) {
                    val dependencies = ArrayList<ComponentIdentifier>()

                    // Data fields are listed before permissions. Both are checked the same way by
                    // updateActionEnabled.
                    if (rule.requiredDataFields != null && rule.requiredDataFields!!.size > 0)
                        dependencies.addAll(rule.requiredDataFields!!)

                    if (rule.requiredPermissions != null && rule.requiredPermissions!!.size > 0)
                        dependencies.addAll(rule.requiredPermissions!!)

                    return dependencies
                }
            }
        }

        return null
    }

    /**
     * Click analytics fire before the flow-level library action tracking.
     */
    internal fun triggerAction(componentIdentifier: ComponentIdentifier) {
        analytics.triggerClickActions(componentIdentifier)

        ComponentLibraryRegistry.ComponentLoader.getFlowAnalytics(viewUri).trackLibraryAction(this, componentIdentifier)
    }

    /**
     * Called by value components through the listener set in createComponent and by refresh. A
     * rule whose action is not found among the groups is skipped. Two rules for one action both
     * re-run the check, which always uses the first rule's requirements.
     */
    override fun notifyChanged() {
        for (rule in enableRules) {

            val action =
                findComponent(rule.actionToEnable.componentGroupName, rule.actionToEnable.componentName)

            if (action != null) {
                updateActionEnabled(action)

            }
        }
    }

    internal fun resolveTriggerValue(
        componentIdentifier: ComponentIdentifier,
        coroutineScope: CoroutineScope
    ): String {
        return triggers.runPostProcessActions(componentIdentifier, coroutineScope)
    }

    internal fun dispatchTrigger(componentIdentifier: ComponentIdentifier, kind: String, coroutineScope: CoroutineScope) {
        triggers.executeActionsOfKind(componentIdentifier, kind, coroutineScope)
    }

    internal fun findPopupFor(pactComponent: ComponentModel<*, *>): ErrorComponent? {

        if (popups.size > 1) {
            // sortWith is stable, so popups with equal priority keep their parse order. The first
            // popup in this order whose conditions all pass is returned.
            popups.sortWith(PopupPriorityComparator())
        }

        val availPopups = ArrayList<ActionConfirmationPopup>()

        for (popup in popups) {

            // Matches on the action's group name (text) and component name (endpoint).
            if (popup.displayRule.actionIdentifier.componentGroupName == pactComponent.text) {
                if (popup.displayRule.actionIdentifier.componentName == pactComponent.endpoint) {
                    availPopups.add(popup)
                }
            }
        }

        for (popup in availPopups) {

            var include = true

            for (condition in popup.displayRule.conditions) {
                // An object condition value is read as a component identifier and replaced by that
                // component's current value. Any other JSON value is compared as it stands. A
                // popup with no conditions always matches, and every condition must pass.
                var `val` = if (condition.value.isJsonObject) {

                    val identifier =
                        AppUtils.gson.fromJson(condition.value, ComponentIdentifier::class.java)
                    findComponent(identifier.componentGroupName, identifier.componentName)
                } else condition.value

                // A found value component is replaced by its value. A found component of another
                // type is passed to the operator as the component object, and an identifier that
                // matches nothing passes null.
                if (`val` is ValueComponent<*>) `val` = `val`.value

                // The operator is chosen by the condition's operator name. Once include is false,
                // && skips evaluate for the remaining conditions.
                val operator = OperatorFactory.Factory.create(condition.expected.operator)
                include = include && operator.evaluate(`val`, condition.expected.value)
            }

            if (include) {
                return popup.pactComponent
            }
        }

        return null
    }

    /**
     * Linear scan over grouped components only, so popup components are never found here.
     */
    fun findComponent(
        componentGroupName: String,
        componentName: String
    ): ComponentModel<*, *>? {
        for (pcGroup in groups) {
            for (itemRow in pcGroup.rows) {
                for (pactComponent in itemRow.components) {

                    if (pactComponent.text == componentGroupName) {
                        if (pactComponent.endpoint == componentName) {
                            return pactComponent
                        }
                    }
                }
            }
        }
        return null
    }

    fun createComponent(
        componentJsonElement: JsonElement,
        psGroup: ScreenGroup?,
        groupComponentList: JsonArray?
    ): ComponentModel<*, *> {

        val kind = componentJsonElement.asJsonObject.get("kind")?.asString
        val pactComponent = ComponentLibraryRegistry.ComponentLoader.createComponentWithDefaults(kind)
        // Every component is tagged with the view URI, traversal id, section name and screen name.
        pactComponent.name = viewUri
        pactComponent.tag = traversalId
        pactComponent.elementId = sectionName
        pactComponent.selector = name
        pactComponent.libraryName = kind ?: ""

        val componentName = componentJsonElement.asJsonObject.get("name")?.asString ?: ""
        pactComponent.endpoint = componentName

        // True only for components in a CTA group; popups pass no group and get false.
        pactComponent.flagged = psGroup?.isCta ?: false

        pactComponent.mode = componentJsonElement.asJsonObject.get("category")?.asString ?: ""

        // The group's name becomes this component's text. Together with endpoint, this is the
        // identifier that rules, popups, analytics and triggers use to find the component.
        pactComponent.text = psGroup?.pcGroup?.endpoint ?: ""

        val payloadJson = componentJsonElement.asJsonObject.get("parameters")?.asJsonObject ?: JsonObject()

        pactComponent.updateFromJson(payloadJson)
        pactComponent.onJsonBound(componentJsonElement.asJsonObject)

        pactComponent.styleJson = componentJsonElement.asJsonObject.get("payload")?.asJsonObject
        if (pactComponent is ValueComponent<*>) {
            // Lets every value change call notifyChanged, so enable rules are re-checked on each
            // edit.
            pactComponent.listener = this

            pactComponent.loadValidators(componentJsonElement.asJsonObject.get("validations")?.asJsonArray)
        }

        // Everything in this block runs only when "parameters" is present. Without it, the
        // component keeps its default weight, gets no first/last state, and registers no analytics
        // or client triggers.
        if (componentJsonElement.asJsonObject.get("parameters") != null) {
            val parameters = componentJsonElement.asJsonObject.get("parameters").asJsonObject
            pactComponent.screenStyleJsonObject = parameters

            // For the kinds [Text A, Button B, Text C], A is the first Text, C is the last Text,
            // and B is both the first and the last Button.
            if (isEdgeOfKind(componentJsonElement.asJsonObject, groupComponentList)) {
                pactComponent.stateSet.add("first-child")
            }

            if (isEdgeOfKind(
                    componentJsonElement.asJsonObject,
                    groupComponentList,
                    true
                )
            ) {
                pactComponent.stateSet.add("last-child")
            }

            // applyStyles runs inside computeWeight, so styles are applied only on this path.
            pactComponent.weight = computeWeight(pactComponent)

            // Built after text and endpoint are set, so analytics and triggers register under the
            // final identifier.
            val sourceIdentifier = ComponentIdentifier(pactComponent.text, pactComponent.endpoint)

            if (componentJsonElement.asJsonObject.get("analytics") != null &&
                componentJsonElement.asJsonObject.get("analytics").isJsonObject
            ) {
                parseComponentAnalytics(sourceIdentifier, componentJsonElement.asJsonObject)
            }
            if (componentJsonElement.asJsonObject.get("clientTriggers") != null &&
                componentJsonElement.asJsonObject.get("clientTriggers").isJsonObject
            ) {
                applyClientTriggers(
                    sourceIdentifier,
                    componentJsonElement.asJsonObject.get("clientTriggers").asJsonObject
                )
            }
        }

        return pactComponent
    }

    /**
     * Finds the first entry of the same kind, or the last one when reverse is set, and compares it
     * with the component using Gson's JsonObject equality, which compares members by content. Two
     * identical entries therefore both match. A null array or a component without a kind gives
     * false.
     */
    fun isEdgeOfKind(
        component: JsonObject,
        componentGroup: JsonArray?,
        reverse: Boolean = false
    ): Boolean {

        var edgeComponent: JsonObject? = null

        if (componentGroup == null) {
            return false
        }

        val kind = component.get("kind")?.asString ?: return false

        for (componentElm in componentGroup) {
            if (!componentElm.isJsonObject) {
                continue
            }

            val first = componentElm.asJsonObject
            val firstKind = first.get("kind")?.asString
            if (firstKind != kind) {
                continue
            }

            edgeComponent = componentElm.asJsonObject

            if (!reverse) {
                break
            }
        }

        return edgeComponent == component
    }

    /**
     * Unlike findComponent, an invalid or non-value component with the same identifier is skipped
     * and the scan goes on, so the result is null when no valid match exists.
     */
    internal fun findValue(componentIdentifier: ComponentIdentifier): DataField? {
        for (pcGroup in groups) {
            for (itemRow in pcGroup.rows) {
                for (pactComponent in itemRow.components) {

                    if (pactComponent is ValueComponent<*>) {
                        if (pactComponent.isValid) {

                            if (pactComponent.text == componentIdentifier.componentGroupName) {
                                if (pactComponent.endpoint == componentIdentifier.componentName) {
                                    return DataField(
                                        ComponentIdentifier(
                                            pactComponent.text,
                                            pactComponent.endpoint
                                        ), pactComponent.value
                                    )
                                }
                            }

                        }
                    }
                }
            }
        }

        return null
    }

    companion object {
        /**
         * The argument must be an UploadHandler, because the cast below throws otherwise. The
         * current path fills the first empty-string slot or is appended, and a path already
         * present is left alone. For example, with ["a", ""] and path "b" the list becomes ["a",
         * "b"], and with ["a"] it also becomes ["a", "b"]. An empty path changes nothing.
         */
        fun recordCurrentPath(pactComponent: ComponentModel<*, *>) {
            var current = PreAct.firstUri?.path ?: ""
            if (current.isNotEmpty()) {
                val target  = pactComponent as UploadHandler
                if (!target.files.contains(current)) {
                    val emptyIdx = target.files.indexOfFirst { it is String && it.isEmpty() }
                    if (emptyIdx >= 0) {
                        target.files[emptyIdx] = current
                    } else {
                        target.files.add(current)
                    }
                }
            }
        }
    }

    /**
     * Links itself into its GridComponent on creation. The isCta, isNavBar and isScanner checks
     * compare the group's libraryName, which holds its JSON kind.
     */
    class ScreenGroup internal constructor(internal val pcGroup: GridComponent) {

        init {
            pcGroup.screenGroup = this
        }

        val isCta: Boolean
            get() = pcGroup.libraryName == "Cta"

        val isNavBar: Boolean
            get() = pcGroup.libraryName == "NavBar"

        val isScanner: Boolean
            get() = pcGroup.libraryName == "Scanner"
        
        /**
         * Set from the group's left, center and right component names; each is empty when that
         * name is absent.
         */
        var leftName = ""
        var centerName = ""
        var rightName = ""

        val rows = ArrayList<ComponentRow>()

        /**
         * One horizontal line of components whose weights add up to at most 1.0, except for a
         * single component that is wider on its own.
         */
        class ComponentRow {
            val components = ArrayList<ComponentModel<*, *>>()
        }
    }
}
