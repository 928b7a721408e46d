/*
 * Shows a bottom sheet where the user searches seasonings by name, pages through HTTP results in a
 * two-column grid and watches the live net weight of one scale. Tapping a result highlights it,
 * then after a short delay attaches the latest weight, hands the entity to the callback and closes
 * the sheet. The mutable list is shared with the adapter, while listeners write pageNo, goodsName
 * and currentWeight that the query and tap handler read. show must run first, since it sets the
 * lateinit binding and adapter used by searching.
 */
package com.rendazo.dish.match.dialog

import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.LineHeightSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.rendazo.dish.match.R
import com.rendazo.dish.match.adapter.SeasoningSearchAdapter
import com.rendazo.dish.match.base.BaseActivity
import com.rendazo.dish.match.base.BaseApp
import com.rendazo.dish.match.databinding.DialogBottomSheet2Binding
import com.rendazo.dish.match.entity.SeasoningEntity
import com.rendazo.dish.match.entity.SeasoningRecordBean
import com.rendazo.dish.match.http.HttpUtil
import com.rendazo.dish.match.http.UrlConfig
import com.rendazo.dish.match.utils.KeyboardUtil
import com.rendazo.dish.match.utils.WeightUtil
import com.rendazo.dish.match.utils.ext.addOnActionSearchListener
import com.rendazo.dish.match.utils.ext.appendText
import com.rendazo.dish.match.utils.ext.getDp
import com.rendazo.dish.match.utils.ext.toJsonString
import com.rendazo.dish.match.utils.ext.toast
import java.net.URLEncoder

class BottomDialog2(
    private var weighIndex: Int,  //弹窗参数 称的序号
    private var weighAddress: Int,  //弹窗参数 称的地址
    private var clickName: String? = null  //弹窗参数 预先填入的搜索内容
) {

    /**
     * Backing data for the grid: page 1 results replace it, later pages append, and the adapter is
     * notified afterwards.
     */
    private var list = mutableListOf<SeasoningEntity>()
    private val goodsType = 1//1调料 2食材
    private lateinit var binding: DialogBottomSheet2Binding
    private var activity: BaseActivity? = null
    private var goodsName: String? = null
    private var currentWeight: Double = 0.0
    /**
     * Next page to request: reset to 1 for a new search and advanced only after a full page
     * arrives.
     */
    private var pageNo = 1
    private val pageSize = 120
    private lateinit var searchAdapter: SeasoningSearchAdapter

    companion object {
        const val TAG = "BottomDialog2"
    }

    fun show(activity: BaseActivity, callback: ((SeasoningEntity) -> Unit)) {
        this.activity = activity
        var bottomSheet: BottomSheetDialog? = null

        binding = DialogBottomSheet2Binding.inflate(LayoutInflater.from(activity))
        binding.etSheetInput.hint = if (goodsType == 1) "输入调料名称" else "输入食材名称或速记码"
        // This local shadows the field, which is assigned below so getGoodsList can notify it.
        val searchAdapter = SeasoningSearchAdapter(list).apply {
            // Marks the tapped entity and redraws it highlighted, then waits 300 ms before
            // reporting so the highlight shows before the sheet closes.
            setOnItemClickListener { adapter, _, position ->
                list[position].isClicked = true
                adapter.notifyItemChanged(position)
                Handler(Looper.getMainLooper()).postDelayed({
                    val seasoningEntity = list[position]
                    // Read when the delayed block runs, so a reading that arrived during the wait
                    // is the one attached.
                    seasoningEntity.useWeight = currentWeight
                    callback.invoke(seasoningEntity)
                    bottomSheet?.dismiss()
                }, 300)
            }
        }
        this.searchAdapter = searchAdapter
        binding.recyclerView.apply {
            layoutManager = GridLayoutManager(activity, 2)
            adapter = searchAdapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Nested scrolling goes to the refresh layout only while the first laid-out
                    // child's top is at or below the list top; after scrolling down that top is
                    // negative, e.g. -40, and it is turned off. An empty list counts as 0.
                    val firstTop =
                        if (recyclerView.childCount == 0) 0 else recyclerView.getChildAt(0).top
                    binding.refreshLayout.isNestedScrollingEnabled = firstTop >= 0
                }
            })
        }

        val dialog = BottomSheetDialog(activity, R.style.BottomSheet).apply {
            setContentView(binding.root)
            setCancelable(true)
            behavior.skipCollapsed = false
            show()
            // Dismissing the sheet hides the activity's status bar again and stops following the scale.
            setOnDismissListener {
                activity.hideStatusBar()
                WeightUtil.removeWeightListener(TAG)
            }
        }
        bottomSheet = dialog
        binding.refreshLayout.apply {
            setOnRefreshListener {
                pageNo = 1
                getGoodsList()
            }
            // Requests pageNo as it stands, already advanced by the previous full page.
            setOnLoadMoreListener {
                getGoodsList()
            }
        }
        binding.etSheetInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Follows every edit, including the programmatic setText of the preset name, so
                // queries use the field's current text.
                goodsName = s.toString()
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        binding.ivSearch.setOnClickListener {
            searchGoods(it)
        }
        binding.root.setOnClickListener{
            KeyboardUtil.hideKeyboard(it.context,it)
        }
        binding.etSheetInput.addOnActionSearchListener {
            searchGoods(binding.etSheetInput)
        }
        binding.refreshLayout.setEnableRefresh(false)
        binding.tvClear.setOnClickListener {
            Log.d(TAG, "show: weighAddress=$weighAddress")
            WeightUtil.tareTwo(weighAddress)
        }
        // Registered under TAG and removed under the same key on dismiss; readings from other
        // addresses are ignored.
        WeightUtil.addWeightListener(TAG) { address: Int, grossWeight: Int, netWeight: Double ->
            if (weighAddress == address) {
                currentWeight = netWeight
                binding.tvWeight.text = getTextSpan(currentWeight)
            }
        }
        binding.tvWeight.text = getTextSpan(0.0)
        clickName?.let {
            if (it.isNotBlank()) {
                binding.etSheetInput.setText(it.trim())
                pageNo = 1
                getGoodsList()
            }
        }

    }

    /**
     * A blank name shows the field hint as a prompt and stops; otherwise the search restarts at
     * page 1 and hides the keyboard.
     */
    private fun searchGoods(v:View) {
        if (goodsName.isNullOrBlank()) {
            activity?.toast("请"+binding.etSheetInput.hint)
            return
        }
        pageNo = 1
        getGoodsList()
        KeyboardUtil.hideKeyboard(v.context,v)
    }

    /**
     * Builds the URL from an insertion-ordered map, giving goodsType, canteenId, pageNo, pageSize
     * and then name, which is URL-encoded and left out when blank.
     */
    private fun getGoodsList() {
        val parameter = mutableMapOf<String, String>().apply {
            put("goodsType", goodsType.toString())
            put("canteenId", BaseApp.canteenId)
            put("pageNo", pageNo.toString())
            put("pageSize", pageSize.toString())
            if (goodsName.isNullOrBlank().not()) {
                put("name", URLEncoder.encode(goodsName!!, "UTF-8"))
            }
        }
        val str = StringBuilder().apply {
            append(UrlConfig.QUERY_GOODS_LIST)
            append("?")
            parameter.forEach {
                append("${it.key}=${it.value}&")
            }
            // Drops the trailing '&'; four parameters are always appended, so the last character
            // is always '&'.
            deleteCharAt(length - 1)
        }
        Log.d(TAG, "getGoodsList: url = $str")
        // The response is re-serialised to JSON and parsed as SeasoningRecordBean. Load more stays
        // on only when a full page of 120 arrives, which also moves pageNo on; 80 records ends
        // paging at the current page. Success and failure both finish the refresh or load-more
        // animation after 1200 ms.
        HttpUtil.get(str.toString(), doSuccess = { it ->
            val json = it.toJsonString()
            Log.d(TAG, "getGoodsList: json=$json")
            val bean = Gson().fromJson(json, SeasoningRecordBean::class.java)
            if (pageNo == 1) binding.refreshLayout.finishRefresh(1200)
            else binding.refreshLayout.finishLoadMore(1200)
            if (bean == null || bean.records.isNullOrEmpty()) {
                // An empty or missing result leaves the list and pageNo unchanged, so earlier
                // results stay shown.
                activity?.toast(if (goodsType == 1) "暂未搜索到调料信息" else "暂未搜索到食材信息")
                return@get
            }
            val list = bean.records!!
            if (pageNo == 1) this.list.clear()
            this.list.addAll(list)
            searchAdapter.notifyDataSetChanged()
            val enableLoadMore = list.size >= pageSize
            binding.refreshLayout.setEnableLoadMore(enableLoadMore)
            if (enableLoadMore) pageNo++
        }, doFailure = { code, message ->
            activity?.toast(message.toString())
            if (pageNo == 1) binding.refreshLayout.finishRefresh(1200)
            else binding.refreshLayout.finishLoadMore(1200)
        })
    }

    /**
     * Below 1000 the weight stays in grams, e.g. 250.0 shows 250.0; at 1000 and above it is
     * divided by 1000 for kilograms, e.g. 1500.0 shows 1.5. Double.toString is used, so 1234.5
     * shows 1.2345.
     */
    fun getTextSpan(weight: Double): SpannableStringBuilder {
        var weightStr = weight.toString()
        val unit = if (weight >= 1000) {
            weightStr = (weight / 1000).toString()
            "千克"
        } else {
            "克"
        }

        val spanStr = SpannableStringBuilder().apply {
            appendText(
                weightStr,
                ForegroundColorSpan(Color.parseColor("#000000")),
                StyleSpan(Typeface.BOLD),
                AbsoluteSizeSpan(72, true),
                LineHeightSpan { text, start, end, spanstartv, lineHeight, fm ->
                    fm.descent += 10.getDp()
                }
            )
            // The newline puts the smaller grey unit under the bold number, whose line gets
            // 10.getDp() extra descent.
            append("\n")
            appendText(
                unit,
                ForegroundColorSpan(Color.parseColor("#999999")),
                AbsoluteSizeSpan(30, true)
            )
        }
        return spanStr
    }
}
