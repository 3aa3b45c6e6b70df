/*
 * Posting is serialized, so events may be posted from several threads. Subscribers get only events
 * posted after they subscribe.
 */
package com.fentera.baselibrary.util

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * 事件总线
 */
object RxBus {
    private val bus: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    fun post(event: Any) = bus.onNext(event)

    /**
     * ofType passes instances of the class and of its subclasses.
     */
    fun <T> toObservable(eventType: Class<T>): Observable<T> = bus.ofType(eventType)
}
