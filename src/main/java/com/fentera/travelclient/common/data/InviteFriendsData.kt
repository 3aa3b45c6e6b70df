/*
 * Bundles an invitation code with a Boolean flag in one immutable value.
 */
package com.fentera.travelclient.common.data

data class InviteFriendsData(
    val available: Boolean, //信息是否可用
    val invitationCode: String//邀请码
)
