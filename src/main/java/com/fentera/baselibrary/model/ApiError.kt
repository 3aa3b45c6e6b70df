package com.fentera.baselibrary.model

typealias ApiError = com.fentera.baselibrary.error.ApiException
