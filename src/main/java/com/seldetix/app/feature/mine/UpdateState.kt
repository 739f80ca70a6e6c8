/*
 * Lists the six states an update check and download can be in.
 */
package com.seldetix.app.feature.mine

enum class UpdateState { Checking, UpdateAvailable, Latest, Downloading, Ready, Error }
