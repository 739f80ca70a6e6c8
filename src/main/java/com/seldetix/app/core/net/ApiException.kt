/*
 * An exception that carries an integer code alongside its message.
 */
package com.seldetix.app.core.net

class ApiException(val code: Int, message: String) : Exception(message)
