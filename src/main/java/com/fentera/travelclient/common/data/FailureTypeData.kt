/*
 * Pairs an integer index with a title text for one failure type.
 */
package com.fentera.travelclient.common.data

data class FailureTypeData(
    val index: Int,
    val title: String
)
