package com.fentera.travelclient.main_wallet.ui

var isFinishRequested = false
