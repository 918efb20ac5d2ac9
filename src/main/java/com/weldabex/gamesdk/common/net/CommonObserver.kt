/*
 * An RxJava Observer that ignores subscription, items and completion, and prints the stack trace
 * of any error. Subclasses override only the callbacks they need.
 */
package com.weldabex.gamesdk.common.net

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * RxJava请求的通用观察者，子类按需重写onNext/onError
 */
open class CommonObserver<T : Any> : Observer<T> {

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: T) {
    }

    override fun onError(e: Throwable) {
        e.printStackTrace()
    }

    override fun onComplete() {
    }
}
