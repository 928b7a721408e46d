/*
 * Shows the dish sampling screen. It sets the title bar and header, builds the AppViewModel,
 * places a DishSamplingFragment in flContainer and stores the food name from the intent.
 * getCookFoodList sends a request with argument 1 to the view model and hands the resulting list
 * to the caller's action.
 */
package com.rendazo.dish.match.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.rendazo.dish.match.R
import com.rendazo.dish.match.base.BaseActivity
import com.rendazo.dish.match.base.BaseApp
import com.rendazo.dish.match.databinding.ActivitySamplingBinding
import com.rendazo.dish.match.db.AppRepository
import com.rendazo.dish.match.entity.CookFoodEntity
import com.rendazo.dish.match.ui.fragment.DishSamplingFragment
import com.rendazo.dish.match.utils.ext.gone
import com.rendazo.dish.match.utils.ext.visible
import com.rendazo.dish.match.viewmodel.AppViewModel
import com.rendazo.dish.match.viewmodel.factory.AppFactory

class DishSamplingActivity : BaseActivity() {

    companion object {
        const val FOOD_NAME = "foodName"
    }

    private lateinit var binding: ActivitySamplingBinding
    private lateinit var appViewModel: AppViewModel

    /**
     * 从 Intent 传入的菜品名称
     */
    var foodName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySamplingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setTitleBar()
        setHeaderBackground()
        initViewModel()
        loadDishSamplingPage()
        // This is read after loadDishSamplingPage, but commit() only schedules the transaction, so
        // the value is already set when the fragment's lifecycle runs.
        foodName = intent.getStringExtra(FOOD_NAME)
    }

    private fun setTitleBar() {
        // The right icon is hidden with gone even though it also gets the settings drawable and a
        // listener that does nothing.
        setTitleBar(titleBarAction = {
            visible(it)
        }, titleAction = {
            it.text = "菜品采集"
        }, rightIconAction = {
            gone(it)
            it.setImageResource(R.drawable.ic_setting)
            it.setOnClickListener {
            }
        })
    }

    private fun loadDishSamplingPage() {
        // The fragment is created once per activity instance and reused if this runs again;
        // replace removes whatever the container held before.
        if (dishSamplingFragment == null) {
            dishSamplingFragment = DishSamplingFragment()
        }
        loadFragment(dishSamplingFragment!!)
    }

    private var dishSamplingFragment: DishSamplingFragment? = null

    private fun loadFragment(fragment: Fragment) {
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        ft.replace(R.id.flContainer, fragment)
        ft.commit()
    }

    private fun initViewModel() {
        // If BaseApp.instance is null, the !! throws a NullPointerException here.
        appViewModel = ViewModelProvider(
            this,
            AppFactory(
                AppRepository(
                    BaseApp.instance?.database!!.appDao()
                )
            )
        )[AppViewModel::class.java]
    }

    fun getCookFoodList(action: (list: List<CookFoodEntity?>) -> Unit) {
        appViewModel.getCookFoodList(1) { list ->
            action(list)
        }
    }
}
