/*
 * Lets the user pick a working mode and confirm the seasoning layout before moving on. onCreate
 * reads the mode from the intent, builds the view model, draws the three radio labels and
 * pre-checks a button. onResume then loads the seasonings into the grid and keeps the adapter's
 * list in list. Checking a radio button redraws all three labels and, for cook or sampling, sets
 * isCookMode. Confirm copies list, drops the mirrored cells, renumbers sort, saves through the
 * view model and, in the save callback, opens the cook or sampling screen.
 */
package com.rendazo.dish.match.ui

import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.LineHeightSpan
import android.text.style.StyleSpan
import android.util.Log
import androidx.lifecycle.ViewModelProvider
import com.rendazo.dish.match.R
import com.rendazo.dish.match.adapter.SeasoningCellTool
import com.rendazo.dish.match.adapter.TextCellAdapter
import com.rendazo.dish.match.base.BaseActivity
import com.rendazo.dish.match.base.BaseApp
import com.rendazo.dish.match.databinding.ActivityDeviceSettingBinding
import com.rendazo.dish.match.db.AppRepository
import com.rendazo.dish.match.dialog.LoadingDialog
import com.rendazo.dish.match.entity.SeasoningEntity
import com.rendazo.dish.match.utils.ext.appendText
import com.rendazo.dish.match.utils.ext.getDp
import com.rendazo.dish.match.utils.ext.toJsonString
import com.rendazo.dish.match.utils.ext.toast
import com.rendazo.dish.match.utils.ext.visible
import com.rendazo.dish.match.viewmodel.AppViewModel
import com.rendazo.dish.match.viewmodel.factory.AppFactory

/**
 * 设备配置
 */
class DeviceSettingActivity : BaseActivity() {

    companion object {
        const val TAG = "DeviceSettingActivity"
        const val COOK_MODE = "cookMode"

        /**
         * Indexes 0, 1 and 2 back the cook, sampling and quality buttons; the load*Span methods
         * read them by those fixed positions.
         */
        val modeList = listOf(
            ModeBean("制作模式", "菜品快速制作，记录熟重"),
            ModeBean("采样模式", "菜品快速制作，记录熟重"),
            ModeBean("品控模式", "菜品快速制作，记录熟重")
        )
    }

    private lateinit var binding: ActivityDeviceSettingBinding
    private lateinit var appViewModel: AppViewModel

    /**
     * Read once in onCreate and used only to choose the button that starts out checked.
     */
    private var cookMode = 0

    private val loadingDialog by lazy {
        LoadingDialog(this, "数据保存中……")
    }

    /**
     * Filled in onResume from the grid adapter; reading it before that throws, and the confirm
     * handler's catch turns that into the failure toast.
     */
    lateinit var list: MutableList<SeasoningEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDeviceSettingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        cookMode = intent.getIntExtra(COOK_MODE, 0)
        initViewModel()
        setHeaderBackground()
        setTitleBar(titleBarAction = {
            visible(it)
        }, titleAction = {
            it.text = "设备配置"
        })
        loadCookSpan()
        loadSamplingSpan()
        // Quality is always drawn with isEnable = false, so both of its lines stay grey.
        loadQualitySpan(isEnable = false)
        addListener()
        // 1 checks the cook button and 2 the sampling button; any other value, including the
        // default 0, passes 0. This runs after addListener, so the checked-change listener redraws
        // the labels with the chosen one highlighted.
        binding.modeRadioGroup.check(
            when (cookMode) {
                1 -> R.id.rbModeCook
                2 -> R.id.rbModeSampling
                else -> 0
            }
        )

    }

    /**
     * Picks the target screen after saving: true opens SelectDishActivity, false opens
     * SamplingListActivity. The quality branch leaves it unchanged, so it keeps the last cook or
     * sampling choice.
     */
    private var isCookMode = true

    private fun initViewModel() {
        appViewModel = ViewModelProvider(
            this,
            AppFactory(
                AppRepository(
                    BaseApp.instance?.database!!.appDao()
                )
            )
        )[AppViewModel::class.java]
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the grid and list are rebuilt from stored data each time the
        // screen comes back to the front.
        appViewModel.loadSeasoning {
            SeasoningCellTool.loadData(
                this,
                it,
                binding.rvSeasoning,
                binding.tvRightBottomCell,
                1
            )
            list = (binding.rvSeasoning.adapter as TextCellAdapter).list
        }
    }

    private fun addListener() {
        binding.modeRadioGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbModeCook -> {
                    isCookMode = true
                    loadCookSpan(true)
                    loadSamplingSpan()
                    loadQualitySpan(isEnable = false)
                }

                R.id.rbModeSampling -> {
                    isCookMode = false
                    loadCookSpan()
                    loadSamplingSpan(true)
                    loadQualitySpan(isEnable = false)
                }

                R.id.rbModeQuality -> {
                    loadCookSpan()
                    loadSamplingSpan()
                    loadQualitySpan(isEnable = false)
                }
            }
        }
        binding.btnCancel.setOnClickListener {
            finish()
        }
        binding.btnConfirm.setOnClickListener {
            try {
                loadingDialog.show()
                // saveList holds the same entity objects as list, so the renumbering below also
                // changes the objects that get saved.
                val saveList = ArrayList<SeasoningEntity>()
                saveList.addAll(list)
                val deleteIndex = arrayOf(10, 11, 13)
                // Cells 10, 11 and 13 that still mirror cell 14 (sort 14) are not saved.
                list.forEachIndexed { index, seasoningEntity ->
                    if (seasoningEntity.sort == 14) {
                        if (deleteIndex.contains(index)) {
                            saveList.remove(seasoningEntity)
                        }
                    }
                }
                // Every entity, kept or dropped, gets its position in list as sort, so the saved
                // rows keep gaps. For example, if indexes 10 and 11 are dropped, index 12 is still
                // saved with sort 12.
                list.forEachIndexed { index, seasoningEntity ->
                    seasoningEntity.sort = index
                }
                Log.d(TAG, "addListener->Click: ${saveList.toJsonString()}")
                // Navigation and finish happen only in this callback, after the save reports back.
                appViewModel.addSeasoning(saveList) {
                    loadingDialog.dismiss()
                    val intent = if (isCookMode) {
                        //制作模式
                        Intent(this, SelectDishActivity::class.java)
                    } else {
                        //采集模式
                        Intent(this, SamplingListActivity::class.java)
                    }
                    startActivity(intent)
                    finish()
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                loadingDialog.dismiss()
                toast("数据提交失败")
            }
        }
    }

    /**
     * An enabled and clicked label gets a green title, any other enabled label a black title and
     * grey description, and a disabled label light grey on both lines. loadSamplingSpan and
     * loadCookSpan use the same rule for modeList[1] and modeList[0].
     */
    private fun loadQualitySpan(isClicked: Boolean = false, isEnable: Boolean = true) {
        binding.rbModeQuality.text = getModeTextSpan(
            topText = modeList[2].modeName,
            topColor = if (isEnable) {
                if (isClicked) "#00BC71" else "#000000"
            } else {
                "#B4B4B4"
            },
            bottomText = modeList[2].modeDesc,
            bottomColor = if (isEnable) {
                "#8B8B8B"
            } else {
                "#B4B4B4"
            }
        )
    }

    private fun loadSamplingSpan(isClicked: Boolean = false, isEnable: Boolean = true) {
        binding.rbModeSampling.text = getModeTextSpan(
            topText = modeList[1].modeName,
            topColor = if (isEnable) {
                if (isClicked) "#00BC71" else "#000000"
            } else {
                "#B4B4B4"
            },
            bottomText = modeList[1].modeDesc,
            bottomColor = if (isEnable) {
                "#8B8B8B"
            } else {
                "#B4B4B4"
            }
        )
    }

    private fun loadCookSpan(isClicked: Boolean = false, isEnable: Boolean = true) {
        binding.rbModeCook.text = getModeTextSpan(
            topText = modeList[0].modeName,
            topColor = if (isEnable) {
                if (isClicked) "#00BC71" else "#000000"
            } else {
                "#B4B4B4"
            },
            bottomText = modeList[0].modeDesc,
            bottomColor = if (isEnable) {
                "#8B8B8B"
            } else {
                "#B4B4B4"
            }
        )
    }

    /**
     * Builds a two-line label: a bold 36dp title, a line break, then a 26dp description. The sizes
     * use AbsoluteSizeSpan with dip = true, so they are in density-independent units.
     */
    private fun getModeTextSpan(
        topText: String,
        topColor: String,
        bottomText: String,
        bottomColor: String
    ): SpannableStringBuilder {
        val span = SpannableStringBuilder()
        span.appendText(
            topText,
            ForegroundColorSpan(Color.parseColor(topColor)),
            StyleSpan(Typeface.BOLD),
            AbsoluteSizeSpan(36, true),
            object : LineHeightSpan {
                override fun chooseHeight(
                    text: CharSequence?,
                    start: Int,
                    end: Int,
                    spanstartv: Int,
                    lineHeight: Int,
                    fm: Paint.FontMetricsInt,
                ) {
                    // Adding getDp(10) to the title line's descent pushes the description down,
                    // leaving extra space between the two lines.
                    fm.descent += getDp(10)
                }
            }
        )
        span.append("\n")
        span.appendText(
            bottomText,
            ForegroundColorSpan(Color.parseColor(bottomColor)),
            AbsoluteSizeSpan(26, true)
        )
        return span
    }


    data class ModeBean(var modeName: String, var modeDesc: String)
}
