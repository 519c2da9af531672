package ru.obmerix.app.utils

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Runs actions on a fixed thread pool; the pool is rebuilt when a different size is asked for.
 */
class RAsync private constructor() {

    var settingPoolSize = Runtime.getRuntime().availableProcessors()

    private var poolSize = 0
    private var executor: ExecutorService? = null

    @Synchronized
    fun execute(action: () -> Unit, poolSize: Int) {
        if (executor == null || this.poolSize != poolSize) {
            executor?.shutdown()
            executor = Executors.newFixedThreadPool(poolSize)
            this.poolSize = poolSize
        }
        executor?.execute(action)
    }

    companion object {
        val instance: RAsync by lazy { RAsync() }
    }
}
