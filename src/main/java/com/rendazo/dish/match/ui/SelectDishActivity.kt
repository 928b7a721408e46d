/*
 * Lets the user choose dishes by meal, with a DishListFragment shown in flSubPage. The radio group
 * sets dinnerType and then asks the fragment to reload with getDishList(1). The search bar opens
 * FoodSearchActivity with pageType 1, and the settings icon opens DeviceSettingActivity with
 * cookMode 1. Loading and deleting food both pass 0 as the first argument to AppViewModel, unlike
 * the sampling screen, which passes 1.
 */
package com.rendazo.dish.match.ui

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import com.rendazo.dish.match.R
import com.rendazo.dish.match.base.BaseActivity
import com.rendazo.dish.match.base.BaseApp
import com.rendazo.dish.match.databinding.ActivitySelectDishBinding
import com.rendazo.dish.match.db.AppRepository
import com.rendazo.dish.match.entity.CookFoodEntity
import com.rendazo.dish.match.ui.fragment.DishListFragment
import com.rendazo.dish.match.utils.ext.visible
import com.rendazo.dish.match.viewmodel.AppViewModel
import com.rendazo.dish.match.viewmodel.factory.AppFactory

/**
 * 选择菜品界面.
 */
class SelectDishActivity : BaseActivity() {

    /**
     * Public and mutable, it starts at 早餐 (breakfast) before any radio change. A checked id other
     * than the three known buttons takes the else branch.
     */
    var dinnerType: String = "早餐"
    private lateinit var binding: ActivitySelectDishBinding
    private var dishListFragment: DishListFragment? = null
    private lateinit var appViewModel: AppViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySelectDishBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setHeaderBackground()
        setTitleBar(titleBarAction = {
            visible(it)
        }, titleAction = {
            it.text = "选择菜品"
        }, rightIconAction = { it ->
            visible(it)
            it.setImageResource(R.drawable.ic_setting)
            it.setOnClickListener {
                val intent = Intent(this@SelectDishActivity, DeviceSettingActivity::class.java)
                intent.putExtra("cookMode", 1)
                startActivity(intent)
            }
        })
        // The view model is built before the listeners and the fragment, so that neither can reach
        // the lateinit appViewModel before it is set.
        initViewModel()
        addViewListener()
        loadFragment()
    }

    private fun initViewModel() {
        val database = BaseApp.instance!!.database
        val appRepository = AppRepository(database.appDao())
        val mFactory = AppFactory(appRepository)
        appViewModel = ViewModelProvider(this, mFactory)[AppViewModel::class.java]
    }

    fun getCookFoodList(action: (list: List<CookFoodEntity>) -> Unit) {
        appViewModel.getCookFoodList(0, action)
    }

    fun addViewListener() {
        // 监听餐别切换的点击事件
        binding.dishRadioGroup.setOnCheckedChangeListener { _, i ->
            dinnerType = when (i) {
                R.id.rbBreakfast -> "早餐"
                R.id.rbLunch -> "午餐"
                R.id.rbDinner -> "晚餐"
                else -> ""
            }
            // 刷新菜单
            dishListFragment?.getDishList(1)
        }
        binding.llSearchBar.setOnClickListener {
            val intent = Intent(this@SelectDishActivity, FoodSearchActivity::class.java)
            intent.putExtra("pageType", 1)
            startActivity(intent)
        }
    }

    private fun loadFragment() {
        val fragment = DishListFragment.instance()
        // The field is updated so that the radio listener and onNewIntent call this newly placed
        // fragment; each call creates a new instance.
        dishListFragment = fragment
        // 将Fragment添加到容器中
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.flSubPage, fragment)
        transaction.commit()
    }

    fun deleteCookFoodAndGoods(foodId: String, action: () -> Unit) {
        // The 0 matches getCookFoodList above, so this screen deletes with the same first argument
        // it loads with.
        appViewModel.deleteCookFoodAndGoods(0, foodId, action)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Uses the same reload call as a meal change, without changing the current dinnerType.
        dishListFragment?.getDishList(1)
    }
}
