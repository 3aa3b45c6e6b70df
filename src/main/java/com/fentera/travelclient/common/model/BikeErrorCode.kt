package com.fentera.travelclient.common.model

typealias BikeErrorCode = UserRequirement
