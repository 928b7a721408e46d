/*
 * Shows the sampling history screen by placing a SamplingListFragment in flContainer, and gives
 * that screen food-list and delete calls backed by AppViewModel. onCreate inflates the layout,
 * sets up the title bar and header, and builds the view model before it loads the fragment. Both
 * data methods always pass 1 as the first argument to AppViewModel. When a new Intent reaches this
 * instance, onNewIntent asks the held fragment to reload its local data.
 */
package com.rendazo.dish.match.ui

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import com.rendazo.dish.match.R
import com.rendazo.dish.match.base.BaseActivity
import com.rendazo.dish.match.base.BaseApp
import com.rendazo.dish.match.databinding.ActivitySamplingBinding
import com.rendazo.dish.match.db.AppRepository
import com.rendazo.dish.match.entity.CookFoodEntity
import com.rendazo.dish.match.ui.fragment.SamplingListFragment
import com.rendazo.dish.match.utils.ext.visible
import com.rendazo.dish.match.viewmodel.AppViewModel
import com.rendazo.dish.match.viewmodel.factory.AppFactory

/**
 * 采样列表界面.
 */
class SamplingListActivity : BaseActivity() {

    private lateinit var binding: ActivitySamplingBinding
    /**
     * Kept so that onNewIntent reaches the same fragment instance; it stays null until
     * loadSamplingListPage runs.
     */
    private var samplingListFragment: SamplingListFragment? = null
    private lateinit var appViewModel: AppViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySamplingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setTitleBar()
        setHeaderBackground()
        // Must run before getCookFoodList or deleteCookFoodAndGoods is called, because
        // appViewModel is lateinit and throws if read first.
        initViewModel()
        loadSamplingListPage()
    }

    private fun setTitleBar() {
        setTitleBar(titleBarAction = {
            visible(it)
        }, titleAction = {
            it.text = "采样历史"
        }, rightIconAction = { it ->
            visible(it)
            it.setImageResource(R.drawable.ic_setting)
            it.setOnClickListener {
                val intent = Intent(this@SamplingListActivity, DeviceSettingActivity::class.java)
                // SelectDishActivity passes 1 for the same extra, so the settings page can tell
                // which screen opened it.
                intent.putExtra("cookMode", 2)
                startActivity(intent)
            }
        })
    }

    private fun loadSamplingListPage() {
        // Creates the fragment only once, so later calls reuse the instance already stored in the
        // field.
        if (samplingListFragment == null) {
            samplingListFragment = SamplingListFragment()
        }
        samplingListFragment?.let {
            loadFragment(it)
        }
    }

    private fun loadFragment(fragment: Fragment) {
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.flContainer, fragment)
        transaction.commit()
    }

    private fun initViewModel() {
        // The !! throws a NullPointerException if BaseApp.instance has not been set yet.
        val database = BaseApp.instance!!.database
        val appRepository = AppRepository(database.appDao())
        val mFactory = AppFactory(appRepository)
        appViewModel = ViewModelProvider(this, mFactory)[AppViewModel::class.java]
    }

    fun getCookFoodList(action: (list: List<CookFoodEntity>) -> Unit) {
        // The fixed 1 here contrasts with the 0 that SelectDishActivity passes for the same call.
        appViewModel.getCookFoodList(1, action)
    }

    fun deleteCookFoodAndGoods(foodId: String, action: () -> Unit) {
        appViewModel.deleteCookFoodAndGoods(1, foodId, action)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The safe call skips the refresh when no fragment has been created yet.
        samplingListFragment?.refreshLocalData()
    }

    companion object {
        const val PAGE_TYPE = "samplingType"
    }

}
