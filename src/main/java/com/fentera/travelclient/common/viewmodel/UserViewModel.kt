package com.fentera.travelclient.common.viewmodel

typealias UserViewModel = IdentificationViewModel
