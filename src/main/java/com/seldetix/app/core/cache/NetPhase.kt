/*
 * Three phases of a network request: in progress, succeeded or failed.
 */
package com.seldetix.app.core.cache

enum class NetPhase { LOADING, SUCCESS, FAILED }
