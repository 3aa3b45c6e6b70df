/*
 * Holds the server base URL in a singleton.
 */
package com.fentera.travelclient.common.network

object ApiConfig {
    /**
     * Declared as a var, so callers can reassign it at runtime.
     */
    var baseUrl: String = "https://admin3-dev.travel.example"
}
