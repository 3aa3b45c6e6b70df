package com.fentera.travelclient.common.data

/**
 * 用户信息：用户、所在校区及其账户、所有校区账户、会员
 */
data class UserData(
    val userDO: UserDO?,
    val campusDO: CampusDO?,
    val campusUserDO: CampusUserDO?,
    val campusUserList: List<CampusUserDO>,
    val appUserVipVO: AppUserVipVO?
)
