// Stand-in for RxPermissions 2's Permission: a small working replacement written from this app's
// callers. One runtime permission's answer.
package com.tbruyelle.rxpermissions2

class Permission(
    @JvmField val name: String,
    @JvmField val granted: Boolean,
    @JvmField val shouldShowRequestPermissionRationale: Boolean
) {
    override fun toString() = "Permission{name='$name', granted=$granted, rationale=$shouldShowRequestPermissionRationale}"
}
