/*
 * No-argument callback; the listener must fetch any result itself.
 */
package ru.obmerix.app.auth

interface OnResultReadyListener {
    fun onResultReady()
}
