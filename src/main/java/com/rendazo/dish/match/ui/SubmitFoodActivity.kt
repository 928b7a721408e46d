/*
 * Records one dish being cooked on a set of scales. It takes the dish and its goods from the
 * intent, or, when the dish is already being cooked, rebuilds them from local records through
 * AppViewModel. A scale listener turns address 2 into the dish's cooked weight, and every address
 * into a seasoning amount: the drop from that scale's first stable reading, shown in a twelve-cell
 * grid. 做菜 merges the seasonings into goodsList and saves the dish locally. 提交 posts the dish as
 * JSON and then deletes the local record; both finish by opening the sampling list when cookMode
 * is 1, else dish selection.
 */
package com.rendazo.dish.match.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.util.SparseArray
import android.util.SparseIntArray
import android.widget.FrameLayout
import androidx.core.util.forEach
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rendazo.dish.match.R
import com.rendazo.dish.match.adapter.TextCellAdapter
import com.rendazo.dish.match.base.BaseActivity
import com.rendazo.dish.match.base.BaseApp
import com.rendazo.dish.match.databinding.ActivitySubmitFoodBinding
import com.rendazo.dish.match.db.AppRepository
import com.rendazo.dish.match.entity.CookFoodEntity
import com.rendazo.dish.match.entity.CookFoodGoodsEntity
import com.rendazo.dish.match.entity.FoodRecord
import com.rendazo.dish.match.entity.SeasoningEntity
import com.rendazo.dish.match.http.HttpUtil
import com.rendazo.dish.match.http.UrlConfig
import com.rendazo.dish.match.utils.AddressUtil
import com.rendazo.dish.match.utils.WeightUtil
import com.rendazo.dish.match.utils.ext.clickWithDebounce
import com.rendazo.dish.match.utils.ext.gone
import com.rendazo.dish.match.utils.ext.roundedOneDecimalPlace
import com.rendazo.dish.match.utils.ext.toJsonString
import com.rendazo.dish.match.utils.ext.toast
import com.rendazo.dish.match.utils.ext.visible
import com.rendazo.dish.match.viewmodel.AppViewModel
import com.rendazo.dish.match.viewmodel.factory.AppFactory
import com.zenleto.Weigher

/**
 * 保存菜品信息
 */
class SubmitFoodActivity : BaseActivity() {

    companion object {
        const val TAG = "SubmitDishActivity"
        /**
         * Intent extra keys: FOOD_ITEM carries a Serializable FoodRecord, GOODS_LIST a
         * serializable list of CookFoodGoodsEntity.
         */
        const val FOOD_ITEM = "foodItem"
        const val GOODS_LIST = "goodsList"
    }

    /**
     * Set once in onCreate from the intent; the lazy cookFoodEntity copies its fields on first
     * access.
     */
    private var food: FoodRecord? = null
    /**
     * Comes from the intent, or is rebuilt from local records when cooking; cook() and submit()
     * append seasoning rows to it.
     */
    private var goodsList: MutableList<CookFoodGoodsEntity>? = null

    private lateinit var binding: ActivitySubmitFoodBinding
    private lateinit var appViewModel: AppViewModel

    //待做菜的菜品信息
    private val cookFoodEntity: CookFoodEntity by lazy {
        // Built on first use, after onCreate has set food; with a null food every field keeps its
        // default.
        val entity = CookFoodEntity()
        food?.apply {
            entity.foodId = foodId ?: ""
            entity.foodName = foodName
            entity.cookMode = cookMode
            entity.dinnerType = dinnerType
        }
        // AppDao finds cooking records by their cookMode in the canteenId column.
        entity.canteenId = entity.cookMode
        entity
    }

    //调料重量
    private val seasoningArray: SparseArray<Double> by lazy {
        // Seasoning grams per scale address, measured as the drop since that scale's first stable
        // reading and never below 0.
        SparseArray()
    }

    //主料初始重量
    private val firstGoodsArray = SparseArray<Double>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySubmitFoodBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initViewModel()
        setHeaderBackground()
        // isCooking is settled here, before onResume runs, so onResume knows whether to skip
        // reloading seasonings.
        intent.extras?.apply {
            //菜品信息
            food = getSerializable(FOOD_ITEM) as FoodRecord?
            Log.d(TAG, "onCreate: cookMode=${food?.cookMode}")
            isCooking = food?.isCooking ?: false
            if (isCooking) {
                loadSeasoningFromLocal()
            } else {
                //菜品构成[主料，调料]
                goodsList = getSerializable(GOODS_LIST) as MutableList<CookFoodGoodsEntity>?
            }
        }
        //初始化标题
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

        //监听按钮和重量变化
        addViewListener()
    }

    /**
     * 从本地加载菜品信息
     */
    private fun loadSeasoningFromLocal() {
        // The goods list and the grid are filled asynchronously from the stored cooking record of
        // this foodId and cookMode.
        food?.apply {
            appViewModel.getCookFoodGoodsList(foodId!!, cookMode) {
                // Non-seasoning rows (materialType other than 3) are kept once per goodsId, first
                // one wins; e.g. goodsIds 5, 5, 7 give goods 5 and 7.
                goodsList = ArrayList()
                val ids = ArrayList<Int>()
                it.filter {
                    it.materialType != 3
                }.forEach { foodGoods ->
                    if (foodGoods.goodsId !in ids) {
                        goodsList?.add(foodGoods)
                        ids.add(foodGoods.goodsId)
                    }
                }
                val seasonings = it.filter {
                    it.materialType == 3
                }.map { item ->
                    SeasoningEntity().apply {
                        goodsId = item.goodsId.toString()
                        goodsName = item.goodsName
                        goodsOrRelationCode = item.goodsOrRelationCode
                        relateionType = item.relateionType
                        materialType = item.materialType
                        allEdible = item.allEdible
                        useWeight = item.useWeight?.toDouble()
                        popularName = item.popularName
                        canteenId = item.canteenId
                        relateionType_dictText = item.relateionType_dictText
                        foodId = item.foodId
                        sort = item.sort
                        pageType = 0
                    }
                }
                // Because isCooking is true here, loadTextCell keeps these stored amounts and
                // snapshots them for getCookingSeasoning.
                loadTextCell(seasonings.toMutableList())
            }
        }
    }

    /**
     * True when resuming a dish already being cooked: stored seasoning amounts stay and live scale
     * drops are added on top.
     */
    private var isCooking = false

    private fun addViewListener() {
        //监听重量
        addWeightListener()
        //置零
        binding.btnWeightClear.setOnClickListener {
            // Passes 2, the address the weight listener treats as the dish scale.
            WeightUtil.tareTwo(2)
        }
        //做菜
        binding.btnCook.clickWithDebounce {
            cook()
        }
        //提交
        binding.btnSubmit.clickWithDebounce {
            // foodWeight is set only by readings from address 2, so submitting waits until that
            // scale reports a positive weight.
            if (cookFoodEntity.foodWeight <= 0) {
                toast("未识别到菜品熟重")
                return@clickWithDebounce
            }
            submit()
        }
    }

    private var seasoningCookingItems: List<SeasoningEntity>? = null
    /**
     * Inverts addressArray (sort to address) into address to sort; if two sorts share an address,
     * the higher sort wins because forEach walks keys in ascending order.
     */
    private val sortByAddress: SparseIntArray by lazy {
        val array = SparseIntArray()
        addressArray.forEach { k, v -> array.put(v, k) }
        array
    }

    /**
     * 做菜状态下，从做菜记录中获取对应调料秤已有的用量
     */
    private fun getCookingSeasoning(address: Int): Double {
        // Returns the amount the stored cooking record already holds for the cell on this scale,
        // so the live drop can be added to it.
        if (!isCooking) {
            //非做菜状态不用处理
            return 0.0
        }
        if (seasoningItems.isEmpty()) {
            //无调料不用处理
            return 0.0
        }
        // The item is found by the sort of this address. An address with no entry reads as 0 from
        // the SparseIntArray.
        val cookingSeasoning = seasoningCookingItems?.firstOrNull { it.sort == sortByAddress.get(address) }
        return (cookingSeasoning?.useWeight ?: 0.0)
    }

    /**
     * 监听称重变化
     */
    private fun addWeightListener() {
        // Each reading: address 2 updates the dish weight, shown in kg (1500 g shows 1.5); then
        // every address, 2 included, feeds the seasoning logic below.
        WeightUtil.addWeightListener(TAG) { address, state, weightG ->
            if (address == 2) {
                //主料
                cookFoodEntity.foodWeight = weightG.toInt()
                binding.tvTotalWeight.text = "${weightG / 1000f}"
            }
            //主料初始值
            val firstGoodsWeightG = firstGoodsArray[address]
            // Readings before a scale's first stable one are ignored; that stable reading becomes
            // the baseline.
            if (firstGoodsWeightG == null) {
                if (state == Weigher.STATE_STABLE) {
                    firstGoodsArray.put(address, weightG)
                }
            } else {
                //有缺失重量
                val lackWeight = firstGoodsWeightG - weightG
                //调料重量为负时按0处理
                val seasoningWeight = if (lackWeight > 0) lackWeight else 0.0
                // E.g. baseline 800 g and reading 650 g store 150 g; a reading of 820 g stores 0.
                seasoningArray.put(address, seasoningWeight)
                //找到该秤对应的调料网格
                val item = seasoningItems.firstOrNull {
                    address == addressArray[it.sort]
                }
                // Shown amount is the live drop plus the stored amount, e.g. 3.4 g live plus 12.0
                // g stored shows 15.4.
                item?.apply {
                    //设置调料重量(和做菜记录叠加)
                    useWeight =
                        roundedOneDecimalPlace(seasoningArray[address, 0.0] + getCookingSeasoning(
                            address
                        ))
                    updateGridData(item)
                }
            }
        }
    }

    private fun updateGridData(item: SeasoningEntity) {
        // Grid cells are found by a view tag equal to the item's sort as a string.
        val textCellLayout: FrameLayout =
            binding.include.root.findViewWithTag(item.sort.toString())
        TextCellAdapter.loadLayout(textCellLayout, item)
    }

    /**
     * 做菜
     */
    private fun cook() {
        // Same checks as submit(): a dish, a non-empty goods list, and seasonings unless cooking.
        if (food == null || goodsList.isNullOrEmpty()) {
            toast("未获取到菜品或构成信息")
            return
        }
        if (seasoningItems.isEmpty() && !isCooking) {
            toast("未获取到调料信息")
            return
        }
        // Only the first item's goodsId is checked, as the sign that seasonings have been
        // configured.
        if (seasoningItems.isNotEmpty()) {
            //判断goodsId，如果为空则提示去设置页面配置调料
            val goodsId = seasoningItems[0].goodsId
            if (goodsId.isNullOrBlank()) {
                toast("还未设置调料信息，请去设置页面操作")
                return
            }
        }
        showLoading()
        // seasoningItems includes the blank placeholder cells from initConfigData, so they are
        // converted and appended too.
        val seasoningJsonStr = seasoningItems.toJsonString()
        val type = object : TypeToken<List<CookFoodGoodsEntity>>() {}.type
        // The round trip through Gson turns SeasoningEntity items into CookFoodGoodsEntity by
        // matching JSON field names; the seasoning's own row id is dropped, so each goods row gets
        // a new one.
        val newArray = Gson().fromJson<List<CookFoodGoodsEntity>>(
            seasoningJsonStr, type
        )
        goodsList!!.addAll(newArray.onEach { it.id = 0 })

        // cook() stores the meal as code "1", "2" or "3", and submit() maps those codes back to
        // names. Both mappings must stay in step. Any other value passes through both unchanged.
        val dinnerTypeCode = when (cookFoodEntity.dinnerType) {
            "午餐" -> "2"
            "早餐" -> "1"
            "晚餐" -> "3"
            else -> {
                cookFoodEntity.dinnerType
            }
        }
        cookFoodEntity.dinnerType = dinnerTypeCode
        // cookMode 1 marks sampling data, which needs a foodId; a blank one becomes the current
        // epoch milliseconds as a string.
        val isSamplingData = food?.cookMode == 1
        //foodId存在，则不处理
        if (isSamplingData) {
            cookFoodEntity.foodId = cookFoodEntity.foodId.let {
                it.ifBlank {
                    System.currentTimeMillis().toString()
                }
            }
        }
        // Every goods row takes the dish's foodId so the saved rows belong to this dish.
        goodsList!!.forEach {
            it.foodId = cookFoodEntity.foodId
        }
        // The save callback is wrapped in runOnUiThread before touching views; the next page is
        // told a cook is in progress.
        appViewModel.saveCookFoodAndGoods(food!!.cookMode, cookFoodEntity, goodsList) {
            runOnUiThread {
                dismissLoading()
                jumpPage(isSamplingData, true)
            }
        }
    }

    /**
     * 提交数据
     */
    private fun submit() {
        // Same validation as cook(); the seasoning check only blocks when not cooking.
        if (food == null || goodsList.isNullOrEmpty()) {
            toast("未获取到菜品或构成信息")
            return
        }
        if (seasoningItems.isEmpty() && !isCooking) {
            toast("未获取到调料信息")
            return
        }
        if (seasoningItems.isNotEmpty()) {
            //判断goodsId，如果为空则提示去设置页面配置调料
            val goodsId = seasoningItems[0].goodsId
            if (goodsId.isNullOrBlank()) {
                toast("还未设置调料信息，请去设置页面操作")
                return
            }
        }
        showLoading()
        val seasoningJsonStr = seasoningItems.toJsonString()
        val type = object : TypeToken<List<CookFoodGoodsEntity>>() {}.type
        val newArray = Gson().fromJson<List<CookFoodGoodsEntity>>(
            seasoningJsonStr, type
        )
        // Adds a seasoning only if it has a positive amount and its goodsId is not already in
        // goodsList; e.g. goodsId 5 at 3 g is skipped if 5 exists, 9 at 2 g is added, 11 at 0 g is
        // skipped.
        for (item in newArray) {
            val newUseWeight = item.useWeight ?: 0
            val sameGoods = goodsList?.firstOrNull {
                it.goodsId == item.goodsId
            }
            if (newUseWeight > 0 && sameGoods == null) {
                //菜品构成不包含该调料，但是该调料有用量，则加上
                goodsList!!.add(item)
            }
        }
        // The list travels inside the posted JSON as the dish's constituents.
        cookFoodEntity.stFoodInfoConstituteList = goodsList

        // A code stored by an earlier 做菜, such as "2", is posted as its name, 午餐.
        val dinnerTypeName = when (cookFoodEntity.dinnerType) {
            "1" -> "早餐"
            "2" -> "午餐"
            "3" -> "晚餐"
            else -> cookFoodEntity.dinnerType
        }
        cookFoodEntity.dinnerType = dinnerTypeName
        val isSamplingData = food?.cookMode == 1
        // Sampling data is posted with a blank foodId on the dish and on every goods row.
        if (isSamplingData) {
            //清空foodId
            cookFoodEntity.foodId = ""
            goodsList!!.forEach {
                it.foodId = ""
            }
        }
        val json = cookFoodEntity.toJsonString()
        Log.d(TAG, "submit: json=$json")
        // Success goes to submitSuccess; failure shows the message and leaves the page open.
        HttpUtil.postJson(
            url = UrlConfig.SUBMIT_DISH,
            json = json,
            doSuccess = {
                Log.d(TAG, "submit: postJson=${it}")
                submitSuccess(isSamplingData)
            },
            doFailure = { code: Int?, msg: String? ->
                Log.d(TAG, "submit: postJson:code=${code},msg=${msg}")
                toast(msg)
                // The record keeps its own id for a later 做菜.
                cookFoodEntity.foodId = food?.foodId ?: ""
                dismissLoading()
            }
        )
    }

    /**
     * After a successful post the local cooking record for this foodId is deleted, then the next
     * page opens; a null food or blank foodId skips the deletion.
     */
    private fun submitSuccess(isSamplingData: Boolean) {
        food?.apply {
            if (foodId.isNullOrBlank()) {
                dismissLoading()
                jumpPage(isSamplingData, false)
                return
            }
            appViewModel.deleteCookFoodAndGoods(cookMode, foodId!!) {
                dismissLoading()
                jumpPage(isSamplingData, false)
            }
        } ?: let {
            dismissLoading()
            jumpPage(isSamplingData, false)
        }
    }

    /**
     * The isCooking parameter shadows the field; it only tells the next page whether a cook is in
     * progress.
     */
    private fun jumpPage(isSampling: Boolean, isCooking: Boolean) {
        if (isSampling) {
            startActivity(Intent(
                this,
                SamplingListActivity::class.java
            ).apply {
                putExtra("isCooking", isCooking)
            })
        } else {
            startActivity(Intent(
                this,
                SelectDishActivity::class.java
            ).apply {
                putExtra("isCooking", isCooking)
                putExtra("dinnerType", food?.dinnerType)
            })
        }
    }

    /**
     * Grid model; after loadTextCell it covers every sort from 0 to 11, loaded items first and
     * placeholders after.
     */
    private var seasoningItems: MutableList<SeasoningEntity> = mutableListOf()

    /**
     * 初始化ViewModel
     */
    private fun initViewModel() {
        // Needs BaseApp.instance to be set before this activity is created.
        val appDao = BaseApp.instance!!.database.appDao()
        val repository = AppRepository(appDao)
        val viewModelFactory = AppFactory(repository)
        appViewModel = ViewModelProvider(this, viewModelFactory)[AppViewModel::class.java]
    }

    /**
     * Maps each grid sort to the scale address that weighs it.
     */
    private val addressArray: SparseIntArray by lazy {
        AddressUtil.getWeighAddressArray()
    }


    /**
     * Reloads seasonings on every resume, such as after returning from settings, which resets the
     * shown amounts to 0; cooking keeps the stored ones instead.
     */
    override fun onResume() {
        super.onResume()
        if (isCooking) {
            return
        }
        //重新加载调料
        appViewModel.loadSeasoning {
            Log.d(TAG, "onResume: loadSeasoning:${it.toJsonString()}")
            loadTextCell(it)
        }
    }

    /**
     * Replaces the grid model, pads missing sorts, zeroes amounts unless cooking, and redraws only
     * the passed items.
     */
    private fun loadTextCell(items: List<SeasoningEntity>) {
        seasoningItems.clear()
        seasoningItems.addAll(items)
        initConfigData()

        //非做菜状态需要把调料用量设置为0
        items.forEach {
            if (!isCooking) {
                it.useWeight = 0.0
            }
            updateGridData(it)
        }
        // copy() gives a separate snapshot, so later live updates to seasoningItems leave the
        // stored amounts used by getCookingSeasoning unchanged.
        seasoningCookingItems = seasoningItems.map {
            it.copy()
        }
    }

    private fun initConfigData() {
        // E.g. loaded sorts 0 and 3 give ten placeholders for sorts 1, 2 and 4 to 11, appended
        // after the loaded items.
        for (i in 0..11) {
            val item = seasoningItems.firstOrNull {
                it.sort == i
            }
            if (item == null) {
                seasoningItems.add(SeasoningEntity().apply {
                    sort = i
                })
            }
        }

    }

    /**
     * Redraws each given item in the cell tagged with its sort, as updateGridData does for one
     * item.
     */
    private fun setGridData(items: List<SeasoningEntity>) {
        val root = binding.include.root
        items.forEach {
            val item = root.findViewWithTag<FrameLayout>(it.sort.toString())
            TextCellAdapter.loadLayout(item, it)
        }
    }

}
