/*
 * Holds one shared action name constant for the Amplify actions.
 */
package com.ralratra.sdui.internal.comps.cigger.action.amplify

internal object AmplifyConstants {
    const val ACTION_NAME = "AmplifyAuthSignUp"
}
