package ru.obmerix.app.auth

/**
 * Error body sent by the server.
 */
interface CometaError {
    var errorSection: String?
    var errorCode: Int?
    var message: String?
    var detail: String?
}
