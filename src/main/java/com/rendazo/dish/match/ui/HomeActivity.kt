/*
 * Home screen that shows three mode cards and starts app-wide setup. onCreate builds the
 * Room-backed ViewModel, stores the device ANDROID_ID on BaseApp, fills the card list, requests a
 * token keyed by that id, and starts the weigher connection and continuous reading. A card tap
 * runs the onClick lambda carried by its HomeModeBean. The sampling card asks the ViewModel for a
 * count to choose between two screens.
 */
package com.rendazo.dish.match.ui

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenleto.Weigher
import com.rendazo.dish.match.R
import com.rendazo.dish.match.adapter.HomeModeAdapter
import com.rendazo.dish.match.base.BaseActivity
import com.rendazo.dish.match.base.BaseApp
import com.rendazo.dish.match.databinding.ActivityHomeBinding
import com.rendazo.dish.match.db.AppRepository
import com.rendazo.dish.match.entity.HomeModeBean
import com.rendazo.dish.match.http.HttpUtil
import com.rendazo.dish.match.http.UrlConfig
import com.rendazo.dish.match.utils.WeightUtil
import com.rendazo.dish.match.utils.ext.put
import com.rendazo.dish.match.utils.ext.toast
import com.rendazo.dish.match.viewmodel.AppViewModel
import com.rendazo.dish.match.viewmodel.factory.AppFactory

class HomeActivity : BaseActivity() {
    private lateinit var binding: ActivityHomeBinding
    private lateinit var appViewModel: AppViewModel

    private var connect = false     //判断秤盘是否连接
    private val modeList = mutableListOf<HomeModeBean>()
    private val modeAdapter by lazy {
        HomeModeAdapter(modeList).apply {
            // The position indexes modeList directly, so the list must not change while items are
            // shown; a bean whose onClick is null does nothing.
            addOnItemChildClickListener(R.id.layoutCard) { adapter, _, pos -> modeList[pos].onClick?.invoke() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        statusBarDarkFont(true)
        // This must run before any card can be tapped, since goSampling uses appViewModel.
        initViewModel()
        // Set before getToken, which puts this id into the token URL as qrcodeId.
        BaseApp.instance?.androidId =
            Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

        binding = ActivityHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setHeaderBackground(true)
        initRecyclerView()
        getToken()
        // The callback only records the reported state in connect.
        WeightUtil.connect {
            connect = it
        }

        // Weigher is initialised, read once, then switched to continuous reading, in that order.
        Weigher.init()
        Weigher.getWeight()
        Weigher.startContinuousRead()
    }

    private fun initRecyclerView() {
        // The list is filled before the adapter is attached, so no change notification is needed;
        // calling this again would add duplicate cards.
        initModeList()
        binding.rvModeList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.rvModeList.adapter = modeAdapter
    }

    private fun initModeList() {
        modeList.add(
            HomeModeBean(
                "制作模式",
                "菜品快速制作，记录熟重",
                R.drawable.ic_mode_cook,
                onClick = {
                    startActivity(Intent(this, SelectDishActivity::class.java))
                })
        )
        modeList.add(
            HomeModeBean(
                "采样模式",
                "菜品快速制作，记录熟重",
                R.drawable.ic_mode_sampling,
                onClick = {
                    goSampling()
                })
        )
        // Only this card passes true as its fourth argument, and tapping it only shows a toast.
        modeList.add(
            HomeModeBean(
                "品控模式",
                "菜品快速制作，记录熟重",
                R.drawable.ic_mode_quality,
                true,
                onClick = {
                    toast("即将解锁")
                })
        )
    }

    private fun getToken() {
        val url = UrlConfig.GET_TOKEN + "?qrcodeId=${BaseApp.instance?.androidId}"
        Log.d(TAG, "getToken: url = $url")
        // On success the raw response is saved under "token" in shared preferences and its string
        // form is kept on BaseApp. On failure only a toast is shown, with no retry.
        HttpUtil.get(url, doSuccess = {
            BaseApp.sharedPref?.put("token" to it)
            BaseApp.instance?.token = it.toString()
        }, doFailure = { _, error ->
            toast(error)
        })
    }

    /**
     * 初始化ViewModel + Room
     */
    private fun initViewModel() {
        // ViewModelProvider keeps one AppViewModel per activity across configuration changes,
        // built by the factory from a repository over the database's DAO.
        val database = BaseApp.instance!!.database
        val repository = AppRepository(database.appDao())
        val factory = AppFactory(repository)
        appViewModel = ViewModelProvider(this, factory).get(AppViewModel::class.java)
    }

    private fun goSampling() {
        // The count arrives in a callback: above 0 opens SamplingListActivity, while 0 or less
        // opens DishSamplingActivity.
        appViewModel.countCookFood(1) {
            if (it > 0) {
                startActivity(Intent(this, SamplingListActivity::class.java))
            } else {
                startActivity(Intent(this, DishSamplingActivity::class.java))
            }
        }

    }

    companion object {
        const val TAG = "HomeActivity"
    }
}
