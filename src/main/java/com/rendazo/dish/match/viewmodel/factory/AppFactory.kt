/*
 * Gives ViewModelProvider an AppViewModel built on the given repository; asking for any class that
 * is not AppViewModel or a supertype of it throws.
 */
package com.rendazo.dish.match.viewmodel.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.rendazo.dish.match.db.AppRepository
import com.rendazo.dish.match.viewmodel.AppViewModel

class AppFactory(private val repository: AppRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(AppViewModel::class.java)) {
            // This unchecked cast holds because modelClass accepts an AppViewModel.
            return AppViewModel(repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
