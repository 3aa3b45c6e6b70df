package com.fentera.travelclient.main_travel.fence

/**
 * Zip combiner for the two loaders in loadFenceDetails; it always yields true.
 */
object FenceResultCombiner : io.reactivex.functions.BiFunction<Boolean, Boolean, Boolean> {
    override fun apply(firstResult: Boolean, secondResult: Boolean): Boolean {
        return combineResults(firstResult, secondResult)
    }

    internal fun combineResults(firstResult: Boolean, secondResult: Boolean): Boolean {
        // Both loads only need to finish; their individual results are ignored
        return true
    }
}
