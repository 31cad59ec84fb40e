/*
 * Turns each ApiService call into a suspend function that returns a Result instead of throwing.
 * Every method takes the same path: it switches to the io dispatcher from the injected
 * DispatcherProvider, calls one endpoint, and wraps the return value in Result.Success or any
 * Throwable in Result.Failure. No state is kept between calls, so the methods need no particular
 * call order. Several methods rename their arguments on the way to the service.
 */
package com.ralratra.sdui.internal.mvi.data.repositories

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.http.ApiService
import com.ralratra.sdui.internal.http.ProcessActionRequest
import com.ralratra.sdui.internal.http.model.AppInfo
import com.ralratra.sdui.internal.mvi.di.dispatchers.DispatcherProvider
import com.ralratra.sdui.internal.mvi.domain.Result
import com.ralratra.sdui.internal.mvi.domain.repositories.ServiceRepository
import kotlinx.coroutines.withContext

internal class DefaultAppRepository(
    private val dispatchersProvider: DispatcherProvider,
    private val appServiceApi: ApiService
) : ServiceRepository {

    /**
     * Takes no arguments because the home content comes from getGlobalLibrary rather than from a
     * view path.
     */
    override suspend fun fetchHome(): Result<JsonObject> =
        withContext(dispatchersProvider.io) {
            // The try sits inside withContext, so an error thrown on the io dispatcher becomes
            // Result.Failure there, and the caller receives a value rather than an exception.
            try {
                return@withContext Result.Success(appServiceApi.getGlobalLibrary())
            } catch (t: Throwable) {
                return@withContext Result.Failure(t)
            }
        }

    override suspend fun fetchAppConfig(): Result<AppInfo> =
        withContext(dispatchersProvider.io) {
            try {
                return@withContext Result.Success(appServiceApi.getAppInfo())
            } catch (t: Throwable) {
                return@withContext Result.Failure(t)
            }
        }

    /**
     * Works like fetchView but calls getView and forwards the query map unchanged, including when
     * it is empty.
     */
    override suspend fun fetchViewWithQuery(
        path: String,
        query: Map<String, String>
    ): Result<JsonObject> =
        withContext(dispatchersProvider.io) {
            try {
                return@withContext Result.Success(appServiceApi.getView(path, query))
            } catch (t: Throwable) {
                return@withContext Result.Failure(t)
            }
        }

    /**
     * Maps path to viewUri and query to requestQueryMap; the result is a JsonElement, so it may be
     * an array or a primitive rather than an object.
     */
    override suspend fun processActionWithQuery(
        path: String,
        query: Map<String, String>,
        request: ProcessActionRequest,
    ): Result<JsonElement> =
        withContext(dispatchersProvider.io) {
            try {
                return@withContext Result.Success(
                    appServiceApi.processAction(
                        viewUri = path,
                        requestQueryMap = query,
                        processActionRequest = request
                    )
                )
            } catch (t: Throwable) {
                return@withContext Result.Failure(t)
            }
        }

    /**
     * Calls processTraversalAction, not a plain action endpoint: id is sent as viewUri and key as
     * traversalId.
     */
    override suspend fun processAction(
        id: String,
        key: String,
        request: ProcessActionRequest
    ): Result<JsonElement> =
        withContext(dispatchersProvider.io) {
            try {
                return@withContext Result.Success(
                    appServiceApi.processTraversalAction(
                        viewUri = id,
                        traversalId = key,
                        processActionRequest = request
                    )
                )
            } catch (t: Throwable) {
                return@withContext Result.Failure(t)
            }
        }

    /**
     * Loads a view through getLibrary using only the path, with no query parameters.
     */
    override suspend fun fetchView(path: String): Result<JsonObject> =
        withContext(dispatchersProvider.io) {
            try {
                return@withContext Result.Success(appServiceApi.getLibrary(path))
            } catch (t: Throwable) {
                return@withContext Result.Failure(t)
            }
        }

    /**
     * Sends body to createTraversal with path as viewUri and wraps the returned object without
     * changing it.
     */
    override suspend fun postView(
        path: String,
        body: JsonObject,
    ): Result<JsonObject> =
        withContext(dispatchersProvider.io) {
            try {
                return@withContext Result.Success(
                    appServiceApi.createTraversal(
                        viewUri = path,
                        requestBody = body
                    )
                )
            } catch (t: Throwable) {
                return@withContext Result.Failure(t)
            }
        }

    /**
     * Uses the same id-to-viewUri and key-to-traversalId pairing as processAction to read the
     * current step.
     */
    override suspend fun fetchTraversal(
        id: String,
        key: String
    ): Result<JsonObject> =
        withContext(dispatchersProvider.io) {
            try {
                return@withContext Result.Success(
                    appServiceApi.getCurrentStep(
                        viewUri = id,
                        traversalId = key
                    )
                )
            } catch (t: Throwable) {
                return@withContext Result.Failure(t)
            }
        }

}
