/*
 * One benefit in the membership page header: its title and icon.
 */
package com.fentera.travelclient.common.data

data class AppVipData(val title: String?, val icon: String?)
