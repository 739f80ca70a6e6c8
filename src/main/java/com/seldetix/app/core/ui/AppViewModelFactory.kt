package com.seldetix.app.core.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.seldetix.app.App

/** Small helper to inject App-scoped dependencies into ViewModels. */
class AppViewModelFactory(private val create: (App) -> ViewModel) : ViewModelProvider.Factory {
    /**
     * This cast is unchecked, so the lambda must return an instance of the requested modelClass.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = create(App.get()) as T
}
