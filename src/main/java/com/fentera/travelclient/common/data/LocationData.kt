/*
 * A mutable latitude and longitude pair that defaults to 0, 0.
 */
package com.fentera.travelclient.common.data

class LocationData(var lat: Double = 0.0, var lng: Double = 0.0)
