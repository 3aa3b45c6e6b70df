package com.fentera.travelclient.common.viewmodel

/**
 * The wallet and Mine screens load the user under this name; IdentificationViewModel holds it.
 */
typealias UserViewModel = IdentificationViewModel
