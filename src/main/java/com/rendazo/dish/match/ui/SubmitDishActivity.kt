/*
 * Records the seasonings used for one dish from live scale readings, then stores the dish locally
 * or uploads it. A FoodRecord comes in the intent. A dish already cooking reloads its components
 * from the local database; otherwise the components come from the intent and the seasonings are
 * reloaded on each resume. The scale listener keeps the first reading of each address as a
 * baseline, turns later drops into used weight, and maps addresses onto seasoning rows, while
 * address 1 gives the total weight. Both buttons pass through prepareData, which merges seasoning
 * rows into the components before saving or posting, then opens the next screen and finishes.
 */
package com.rendazo.dish.match.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.util.SparseArray
import android.util.SparseIntArray
import androidx.core.util.forEach
import androidx.lifecycle.ViewModelProvider
import com.zenleto.Weigher
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rendazo.dish.match.R
import com.rendazo.dish.match.adapter.SeasoningCellTool
import com.rendazo.dish.match.adapter.TextCellAdapter
import com.rendazo.dish.match.base.BaseActivity
import com.rendazo.dish.match.base.BaseApp
import com.rendazo.dish.match.databinding.ActivitySubmitDishBinding
import com.rendazo.dish.match.db.AppRepository
import com.rendazo.dish.match.dialog.LoadingDialog
import com.rendazo.dish.match.entity.CookFoodEntity
import com.rendazo.dish.match.entity.CookFoodGoodsEntity
import com.rendazo.dish.match.entity.FoodRecord
import com.rendazo.dish.match.entity.SeasoningEntity
import com.rendazo.dish.match.http.HttpUtil
import com.rendazo.dish.match.http.UrlConfig
import com.rendazo.dish.match.utils.WeightUtil
import com.rendazo.dish.match.utils.ext.gone
import com.rendazo.dish.match.utils.ext.toJsonString
import com.rendazo.dish.match.utils.ext.toast
import com.rendazo.dish.match.utils.ext.visible
import com.rendazo.dish.match.viewmodel.AppViewModel
import com.rendazo.dish.match.viewmodel.factory.AppFactory

class SubmitDishActivity : BaseActivity() {
    companion object {
        const val TAG = "SubmitDishActivity"
        const val FOOD_ITEM = "foodItem"
        const val GOODS_LIST = "goodsList"
    }

    private lateinit var binding: ActivitySubmitDishBinding
    private lateinit var appViewModel: AppViewModel
    private var food: FoodRecord? = null
    /**
     * Set once in onCreate from the intent; when true, components come from the local database and
     * recorded seasoning weights are added to the live ones.
     */
    private var isCooking = false
    /**
     * Holds the non-seasoning components; prepareData updates or appends seasoning rows
     * (materialType 3) in it in place, so it must be mutable.
     */
    private var goodsList: MutableList<CookFoodGoodsEntity>? = null
    private lateinit var seasoningList: List<SeasoningEntity>
    /**
     * Lets updateSeasoningList keep only the first list it receives.
     */
    private var isFirstSave = true
    /**
     * Used seasoning weight per scale address: the baseline minus the latest reading, never below
     * 0.
     */
    private val seasoningArray: SparseArray<Int> by lazy { SparseArray<Int>() }
    /**
     * Created on first use, after onCreate has set food; canteenId copies the cookMode just taken
     * from food. foodWeight is filled from scale address 1.
     */
    private val cookFoodEntity: CookFoodEntity by lazy {
        CookFoodEntity().apply {
            food?.let {
                foodId = it.foodId ?: ""
                foodName = it.foodName
                cookMode = it.cookMode
            }
            canteenId = cookMode
        }
    }
    /**
     * First reading seen for each scale address, kept as the baseline for the used-weight result.
     */
    private val firstGoodsArray: SparseArray<Int> by lazy { SparseArray<Int>() }

    // 称重地址 -> 列表位置
    private val positionByAddress by lazy {
        // Built by inverting weightRelateArray, so address 9 maps back to position 3 and address 4
        // to position 12; an address not in the table reads as 0 from SparseIntArray.get.
        SparseIntArray().apply {
            weightRelateArray.forEach { key, value ->
                if (value == 3) {
                    // 地址3对应多个位置，统一取位置14
                    put(value, 14)
                } else {
                    put(value, key)
                }
            }
        }
    }

    // 列表位置 -> 称重地址
    private val weightRelateArray by lazy {
        // Covers positions 0 to 14. Positions 10, 11, 13 and 14 all read address 3, and addresses
        // 1 and 2 have no row, so the total-weight address never shows as a seasoning.
        SparseIntArray().apply {
            put(0, 12)
            put(1, 13)
            put(2, 14)
            put(3, 9)
            put(4, 10)
            put(5, 11)
            put(6, 6)
            put(7, 7)
            put(8, 8)
            put(9, 5)
            put(12, 4)
            put(10, 3)
            put(11, 3)
            put(13, 3)
            put(14, 3)
        }
    }
    private val loadingDialog by lazy {
        LoadingDialog(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySubmitDishBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The view model must exist before loadSeasoningFromLocal runs, since that method calls
        // it.
        initViewModel()
        setHeaderBackground()
        intent.extras?.let { bundle ->
            food = bundle.getSerializable(FOOD_ITEM) as FoodRecord?
            Log.d(TAG, "onCreate: cookMode=${food?.cookMode}")
            isCooking = food?.isCooking ?: false
            if (isCooking) {
                loadSeasoningFromLocal()
            } else {
                goodsList = bundle.getSerializable(GOODS_LIST) as MutableList<CookFoodGoodsEntity>?
            }
        }

        setTitleBar({
            it.visible()
        }, null, {
            it.text = food?.foodName
        }, {
            it.gone()
            it.setImageResource(R.drawable.ic_setting)
            it.setOnClickListener {

            }
        })
        addViewListener()
    }

    /**
     * 从本地数据库获取已暂存的菜品构成，并拆分出调料数据
     */
    private fun loadSeasoningFromLocal() {
        // Needs food and its foodId to be non-null. Rows with materialType 3 become
        // SeasoningEntity items for the seasoning cells; the rest become a new mutable goodsList
        // that prepareData can add to.
        appViewModel.getCookFoodGoodsList(food!!.foodId!!) {
            goodsList = mutableListOf<CookFoodGoodsEntity>().apply {
                addAll(it.filter { material -> material.materialType != 3 })
            }

            val list = it.filter {
                it.materialType == 3
            }.map { good ->
                SeasoningEntity().apply {
                    sid = good.goodsId
                    name = good.goodsName
                    weight = good.useWeight
                    sort = good.sort
                    pageType = 0
                }
            }.toMutableList()

            loadTextCell(list)
        }
    }

    /**
     * 用于存储初始的调料列表数据，以便后续的更新操作.
     */
    fun updateSeasoningList(list: List<SeasoningEntity>) {
        if (isFirstSave) {
            // The Gson JSON round trip builds new objects, so later weight changes on the passed
            // items do not reach this stored copy, which getCookingSeasoning reads.
            seasoningList = Gson().fromJson(list.toJsonString(), object : TypeToken<List<SeasoningEntity>>() {}.type)
            isFirstSave = false
        }
    }

    private fun addViewListener() {
        addWeightListener()
        binding.btnWeightClear.setOnClickListener {
            Weigher.zeroTwo(1)
        }
        binding.btnCook.setOnClickListener {
            // 暂存
            cook()
        }
        binding.btnSubmit.setOnClickListener {
            // foodWeight only becomes positive after scale address 1 reports a positive reading.
            if (cookFoodEntity.foodWeight > 0) {
                // 提交
                submit()
            } else {
                toast("未识别到菜品熟重")
            }
        }
    }

    /**
     * 监听机器上称重传来的数据，更新相关组件展示
     */
    private fun addWeightListener() {
        // Runs for every reading from every address. Address 1 also goes through the baseline
        // logic below, but no seasoning row maps to it.
        WeightUtil.addWeightListener { address, ledState, weight ->
            if (address == 1) {
                // 更新菜品总熟重
                cookFoodEntity.foodWeight = weight
                // Shown divided by 1000, e.g. a reading of 1234 displays as 1.234.
                binding.tvTotalWeight.text = (weight * 1.0f / 1000).toString()

            }
            // 更新调味品
            val firstWeight = firstGoodsArray.get(address, null)
            if (firstWeight != null && firstWeight == weight) {
                // 重量无变化不处理
            } else {
                Log.d(
                    TAG,
                    "addViewListener: state=$ledState,address=$address,weight=$weight,firstWeight=$firstWeight"
                )
            }
            // The first reading of an address only sets its baseline. Example: with a baseline of
            // 500, a reading of 420 stores 80; a later reading of 520 gives -20, so 0 is stored.
            if (firstWeight == null) {
                firstGoodsArray.put(address, weight)
            } else {
                // 调料品重量 = 第一次 - 当前，小于0取0
                val sub = (firstWeight - weight).let {
                    if (it <= 0) 0
                    else it
                }
                seasoningArray.put(address, sub)
                refreshSeasoningWeight()
            }
        }
    }

    /**
     * Does nothing until the seasoning list has a TextCellAdapter. Needs at least 15 rows, because
     * positions 0 to 14 are written and row 14 is also drawn in the bottom right cell. Example:
     * while cooking, address 12 at 20 plus a recorded 30 at position 0 shows 50 in row 0.
     */
    private fun refreshSeasoningWeight() {
        (binding.rvSeasoning.adapter as? TextCellAdapter)?.let { adapter ->
            val list = adapter.list
            weightRelateArray.forEach { key, address ->
                list[key].also { cur ->
                    cur.weight = (seasoningArray[address] ?: 0) + getCookingSeasoning(address)
                }
            }
            adapter.notifyDataSetChanged()
            TextCellAdapter.loadCell(binding.tvRightBottomCell, adapter.list[14])
        }
    }

    /**
     * 烹饪中时，取已记录的调料重量
     */
    private fun getCookingSeasoning(address: Int): Int {
        // Outside cooking mode the live scale value is shown alone.
        if (!isCooking) return 0
        // The recorded row is found through positionByAddress, so address 3 always reads row 14
        // and an unmapped address reads row 0.
        if (seasoningList.isEmpty()) return 0
        // 记录的调味品数据
        return seasoningList[positionByAddress[address]].weight ?: 0
    }

    /**
     * Shared first step of cook and submit. It stops with a toast if the food or components are
     * missing, or if no seasoning rows exist outside cooking mode. Otherwise it shows the loading
     * dialog, which the action's callbacks must dismiss. Seasonings are matched to components by
     * goodsId equal to sid, then updated or appended as materialType 3, with a null weight stored
     * as 0. The seasoning list must already hold a TextCellAdapter.
     */
    private fun prepareData(action: () -> (Unit)) {
        when {
            food == null || goodsList.isNullOrEmpty() -> {
                toast("未获取到菜品或构成信息")
                return
            }

            else -> {
                (binding.rvSeasoning.adapter as TextCellAdapter).list.let { seasonings ->
                    if (seasonings.isEmpty() && !isCooking) {
                        toast("未获取到调料信息")
                        return
                    } else {
                        loadingDialog.show()
                        // 把调料写回构成列表：已有则更新，没有则新增
                        seasonings.forEach { seasoning ->
                            goodsList?.let { list ->
                                val existingGoods =
                                    list.find { model -> model.goodsId == seasoning.sid }
                                if (existingGoods == null) {
                                    list.add(CookFoodGoodsEntity().apply {
                                        foodId = food!!.foodId
                                        goodsId = seasoning.sid
                                        goodsName = seasoning.name
                                        materialType = 3
                                        useWeight = seasoning.weight ?: 0
                                        sort = seasoning.sort
                                    })
                                } else {
                                    existingGoods.apply {
                                        foodId = food!!.foodId
                                        goodsId = seasoning.sid
                                        goodsName = seasoning.name
                                        materialType = 3
                                        useWeight = seasoning.weight ?: 0
                                        sort = seasoning.sort
                                    }
                                }
                            }
                        }
                        action.invoke()
                    }
                }
            }
        }
    }

    /**
     * 暂存按钮点击时
     */
    private fun cook() {
        prepareData {
            // cookMode 1 leads to the sampling list. For it, a blank id is replaced with the
            // current time in milliseconds and copied to every component, so the saved rows share
            // one id.
            val isFinishPage = food!!.cookMode == 1
            if (isFinishPage && cookFoodEntity.foodId.isBlank()) {
                cookFoodEntity.foodId = System.currentTimeMillis().toString()
                goodsList?.forEach {
                    it.foodId = cookFoodEntity.foodId
                }
            }

            // Saved under the record's cookMode; navigation waits until the save reports
            // completion.
            appViewModel.saveCookFoodAndGoods(
                food!!.cookMode,
                cookFoodEntity,
                goodsList
            ) {
                runOnUiThread {
                    // 数据库保存完成后回到主线程处理
                    loadingDialog.dismiss()
                    jumpFinishPage(isFinishPage)
                }
            }
        }
    }

    private fun submit() {
        prepareData {
            // The merged component list is sent inside the uploaded entity.
            cookFoodEntity.stFoodInfoConstituteList = goodsList
            val currentFood = food!!
            val isFinishPage = currentFood.cookMode == 1
            if (isFinishPage) {
                // 在提交数据前， FoodId置为""
                cookFoodEntity.foodId = ""
            }
            val data = cookFoodEntity.toJsonString()
            Log.d(TAG, "submit: json=$data")
            // 上传接口
            HttpUtil.postJson(
                UrlConfig.SUBMIT_DISH,
                data,
                { postJson ->
                    Log.d(TAG, "submit: postJson=$postJson")
                    // 提交服务端成功
                    appViewModel.deleteCookFoodAndGoods(currentFood.cookMode, currentFood.foodId ?: "") {
                        loadingDialog.dismiss()
                        jumpFinishPage(isFinishPage)
                    }
                },
                { code, msg ->
                    Log.d(TAG, "submit: postJson:code=$code,msg=$msg")
                    // 提交失败
                    toast(msg)
                    // On failure the local rows are left in place, so the stored data remains
                    // available, and the record keeps its own id for a later 暂存.
                    cookFoodEntity.foodId = currentFood.foodId ?: ""
                    loadingDialog.dismiss()
                })
        }
    }

    /**
     * isSamplingData为true时跳转采样记录页面，否则跳转选菜页面
     */
    private fun jumpFinishPage(isSamplingData: Boolean) {
        if (isSamplingData) {
            val intent = Intent(this, SamplingListActivity::class.java)
            intent.putExtra("samplingType", 0)
            startActivity(intent)
        } else {
            val intent = Intent(this, SelectDishActivity::class.java)
            startActivity(intent)
        }
        // Runs after either branch, so this screen is always closed once the next one starts.
        finish()
    }

    private fun initViewModel() {
        // Requires BaseApp.instance to be set; the factory supplies the repository to a view model
        // scoped to this activity.
        val db = BaseApp.instance!!.database
        val repo = AppRepository(
            db.appDao(),
        )
        val factory = AppFactory(repo)
        appViewModel = ViewModelProvider(this, factory)[AppViewModel::class.java]
    }

    override fun onResume() {
        super.onResume()
        binding.tvRightBottomCell.visible()
        // In cooking mode the seasonings come once from onCreate; otherwise they are reloaded on
        // every resume.
        if (!isCooking) {
            appViewModel.loadSeasoning {
                Log.d(
                    TAG,
                    "onResume: loadSeasoning:${it.toJsonString()}"
                )
                loadTextCell(it)
            }
        }
    }

    private fun loadTextCell(list: List<SeasoningEntity>) {
        // Passes both the list view and the bottom right cell, which refreshSeasoningWeight later
        // redraws with row 14.
        SeasoningCellTool.loadData(this, list, binding.rvSeasoning, binding.tvRightBottomCell)
    }
}
