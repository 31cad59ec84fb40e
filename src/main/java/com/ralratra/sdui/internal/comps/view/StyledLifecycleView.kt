package com.ralratra.sdui.internal.comps.view

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.ralratra.sdui.internal.comps.style.AbstractStyle

/**
 * A view that is its own LifecycleOwner, backed by lifecycleRegistry, and applies a style of type
 * T.
 */
interface StyledLifecycleView<T : AbstractStyle<*>> : DefaultLifecycleObserver, LifecycleOwner {

    val lifecycleRegistry: LifecycleRegistry

    /**
     * By default the lifecycle is the registry itself; no state is moved here.
     */
    override val lifecycle: Lifecycle
        get() = LifecycleUtils.getLifecycleOf(this)

    fun applyStyle(pactComponentStyle: T)


    /**
     * Text input formats that a text field can be configured with.
     *
     * @property value The string representation of the text input type.
     */
    enum class TextInputType(val value: String) {
        // Each value is the string matched against a field's fieldFormat, for example "password"
        // selects masked input.
        SENTENCE("sentence"),

        ALL_CAPS("allCaps"),

        LOWER_CASE("lowercase"),

        PASSWORD("password"),

        NUMBER("number"),

        TITLE("title");
    }

    /**
     * Orientation options for layout components.
     *
     * @property value The string representation of the orientation type.
     */
    enum class Orientation(val value: String) {
        HORIZONTAL("horizontal"),

        VERTICAL("vertical"),

        HORIZONTAL_REVERSE("horizontal-reverse"),

        VERTICAL_REVERSE("vertical-reverse");
    }

    enum class Alignment(val value: String) {
        LEFT("left"),
        CENTER("center"),
        RIGHT("right"),
        LEFT_CENTER("left_center"),
        RIGHT_CENTER("right_center"),
        CENTER_VERTICAL("center_vertical"),
        TOP_CENTER("top_center");
    }


    object LifecycleUtils {
        fun <T : AbstractStyle<*>> getLifecycleOf(styledView: StyledLifecycleView<T>): Lifecycle {
            return styledView.lifecycleRegistry
        }
    }
}
