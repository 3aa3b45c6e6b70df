package com.fentera.baselibrary.util

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * 事件总线：一个实例，getDefault()/getInstance()/instance/get() 都取到它
 */
object RxBus {
    private val bus: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    val instance: RxBus get() = this
    fun getDefault(): RxBus = this
    @JvmName("instanceOf") fun getInstance(): RxBus = this
    fun get(): RxBus = this

    fun post(event: Any) = bus.onNext(event)

    fun <T> toObservable(eventType: Class<T>): Observable<T> = bus.ofType(eventType)
}
