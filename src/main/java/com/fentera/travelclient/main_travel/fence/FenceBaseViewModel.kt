/*
 * Declares an empty view model that only inherits BaseViewModel's behaviour.
 */
package com.fentera.travelclient.main_travel.fence

import com.fentera.baselibrary.base_framework.BaseViewModel

class FenceBaseViewModel : BaseViewModel() {
}
