/*
 * The HTTP verbs that HttpClient passes by name as the request method.
 */
package com.belbelix.sdk.network.http;

public enum HttpMethod {
    GET,
    POST
}
