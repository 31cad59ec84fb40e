/*
 * Maps the kind strings used in screen metadata to concrete ScreenAction classes. Callers pass a
 * kind to Factory.create and run execute on the action they get back. A kind outside the table
 * yields null, so callers must handle that case.
 */
package com.ralratra.sdui.internal.comps.cigger.action

import com.ralratra.sdui.internal.comps.cigger.action.amplify.AmplifyConfirmSignUpAction
import com.ralratra.sdui.internal.comps.cigger.action.amplify.AmplifySignUpAction
import com.ralratra.sdui.internal.comps.cigger.action.amplify.EmailSignUpAction
import com.ralratra.sdui.internal.comps.cigger.action.amplify.ForgotPasswordAction
import com.ralratra.sdui.internal.comps.cigger.action.amplify.ForgotPasswordSubmitAction
import com.ralratra.sdui.internal.comps.cigger.action.amplify.ResendSignUpCodeAction
import com.ralratra.sdui.internal.comps.cigger.action.amplify.SdkCheckAction
import com.ralratra.sdui.internal.comps.cigger.action.amplify.SignInAction
import com.ralratra.sdui.internal.comps.cigger.action.amplify.SignOutAction
import com.ralratra.sdui.internal.comps.cigger.action.pact.PactResultAction
import com.ralratra.sdui.internal.comps.cigger.action.pact.ScreenStyleAction
import com.ralratra.sdui.internal.comps.cigger.action.pact.ShowMessageAction
import com.ralratra.sdui.internal.comps.cigger.action.scar.SmartcarConnectAction

/**
 * Action kind names and a factory creating the action for each kind.
 */
object ActionKinds {
    /**
     * Factory.create matches these values exactly and case-sensitively, so changing one changes
     * which metadata kind triggers the action.
     */
    const val SIGN_UP = "AmplifyAuthSignUp"
    const val VERIFY_ACCOUNT = "AmplifyAuthVerifyAccount"
    const val SIGN_IN = "AmplifyAuthSignIn"
    const val RESEND_CODE = "AmplifyAuthResendVerificationCode"
    const val FORGOT_PASSWORD = "AmplifyAuthForgotPassword"
    const val FORGOT_PASSWORD_SUBMIT = "AmplifyAuthForgotPasswordSubmit"
    const val SIGN_OUT = "AmplifyAuthSignOut"
    /**
     * This kind, LOADING_ANIMATION, PASSWORDLESS and SDK_EXIT are served by classes whose names
     * differ from the kind (SdkCheckAction, ScreenStyleAction, EmailSignUpAction,
     * PactResultAction), so find handlers through the factory.
     */
    const val REFRESH_ACCESS_TOKEN = "AmplifyAuthRefreshAccessToken"
    const val LOADING_ANIMATION = "LoadingAnimation"
    const val PASSWORDLESS = "AmplifyAuthPasswordless"
    const val CONNECT_VEHICLE = "ConnectVehicle"
    const val SDK_EXIT = "SdkExit"
    const val TOAST_MESSAGE = "ToastMessage"

    object Factory {
        /**
         * Builds a new instance on every call, so no state such as the model field carries over
         * between runs; for example, create("ToastMessage") returns a ShowMessageAction and
         * create("toastMessage") returns null.
         */
        fun create(kind: String): ScreenAction? = when (kind) {
            SIGN_UP -> AmplifySignUpAction()
            VERIFY_ACCOUNT -> AmplifyConfirmSignUpAction()
            SIGN_IN -> SignInAction()
            RESEND_CODE -> ResendSignUpCodeAction()
            FORGOT_PASSWORD -> ForgotPasswordAction()
            FORGOT_PASSWORD_SUBMIT -> ForgotPasswordSubmitAction()
            SIGN_OUT -> SignOutAction()
            REFRESH_ACCESS_TOKEN -> SdkCheckAction()
            LOADING_ANIMATION -> ScreenStyleAction()
            PASSWORDLESS -> EmailSignUpAction()
            CONNECT_VEHICLE -> SmartcarConnectAction()
            SDK_EXIT -> PactResultAction()
            TOAST_MESSAGE -> ShowMessageAction()
            else -> null
        }
    }
}
