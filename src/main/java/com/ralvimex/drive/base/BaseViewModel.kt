package com.ralvimex.drive.base

import androidx.lifecycle.ViewModel

/**
 * Parent of the app's plain view models; subclasses run their work in viewModelScope.
 */
open class BaseViewModel : ViewModel()
