/*
 * Runs the device configuration screen, where the operator picks a working mode and sets up the
 * seasoning slots at sort positions 0 through 11, each tied to a scale address. onCreate reads the
 * mode extra, styles the mode buttons, subscribes to weight updates, wires the grid cell clicks,
 * then loads the stored seasonings and fills missing positions with placeholders before drawing
 * the grid. Weight callbacks record each reading in weightArray and redraw the matching cell. A
 * cell click opens a bottom dialog whose result is copied into the entity and saved. Grid cells
 * are found by a view tag equal to the seasoning's sort as a string.
 */
package com.rendazo.dish.match.ui

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.LineHeightSpan
import android.text.style.StyleSpan
import android.util.Log
import android.util.SparseArray
import android.widget.FrameLayout
import androidx.core.view.forEach
import com.google.gson.Gson
import com.rendazo.dish.match.adapter.TextCellAdapter
import com.rendazo.dish.match.base.BaseActivity
import com.rendazo.dish.match.base.BaseApp
import com.rendazo.dish.match.databinding.ActivityDeviceConfigBinding
import com.rendazo.dish.match.databinding.LayoutFoodRemindBinding
import com.rendazo.dish.match.db.AppRepository
import com.rendazo.dish.match.dialog.BottomDialog2
import com.rendazo.dish.match.dialog.CommonDialog
import com.rendazo.dish.match.entity.ResetSeasoningRecord
import com.rendazo.dish.match.entity.SeasoningEntity
import com.rendazo.dish.match.utils.AddressUtil
import com.rendazo.dish.match.utils.JsonAssetsLoader
import com.rendazo.dish.match.utils.MultiClickDetector
import com.rendazo.dish.match.utils.SpTool
import com.rendazo.dish.match.utils.WeightUtil
import com.rendazo.dish.match.utils.ext.appendText
import com.rendazo.dish.match.utils.ext.clickWithDebounce
import com.rendazo.dish.match.utils.ext.getDp
import com.rendazo.dish.match.utils.ext.gone
import com.rendazo.dish.match.utils.ext.toast
import com.rendazo.dish.match.utils.ext.visible
import com.rendazo.dish.match.viewmodel.AppViewModel
import com.rendazo.dish.match.viewmodel.factory.AppFactory
import androidx.lifecycle.ViewModelProvider

class DeviceConfigActivity: BaseActivity() {
    private lateinit var binding: ActivityDeviceConfigBinding
    private lateinit var appViewModel: AppViewModel
    /**
     * Comes from the intent extra: 1 selects cook, 2 selects sampling, and any other value falls
     * back to cook.
     */
    private var cookMode: Int = 0

    /**
     * Holds the last weight reported for each scale address, keyed by address. resetList reads it
     * so the default seasonings start with the current readings.
     */
    private val weightArray = SparseArray<Double>()
    /**
     * Indexed by a seasoning's sort to get its scale address. The weight listener and resetList
     * both rely on this sort-to-address mapping.
     */
    private val addressArray = AddressUtil.getWeighAddressArray()
    private var seasoningItems: MutableList<SeasoningEntity> = mutableListOf()
    val detector = MultiClickDetector(10, 800L)

    data class ModeBean(
        var modeName: String,
        var modeDesc: String
    )
    companion object {
        const val TAG = "DeviceSettingActivity"
        const val COOK_MODE: String = "cookMode"

        // The index order is fixed: loadCookSpan reads 0, loadSamplingSpan reads 1 and
        // loadQualitySpan reads 2.
        val modeList = listOf(
            ModeBean("制作模式", "菜品快速制作，记录熟重"),
            ModeBean("采样模式", "菜品快速制作，记录熟重"),
            ModeBean("品控模式", "菜品快速制作，记录熟重"),
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDeviceConfigBinding.inflate(layoutInflater)
        setContentView(binding.root)
        cookMode=intent.getIntExtra(COOK_MODE,0)
        initViewModel()
        setHeaderBackground()
        setTitleBar(
            titleBarAction = {
                it.visible()
            },
            titleAction = {
                it.text = "设备配置"
            },
            rightIconAction = {
                it.gone()
            },
        )

        // The quality button is always drawn with isEnable false, so both of its lines are grey.
        loadQualitySpan(false,false)
        // For example, cookMode 2 checks the sampling button, draws its title green and draws the
        // cook title black.
        when(cookMode){
            1->{
                binding.rbModeCook.isChecked = true
                binding.rbModeSampling.isChecked = false
                loadCookSpan(true,true)
                loadSamplingSpan(false,true)
            }
            2->{
                binding.rbModeCook.isChecked = false
                binding.rbModeSampling.isChecked = true
                loadCookSpan(false,true)
                loadSamplingSpan(true,true)
            }
            else ->{
                binding.rbModeCook.isChecked = true
                binding.rbModeSampling.isChecked = false
                loadCookSpan(true,true)
                loadSamplingSpan(false,true)
            }
        }

        binding.rbModeCook.setOnClickListener {
            // Stores 0 under launchPageType (the sampling button stores 1), then finishes so the
            // next screen replaces this one instead of stacking on it.
            SpTool.put("launchPageType", 0)
            binding.rbModeCook.isChecked = true
            binding.rbModeSampling.isChecked = false
            loadCookSpan(true,true)
            loadSamplingSpan(false,true)
            startActivity(Intent(this@DeviceConfigActivity,SelectDishActivity::class.java))
            finish()

        }

        binding.rbModeSampling.setOnClickListener {
            SpTool.put("launchPageType", 1)
            binding.rbModeCook.isChecked = false
            binding.rbModeSampling.isChecked = true
            loadCookSpan(false,true)
            loadSamplingSpan(true,true)
            startActivity(Intent(this@DeviceConfigActivity,SamplingListActivity::class.java))
            finish()
        }


        // The listeners are registered before loadSeasoning. Until its callback fills
        // seasoningItems, incoming weights land only in weightArray.
        addWeighListener()
        addGridItemListener()
        loadSeasoning()
        // Ten quick taps on the title offer to reset the seasonings to the defaults.
        detector.setOnDelayedMultiClickListener(binding.tvSetting) {
            defaultDataSettingDialog()
        }
    }

    /**
     * 持续接收重量变化
     */
    private fun addWeighListener() {
        WeightUtil.addWeightListener(TAG) { address, stat, weight ->
            Log.d(TAG, "addWeighListener: address=$address,stat=$stat,weight=$weight")
            weightArray.put(address, weight)
            // Picks the seasoning whose slot maps to this address. For example, if addressArray[3]
            // equals address, the item with sort 3 gets the weight. Only the first match is
            // updated.
            val item = seasoningItems.firstOrNull { address == addressArray[it.sort] }
            item?.apply {
                useWeight = weight
                updateGridData(this)
            }
            Log.d(TAG, "addWeighListener: update-----------------------")
        }
    }


    private fun addGridItemListener() {
        binding.include.root.forEach { item ->
            item.clickWithDebounce {
                // Each grid child's tag must be an integer string equal to a sort. Any other tag
                // makes toInt throw when the cell is clicked.
                val position = item.tag.toString().toInt()
                // Once the placeholders exist, every sort from 0 to 11 has an entity, so the fresh
                // SeasoningEntity is used only before loading finishes or for a tag outside that
                // range.
                val model = seasoningItems.firstOrNull { it.sort == position } ?: SeasoningEntity()
                clickGridItem(position, model)
            }
        }
    }



    private fun defaultDataSettingDialog() {
        val baseBinding = LayoutFoodRemindBinding.inflate(layoutInflater)
        baseBinding.tvDialogTitle.text = "温馨提示"
        baseBinding.tvDialogContent.text =
            "您好，使用默认配置作为您的调料数据，则已有配置将被清除，确认吗？"

        val dialog = CommonDialog(this)
        dialog.messageView = baseBinding.root
        dialog.leftText = "取消"
        dialog.rightText = "确认"
        dialog.onLeftClick = {
            dialog.dismiss()
        }

        dialog.onRightClick = {
            dialog.dismiss()
            resetList()
        }

        dialog.onDismiss = {
            hideStatusBar()
        }

        dialog.show()
    }

    /**
     * 清空已有调料，并用默认配置重新保存
     */
    private fun resetList() {
        // Any failure in this block is only printed. The inner try turns a missing or unparsable
        // asset into null; in that case clearAllSeasoning still runs and nothing is saved
        // afterwards.
        runCatching {
            val seasoningRecord = try {
                val json =
                    JsonAssetsLoader.loadJsonFromAssets(this@DeviceConfigActivity, "default_seasoning_list.json")
                val gson = Gson()
                gson.fromJson(json, ResetSeasoningRecord::class.java)
            } catch (e: Exception) {
                null
            }
            // The default items are saved inside the clear callback, so they follow the clear.
            appViewModel.clearAllSeasoning {
                seasoningRecord?.list?.forEach {
                    // SparseArray.get returns null for an address that has not reported a weight
                    // yet.
                    it.useWeight = weightArray.get(addressArray[it.sort])
                    appViewModel.saveSeasoning(it) {
                        updateGridData(it)
                    }
                }
            }
        }.exceptionOrNull()?.printStackTrace()
    }

    private fun initViewModel() {
        // The !! throws if BaseApp.instance is not set.
        val factory = AppFactory(AppRepository(BaseApp.instance!!.database.appDao()))
        appViewModel = ViewModelProvider(this, factory)[AppViewModel::class.java]
    }

    /**
     * 加载本地数据
     */
    private fun loadSeasoning() {
        appViewModel.loadSeasoning {
            // The list is cleared before addAll, so a repeated load does not duplicate entries.
            seasoningItems.clear()
            seasoningItems.addAll(it)
            // Placeholders are added before drawing, so every sort from 0 to 11 gets its cell
            // rendered.
            initConfigData()
            setGridData(seasoningItems)
        }
    }

    /**
     * 初始化占位Item
     */
    private fun initConfigData() {
        // For example, stored sorts {0, 2} get placeholders for 1 and 3 through 11, giving 12
        // items. Duplicate sorts already in the list are left as they are.
        for (it in 0 until 12) {
            val item = seasoningItems.firstOrNull { item -> item.sort == it }
            if (item == null) {
                val seasoningEntity = SeasoningEntity().apply {
                    sort = it
                }
                seasoningItems.add(seasoningEntity)
            }

        }
    }

    /**
     * 设置调料网格list数据
     */
    private fun setGridData(dataList: List<SeasoningEntity>) {
        dataList.forEach{
            val view = binding.include.root.findViewWithTag<FrameLayout>(it.sort.toString())
            TextCellAdapter.loadLayout(view, it)
        }
    }

    /**
     * 更新单个调料网格item数据
     */
    private fun updateGridData(item: SeasoningEntity) {
        val view = binding.include.root.findViewWithTag<FrameLayout>(item.sort.toString())
        TextCellAdapter.loadLayout(view, item)
    }

    /**
     * 按钮点击事件
     */
    private fun clickGridItem(position: Int, item: SeasoningEntity) {
        // Takes the address from a fresh AddressUtil array rather than from the addressArray
        // field.
        val weightAddress = AddressUtil.getWeighAddressArray()[position]
        val dialog = BottomDialog2(
            position,
            weightAddress,
            item.goodsName
        )
        dialog.show(this) {
            // The dialog result is copied first. materialType is then forced to 3 and sort to the
            // clicked position, overriding whatever the dialog returned.
            syncItem(item, it)
            item.materialType=3

            item.sort=position
            // The cell is redrawn only in the save callback, after the save.
            saveSeasoning(item){
            val view = binding.include.root.findViewWithTag<FrameLayout>(position.toString())
            TextCellAdapter.loadLayout(view, item)
        }

        }
    }

    /**
     * 同步调料item信息
     */
    private fun syncItem(old: SeasoningEntity, new: SeasoningEntity) {
        // Copies field by field onto the existing object. When old came from seasoningItems, that
        // instance changes in place, so later weight updates still reach it.
        with(old) {
            goodsId = new.goodsId
            goodsName = new.goodsName
            goodsOrRelationCode=new.goodsOrRelationCode
            relateionType=new.relateionType
            materialType = new.materialType
            allEdible = new.allEdible
            useWeight = new.useWeight
            popularName = new.popularName
            canteenId = new.canteenId
            relateionType_dictText = new.relateionType_dictText
            foodId = new.foodId
            sort = new.sort
        }
    }


    /**
     * With isEnable false, both lines are #B4B4B4 grey. Otherwise the title is #00BC71 when
     * clicked and #000000 when not, and the description is #8B8B8B.
     */
    private fun loadQualitySpan( isClicked:Boolean = false,isEnable: Boolean = true) {
        getModeTextSpan(
            modeList[2].modeName,
            isEnable.takeIf { it }?.let {
                if (isClicked) "#00BC71" else "#000000"
            } ?: "#B4B4B4",
            modeList[2].modeDesc,
            isEnable.takeIf { it }?.let {
                "#8B8B8B"
            } ?: "#B4B4B4"
        ).run {
            binding.rbModeQuality.text = this
        }
    }
    /**
     * Follows the same color rules as loadQualitySpan, but uses modeList[1] and the sampling
     * button.
     */
    private fun loadSamplingSpan( isClicked:Boolean = false,isEnable: Boolean = true) {
        getModeTextSpan(
            modeList[1].modeName,
            isEnable.takeIf { it }?.let {
                if (isClicked) "#00BC71" else "#000000"
            } ?: "#B4B4B4",
            modeList[1].modeDesc,
            isEnable.takeIf { it }?.let {
                "#8B8B8B"
            } ?: "#B4B4B4"
        ).run {
            binding.rbModeSampling.text = this
        }
    }
    /**
     * Follows the same color rules, using modeList[0] and the cook button.
     */
    private fun loadCookSpan( isClicked:Boolean = false,isEnable: Boolean = true) {
        getModeTextSpan(
            modeList[0].modeName,
            isEnable.takeIf { it }?.let {
                if (isClicked) "#00BC71" else "#000000"
            } ?: "#B4B4B4",
            modeList[0].modeDesc,
            isEnable.takeIf { it }?.let {
                "#8B8B8B"
            } ?: "#B4B4B4"
        ).run {
            binding.rbModeCook.text = this
        }
    }
    
    
    /**
     * Builds a two-line label from the given text and hex colors; Color.parseColor throws on a
     * malformed color string.
     */
    private fun getModeTextSpan(
        topText: String,
        topColor: String,
        bottomText:String,
        bottomColor: String,
    ): SpannableStringBuilder {
        return SpannableStringBuilder().apply {
            // The title is bold at 36dp, since the true flag makes AbsoluteSizeSpan use dip. The
            // LineHeightSpan adds 10dp to the descent, which opens space before the 26dp
            // description line.
            appendText(
                text = topText,
                ForegroundColorSpan(Color.parseColor(topColor)),
                StyleSpan(Typeface.BOLD),
                AbsoluteSizeSpan(36,true),
                LineHeightSpan { _, _, _, _, _, fm -> fm.descent += 10.getDp() },
            )
            append("\n")
            appendText(
                text = bottomText,
               ForegroundColorSpan(Color.parseColor(bottomColor)),
                AbsoluteSizeSpan(26,true),
            )
        }

    }
    /**
     * Passes model to the view model's save. In its callback, the caller's action runs first and
     * then the success toast shows. action defaults to doing nothing.
     */
    fun saveSeasoning(model: SeasoningEntity, action: () -> Unit = {}) {
        appViewModel.saveSeasoning(model) {
            action()
            toast("保存成功")

        }
    }

}
