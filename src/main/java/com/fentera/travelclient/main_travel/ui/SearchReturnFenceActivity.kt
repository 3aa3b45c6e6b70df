/*
 * Search screen for return fences. Each change of the search text asks SearchReturnFenceViewModel
 * for matches near the center point and for the bike type passed in the starting intent. The
 * observed results either fill a list or show an alert. Tapping a result returns its coordinates,
 * and whether it is a fence, to the caller with RESULT_OK and closes the screen. The text watcher
 * and the result observer share isSearchEmpty, and initViews uses the view model and adapter built
 * in initData.
 */
package com.fentera.travelclient.main_travel.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentera.baselibrary.setShow
import com.fentera.baselibrary.util.ToastUtils
import com.fentera.keyboard.KeyboardUtils
import com.fentera.travelclient.ResourceIds
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.common.data.SearchReturnFenceData
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.main_travel.fence.SearchReturnFenceViewModel
import com.fentera.travelclient.main_travel.ui.adapter.SearchReturnFenceAdapter
import com.fentera.travelclient.main_travel.ui.main.ToggleState

class SearchReturnFenceActivity : BaseActivity(){

    private lateinit var viewModel: SearchReturnFenceViewModel
    private lateinit var adapter : SearchReturnFenceAdapter
    /**
     * Tracks the current search text, not the query that produced a result, so a late result that
     * arrives after the box is cleared is still hidden.
     */
    private var isSearchEmpty = false

    override fun initData(bundle: Bundle?) {
        viewModel = ViewModelProvider(this).get(SearchReturnFenceViewModel::class.java)
        // Missing extras fall back to defaults, and the center coordinates become 0.0.
        val bikeTypeId = intent.getStringExtra("bikeTypeId") ?: ""
        val centerLat = intent.getDoubleExtra("centerLat",0.0)
        val centerLng = intent.getDoubleExtra("centerLng",0.0)

        //列表
        with(findViewById<RecyclerView>(ResourceIds.Id.rvLocation)) {
            this.layoutManager = LinearLayoutManager(this@SearchReturnFenceActivity)
            // The label assigns the activity's adapter field, not the RecyclerView's adapter
            // property; bindToRecyclerView below attaches it to the list.
            this@SearchReturnFenceActivity.adapter = SearchReturnFenceAdapter().apply {
                // The item is cast to SearchReturnFenceData; isHaveFence is true only when its
                // type is "fence", and lat and lng are passed through unchanged.
                setOnItemClickListener { adapter, _, position ->
                    val data = adapter.getItem(position) as SearchReturnFenceData
                    val intent = Intent().apply {
                        putExtra("isHaveFence", data.type == "fence")
                        putExtra("lat", data.lat)
                        putExtra("lng", data.lng)
                    }
                    setResult(Activity.RESULT_OK, intent)
                    ToggleState.showAllFences = true
                    finish()
                }

            }


        }
        adapter.bindToRecyclerView(findViewById(ResourceIds.Id.rvLocation))

//搜索
        val edSearch = findViewById<EditText>(ResourceIds.Id.etSearchReturnFence)
        edSearch.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Set before the search call so the observer already sees the new state; a blank
                // box still sends a search, but its results are hidden.
                isSearchEmpty = s.isNullOrBlank()
                viewModel.searchReturnFences(s.toString(), bikeTypeId, centerLat, centerLng)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        // The search key only hides the keyboard and consumes the action, since searching already
        // runs on every text change; other actions return false and get default handling.
        edSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideKeyboard(this@SearchReturnFenceActivity)
                true
            } else {
                false
            }
        }

        findViewById<TextView>(ResourceIds.Id.tvCancelSearch).setOnClickListener {
            finish()
        }

    }

    override fun initViews() {



        // A blank search box or a null or empty result shows the alert and clears the list;
        // otherwise the list is shown with the new data.
        viewModel.fenceData.observe(this, Observer {
            //搜索框为空或没有结果时显示提示
            if (isSearchEmpty || it.isNullOrEmpty()){
                findViewById<RecyclerView>(ResourceIds.Id.rvLocation).setShow(false)
                findViewById<TextView>(ResourceIds.Id.tvAlert).setShow(true)
                adapter.setNewData(null)
                return@Observer
            }

            findViewById<RecyclerView>(ResourceIds.Id.rvLocation).setShow(true)
            findViewById<TextView>(ResourceIds.Id.tvAlert).setShow(false)
            adapter.setNewData(it)

        })

        // Errors are handled like an empty result, plus a short toast with the message.
        viewModel.errorData.observe(this, Observer {
            findViewById<RecyclerView>(ResourceIds.Id.rvLocation).setShow(false)
            findViewById<TextView>(ResourceIds.Id.tvAlert).setShow(true)
            adapter.setNewData(null)

            ToastUtils.showShortToast(this, it.message)
        })

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_search_return_fence
    }


}
