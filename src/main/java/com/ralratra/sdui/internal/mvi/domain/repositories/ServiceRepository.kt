/*
 * Declares the suspend backend calls used by the view models, each giving a Result: home and app
 * config, views by URI alone or with a query map or a traversal id, actions with a
 * ProcessActionRequest that yield any JsonElement rather than an object, and a view posted with a
 * JSON body.
 */
package com.ralratra.sdui.internal.mvi.domain.repositories

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.http.ProcessActionRequest
import com.ralratra.sdui.internal.http.model.AppInfo
import com.ralratra.sdui.internal.mvi.domain.Result

internal interface ServiceRepository {
    suspend fun fetchHome(): Result<JsonObject>
    suspend fun fetchAppConfig(): Result<AppInfo>
    suspend fun fetchView(viewUri: String): Result<JsonObject>
    suspend fun fetchViewWithQuery(viewUri: String, requestQueryMap: Map<String, String>): Result<JsonObject>
    suspend fun processActionWithQuery(
        viewUri: String,
        requestQueryMap: Map<String, String>,
        processActionRequest: ProcessActionRequest
    ): Result<JsonElement>
    suspend fun fetchTraversal(viewUri: String, traversalId: String): Result<JsonObject>
    suspend fun processAction(
        viewUri: String,
        traversalId: String,
        processActionRequest: ProcessActionRequest
    ): Result<JsonElement>
    suspend fun postView(viewUri: String, requestBody: JsonObject): Result<JsonObject>
}
