/*
 * Held-back part of app/util2/AppContext.kt (same facade, JvmName "AppContext"): newNamedExecutor is
 * library-derived (Crashlytics ExecutorUtils: q0 = named daemon ThreadFactory, r0 = shutdown-hook
 * runnable) and firebase-crashlytics is not a served library; nothing in the tree calls it.
 */
@file:JvmName("AppContext")

package app.util2

import d.b.b.g.e.k.q0
import d.b.b.g.e.k.r0
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

fun newNamedExecutor(name: String): ExecutorService {
    // Each call registers another shutdown hook, passing the executor, 2 and SECONDS to r0.
    val count = AtomicLong(1L)
    val execService: ExecutorService = Executors.newSingleThreadExecutor(q0(name, count))
    val shutDownTimeUnit = TimeUnit.SECONDS
    Runtime.getRuntime().addShutdownHook(
            Thread(
                    r0(name, execService, 2L, shutDownTimeUnit),
                    "Crashlytics Shutdown Hook for " + name
            ))

    return execService
}
