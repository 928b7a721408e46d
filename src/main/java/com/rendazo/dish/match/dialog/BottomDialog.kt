/*
 * Shows a bottom sheet that searches goods of one type by name, loads the results from the server
 * page by page into a two-column grid, and passes the tapped item to the caller's callback. show
 * builds the sheet and wires its refresh, load-more, text and search listeners. It must run before
 * getGoodsList, which uses the binding and adapter that show sets up. The query text, page number
 * and result list are fields shared by those listeners, so one instance serves one sheet at a
 * time.
 */
package com.rendazo.dish.match.dialog

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.rendazo.dish.match.R
import com.rendazo.dish.match.adapter.GoodsInfoSearchAdapter
import com.rendazo.dish.match.base.BaseActivity
import com.rendazo.dish.match.databinding.DialogBottomSheetBinding
import com.rendazo.dish.match.entity.GoodsInfoEntity
import com.rendazo.dish.match.http.HttpUtil
import com.rendazo.dish.match.http.UrlConfig
import com.rendazo.dish.match.utils.KeyboardUtil
import com.rendazo.dish.match.utils.ext.toJsonString
import com.rendazo.dish.match.utils.ext.toast
import java.net.URLEncoder

/**
 * A goodsType of 1 picks the first title, hint and empty-result message; any other value picks the
 * second set. The value is also sent as the goodsType query parameter.
 */
class BottomDialog(private var goodsType: Int = 1) {

    private val TAG = "BottomDialog"

    private val list: MutableList<GoodsInfoEntity> = ArrayList()
    private var goodsName: String? = null
    private var activity: BaseActivity? = null
    /**
     * The page to request next. Refresh and search reset it to 1, and it advances only after a
     * full page arrives.
     */
    private var pageNo = 1
    /**
     * Also the threshold for deciding whether more pages may exist.
     */
    private val pageSize = 16
    private lateinit var goodsInfoSearchAdapter: GoodsInfoSearchAdapter
    private lateinit var binding: DialogBottomSheetBinding

    fun show(activity: BaseActivity, callback: (data: GoodsInfoEntity) -> Unit) {
        this.activity = activity
        // Assigned once the sheet is shown; the item click dismisses it later
        var sheetDialog: BottomSheetDialog? = null
        binding = DialogBottomSheetBinding.inflate(LayoutInflater.from(activity))

        binding.tvSheetName.text = if (goodsType == 1) "调料检索" else "食材检索"
        binding.etSheetInput.hint = if (goodsType == 1) "输入调料名称" else "输入食材名称或速记码"

        goodsInfoSearchAdapter = GoodsInfoSearchAdapter(list)
        goodsInfoSearchAdapter.setOnItemClickListener { _, _, index ->
            list[index].isClicked = true
            goodsInfoSearchAdapter.notifyItemChanged(index)
            Handler(Looper.getMainLooper()).postDelayed({
                callback.invoke(list[index])
                sheetDialog?.dismiss()
            }, 300)
        }
        binding.recyclerView.run {
            layoutManager = GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false)
            adapter = goodsInfoSearchAdapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // An empty grid counts as top 0. After scrolling down 40px the first child's
                    // top is -40, which turns nested scrolling off on the refresh layout until the
                    // grid is back at its top.
                    val top =
                        if (childCount == 0) 0 else recyclerView.getChildAt(0).top
                    binding.refreshLayout.isNestedScrollingEnabled = top >= 0
                }
            })
        }

        val dialog = BottomSheetDialog(activity, R.style.BottomSheet)
        dialog.setContentView(binding.root)
        dialog.setCancelable(true)
        dialog.behavior.skipCollapsed = false
        dialog.show()
        // Runs hideStatusBar on the activity whenever the sheet closes, whether through an item
        // pick or by cancelling.
        dialog.setOnDismissListener {
            activity.hideStatusBar()
        }
        sheetDialog = dialog

        binding.refreshLayout.setOnRefreshListener {
            // A refresh restarts from page 1. Load-more reuses the pageNo that the previous full
            // page already advanced.
            pageNo = 1
            getGoodsList()
        }
        binding.refreshLayout.setOnLoadMoreListener {
            getGoodsList()
        }
        binding.etSheetInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Tracks every edit, so a later refresh or load-more queries the current text even
                // if search was not pressed again.
                goodsName = s.toString()
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        binding.ivSearch.setOnClickListener {
            if (goodsName.isNullOrBlank()) {
                // A blank query only shows a prompt built from the current hint and sends no
                // request.
                activity.toast("请${binding.etSheetInput.hint}")
                return@setOnClickListener
            }
            pageNo = 1
            getGoodsList()
            KeyboardUtil.hideKeyboard(it.context, it)
        }

        binding.root.setOnClickListener {
            KeyboardUtil.hideKeyboard(it.context, it)
        }
    }

    private fun getGoodsList() {
        // The map keeps insertion order, so the URL reads like
        // ...?goodsType=2&canteenId=0&pageNo=3&pageSize=16&name=x. The name is added only when not
        // blank, and it is URL-encoded.
        val map =
            mutableMapOf<String, String>(
                "goodsType" to goodsType.toString(),
                "canteenId" to "0",
                "pageNo" to pageNo.toString(),
                "pageSize" to pageSize.toString()
            )
        if (!goodsName.isNullOrBlank()) {
            map["name"] = URLEncoder.encode(goodsName!!, "UTF-8")
        }
        val builder = StringBuilder()
        builder.append("${UrlConfig.QUERY_GOODS_LIST}?")
        for ((key, value) in map) {
            builder.append("$key=$value&")
        }
        // Every pair ends with '&' and the map is never empty, so this always strips exactly one
        // trailing '&'.
        builder.deleteCharAt(builder.length - 1)
        Log.d(TAG, "getGoodsList: url = $builder")
        HttpUtil.get(builder.toString(), {
            val json = it.toJsonString()
            Log.d(TAG, "getGoodsList: json=$json")
            val bean = Gson().fromJson(json, DialogRecordBean::class.java)
            // Ends whichever indicator pageNo implies: refresh for page 1, load-more otherwise.
            if (pageNo == 1) {
                binding.refreshLayout.finishRefresh(2000)
            } else {
                binding.refreshLayout.finishLoadMore(2000)
            }
            // An empty page leaves the list, pageNo and the load-more setting unchanged.
            if (bean == null || bean.records.isNullOrEmpty()) {
                activity?.toast(if (goodsType == 1) "暂未搜索到调料信息" else "暂未搜索到食材信息")
                return@get
            }
            // Page 1 replaces the list; later pages are appended to it.
            if (pageNo == 1) {
                list.clear()
            }
            list.addAll(bean.records!!)
            goodsInfoSearchAdapter.notifyDataSetChanged()
            // If page 1 returns 16 records, load-more is enabled and pageNo becomes 2. If it
            // returns 10, load-more is disabled and pageNo stays 1.
            val hasMore = bean.records!!.size >= pageSize
            binding.refreshLayout.setEnableLoadMore(hasMore)
            if (hasMore) pageNo++
        }, { _, msg ->
            activity?.toast(msg)
            if (pageNo == 1) {
                binding.refreshLayout.finishRefresh(2000)
            } else {
                binding.refreshLayout.finishLoadMore(2000)
            }
        })
    }

    /**
     * Shape of the response that Gson parses; only records is read.
     */
    data class DialogRecordBean(
        var records: List<GoodsInfoEntity>? = null,
        var total: Int,
        var size: Int,
        var current: Int,
        var page: Int
    )
}
