package com.fentera.baselibrary.base_framework

import androidx.lifecycle.ViewModel

/**
 * ViewModel 基类
 */
open class BaseViewModel : ViewModel()
