package com.ralratra.sdui.internal.http

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.http.model.AppInfo
import com.ralratra.sdui.internal.http.model.DecodeRawData
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Interface for interacting with server and receiving server's response from server driven UI rest API
 */
internal interface ApiService {

    /**
     * Create a traversal for the given view.
     *
     * @param viewUri The viewUri path
     * @param requestBody The request body
     * @return [JsonObject] object of the traversal
     */
    @POST("/api{viewUri}/traversals")
    suspend fun createTraversal(
        @Path(value = "viewUri", encoded = true) viewUri: String,
        @Body requestBody: JsonObject
    ): JsonObject

    /**
     * Post an action of a traversal to server.
     *
     * @param viewUri The viewUri path
     * @param traversalId The traversalId path
     * @param processActionRequest JSON body for post request
     * @return [JsonElement] response from server
     */
    @POST("/api{viewUri}/traversals/{traversalId}/processAction")
    suspend fun processTraversalAction(
        @Path(value = "viewUri", encoded = true) viewUri: String,
        @Path("traversalId") traversalId: String,
        @Body processActionRequest: ProcessActionRequest
    ): JsonElement

    /**
     * Get the upload configs for the given number of urls.
     *
     * @param viewUri The viewUri path
     * @param traversalId The traversalId path
     * @param sectionName The sectionName path
     * @param stepName The stepName path
     * @param componentGroupName The componentGroupName path
     * @param componentName The componentName path
     * @param numUrls Integer query params
     * @return [JsonArray] of the upload configs
     */
    @GET("/api{viewUri}/traversals/{traversalId}/sections/{sectionName}/steps/{stepName}/componentGroups/{componentGroupName}/components/{componentName}/uploadConfigs")
    suspend fun getUploadConfigsForUrls(
        @Path(value = "viewUri", encoded = true) viewUri: String,
        @Path("traversalId") traversalId: String,
        @Path("sectionName") sectionName: String,
        @Path("stepName") stepName: String,
        @Path("componentGroupName") componentGroupName: String,
        @Path("componentName") componentName: String,
        @Query("numUrls") numUrls: Int
    ): JsonArray

    /**
     * Decode data and get the [JsonObject] return from Server
     *
     * @param viewUri The viewUri path
     * @param traversalId The traversalId path
     * @param sectionName The sectionName path
     * @param stepName The stepName path
     * @param componentGroupName The componentGroupName path
     * @param componentName The componentName path
     * @param data [DecodeRawData] as the content to decode
     * @return [JsonObject] as the result of the decoding
     */
    @POST("/api{viewUri}/traversals/{traversalId}/sections/{sectionName}/steps/{stepName}/componentGroups/{componentGroupName}/components/{componentName}/decode")
    suspend fun decodeComponent(
        @Path(value = "viewUri", encoded = true) viewUri: String,
        @Path("traversalId") traversalId: String,
        @Path("sectionName") sectionName: String,
        @Path("stepName") stepName: String,
        @Path("componentGroupName") componentGroupName: String,
        @Path("componentName") componentName: String,
        @Body data: DecodeRawData
    ): JsonObject

    /**
     * Return the upload config from server.
     *
     * @param viewUri The viewUri path
     * @param traversalId The traversalId path
     * @param sectionName The sectionName path
     * @param stepName The stepName path
     * @param componentGroupName The componentGroupName path
     * @param componentName The componentName path
     * @return [JsonObject] The json object of upload config response from server
     */
    @GET("/api{viewUri}/traversals/{traversalId}/sections/{sectionName}/steps/{stepName}/componentGroups/{componentGroupName}/components/{componentName}/uploadConfig")
    suspend fun getUploadConfig(
        @Path(value = "viewUri", encoded = true) viewUri: String,
        @Path("traversalId") traversalId: String,
        @Path("sectionName") sectionName: String,
        @Path("stepName") stepName: String,
        @Path("componentGroupName") componentGroupName: String,
        @Path("componentName") componentName: String
    ): JsonObject

    /**
     * Get the server current step object
     *
     * @param viewUri The viewUri path
     * @param traversalId The traversalId path
     * @return [JsonObject] object of the current step
     */
    @GET("/api{viewUri}/traversals/{traversalId}/currentStep")
    suspend fun getCurrentStep(
        @Path(value = "viewUri", encoded = true) viewUri: String,
        @Path("traversalId") traversalId: String
    ): JsonObject

    /**
     * Post an action to server.
     *
     * @param viewUri The viewUri path
     * @param requestQueryMap Contains the query name and its value that will used to build query parameters
     * @param processActionRequest JSON body for post request
     * @return [JsonElement] response from server
     */
    @POST("/api{viewUri}/processAction")
    suspend fun processAction(
        @Path(value = "viewUri", encoded = true) viewUri: String,
        @QueryMap requestQueryMap: Map<String, String>,
        @Body processActionRequest: ProcessActionRequest
    ): JsonElement

    /**
     * Get the view object of the given viewUri
     *
     * @param viewUri The viewUri path
     * @param requestQueryMap Contains the query name and its value that will used to build query parameters
     * @return [JsonObject] response from server
     */
    @GET("/api{viewUri}")
    suspend fun getView(
        @Path(value = "viewUri", encoded = true) viewUri: String,
        @QueryMap requestQueryMap: Map<String, String>
    ): JsonObject

    /**
     * Get the library of the view from server side
     *
     * @param viewUri The viewUri path
     * @return [JsonObject] library response
     */
    @GET("/api{viewUri}/library")
    suspend fun getLibrary(
        @Path(value = "viewUri", encoded = true) viewUri: String
    ): JsonObject

    /**
     * Get the app info from server side
     *
     * @return [AppInfo] response
     */
    @GET("/api/appInfo")
    suspend fun getAppInfo(): AppInfo

    /**
     * Get the autocomplete result from server
     *
     * @param viewUri The viewUri path
     * @param sectionName The sectionName path
     * @param stepName The stepName path
     * @param componentGroupName The componentGroupName path
     * @param componentName The componentName path
     * @param term [String] query params as user input keyword
     * @return [JsonArray] of the suggestions
     */
    @GET("/api{viewUri}/sections/{sectionName}/steps/{stepName}/componentGroups/{componentGroupName}/components/{componentName}/autocomplete")
    suspend fun getAutocomplete(
        @Path(value = "viewUri", encoded = true) viewUri: String,
        @Path("sectionName") sectionName: String,
        @Path("stepName") stepName: String,
        @Path("componentGroupName") componentGroupName: String,
        @Path("componentName") componentName: String,
        @Query("term") term: String
    ): JsonArray

    /**
     * Get the global library from server side
     *
     * @return [JsonObject] library response
     */
    @GET("/api/library")
    suspend fun getGlobalLibrary(): JsonObject

    /**
     * Get the upload configs to retrieve all the available configs for upload the file from server
     *
     * @param viewUri The viewUri path
     * @param traversalId The traversalId path
     * @param sectionName The sectionName path
     * @param stepName The stepName path
     * @param componentGroupName The componentGroupName path
     * @param componentName The componentName path
     * @return [JsonArray] of the upload configs
     */
    @GET("/api{viewUri}/traversals/{traversalId}/sections/{sectionName}/steps/{stepName}/componentGroups/{componentGroupName}/components/{componentName}/uploadConfigs")
    suspend fun getUploadConfigList(
        @Path(value = "viewUri", encoded = true) viewUri: String,
        @Path("traversalId") traversalId: String,
        @Path("sectionName") sectionName: String,
        @Path("stepName") stepName: String,
        @Path("componentGroupName") componentGroupName: String,
        @Path("componentName") componentName: String
    ): JsonArray
}
