/*
 * Searches dishes by name against a paged server list, then either opens the chosen record for
 * cooking or hands its id and name back to the caller. A query comes from the launch intent or
 * from the input field and goes through queryListInfo. Each response is merged into the one shared
 * list that the adapter displays. pageNo is the page the next request asks for: new searches and
 * pull-to-refresh reset it to 1, while load-more reuses the value left by the last full page. The
 * pageType launch extra decides which of the two click outcomes applies.
 */
package com.rendazo.dish.match.ui

import android.content.Intent
import android.os.Bundle
import com.google.gson.Gson
import com.rendazo.dish.match.adapter.FoodRecordAdapter
import com.rendazo.dish.match.base.BaseActivity
import com.rendazo.dish.match.databinding.ActivityFoodSearchBinding
import com.rendazo.dish.match.entity.FoodRecord
import com.rendazo.dish.match.entity.RecordBean
import com.rendazo.dish.match.http.HttpUtil
import com.rendazo.dish.match.http.UrlConfig
import com.rendazo.dish.match.utils.KeyboardUtil
import com.rendazo.dish.match.utils.ext.gone
import com.rendazo.dish.match.utils.ext.toJsonString
import com.rendazo.dish.match.utils.ext.toast
import com.rendazo.dish.match.utils.ext.visible
import com.rendazo.dish.match.R
import java.net.URLEncoder
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class FoodSearchActivity : BaseActivity() {
    private lateinit var binding: ActivityFoodSearchBinding
    /**
     * Prefilled from the launch intent into the input field, and searched at once in onCreate when
     * not blank.
     */
    private var foodName: String? = null
    private var pageType: Int = 0
    //总列表
    private var list: MutableList<FoodRecord> = mutableListOf()

    /**
     * Clicks index straight into list, so positions line up only because the adapter is built on
     * that same list.
     */
    private val recordAdapter by lazy {
        FoodRecordAdapter(list).apply {
            // When pageType is 1, this opens PrepareCookActivity with the whole record. Any other
            // value, including the default 0, returns FOOD_ID and FOOD_NAME with RESULT_OK and
            // closes this screen.
            setOnItemClickListener { adapter, view, position ->
                if (pageType == 1) {
                    startActivity(Intent(this@FoodSearchActivity, PrepareCookActivity::class.java).apply {
                        putExtra("foodItem", list[position])
                    })
                } else {
                    val intent = Intent()
                    intent.putExtra(FOOD_ID, list[position].foodId)
                    intent.putExtra(FOOD_NAME, list[position].foodName)
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
        }
    }

    private var pageNo = 1  //下一页
    private var pageSize = 100 //每页数据

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFoodSearchBinding.inflate(layoutInflater)
        setContentView(binding.root)

        pageType = intent.getIntExtra(PAGE_TYPE, 0)
        setHeaderBackground()
        foodName = intent.getStringExtra(FOOD_NAME)
        binding.etInputDish.setText(foodName)
        setTitleBar(titleBarAction = {
            it.visible()
        }, titleAction = {
            it.text = "菜品搜索"
        }, rightIconAction = {
            it.gone()
            it.setImageResource(R.drawable.ic_setting)
            it.setOnClickListener {
            }
        })
        binding.rvDishSearchList.layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.rvDishSearchList.adapter = recordAdapter
        binding.ivDishSearch.setOnClickListener {
            // A tap on the search icon starts a fresh search from page 1, replacing the current
            // results.
            pageNo = 1
            getInputAndSearch()
            KeyboardUtil.hideKeyboard(it.context, it)
        }
        binding.refreshLayout.setEnableRefresh(true)
        // Load-more stays off until a response fills a whole page.
        binding.refreshLayout.setEnableLoadMore(false)
        binding.refreshLayout.setOnRefreshListener {
            pageNo = 1
            getInputAndSearch()
        }
        // pageNo is not reset here, because it already points at the next page after a full one.
        binding.refreshLayout.setOnLoadMoreListener {
            getInputAndSearch()
        }
        foodName?.run { if (isNotBlank()) {
            pageNo = 1
            queryListInfo(this)
        } }

        binding.root.setOnClickListener {
            KeyboardUtil.hideKeyboard(it.context, it)
        }
    }

    private fun getInputAndSearch() {
        val input = binding.etInputDish.text.toString().trim()
        // Blank input stops both the refresh and load-more indicators, otherwise a pull gesture
        // would be left spinning with no request sent.
        if (input.isBlank()) {
            toast("请输入菜品名称")
            binding.refreshLayout.finishRefresh()
            binding.refreshLayout.finishLoadMore()
            return
        }
        queryListInfo(input)
    }

    /**
     * 根据关键字关联搜索菜品信息 分页查询
     */
    private fun queryListInfo(input: String) {
        // Only foodName is URL-encoded; the other values are digits or a fixed "0".
        val params = mapOf(
            "foodName" to URLEncoder.encode(input.trim(), "UTF-8"),
            "pageNo" to pageNo.toString(),
            "pageSize" to pageSize.toString(),
            "canteenId" to "0"
        )
        val url = StringBuilder(UrlConfig.QUERY_FOOD_LIST)
        url.append("?")
        params.forEach { (key, value) ->
            url.append("$key=$value&")
        }
        // Drops the trailing "&", giving for example
        // QUERY_FOOD_LIST?foodName=...&pageNo=1&pageSize=100&canteenId=0.
        url.deleteCharAt(url.length - 1)
        // On success the response is turned back into JSON and parsed as RecordBean. A null bean,
        // null records or an empty page all fall to the no-result branch. On failure the list is
        // left untouched.
        HttpUtil.get(url.toString(), doSuccess = {
            val json = it.toJsonString()
            val bean = Gson().fromJson(json, RecordBean::class.java)
            bean?.records?.takeIf { it.isNotEmpty() }?.let { lis ->
                if (pageNo == 1) { list.clear() }
                list.addAll(lis)
                recordAdapter.notifyDataSetChanged()
                if (pageNo == 1) binding.refreshLayout.finishRefresh(2000) else binding.refreshLayout.finishLoadMore(
                    2000
                )
                // With pageSize 100, a page of 100 records enables load-more and moves pageNo from
                // 1 to 2. A page of 40 disables it and leaves pageNo unchanged.
                val enableLoadMore = lis.size >= pageSize
                binding.refreshLayout.setEnableLoadMore(enableLoadMore)
                if (enableLoadMore) pageNo++
            } ?: run {
                toast("暂未搜索到相关菜品信息")
                // A new search with no result clears the earlier one and its load-more.
                if (pageNo == 1) {
                    list.clear()
                    recordAdapter.notifyDataSetChanged()
                }
                binding.refreshLayout.setEnableLoadMore(false)
                if (pageNo == 1) binding.refreshLayout.finishRefresh(2000) else binding.refreshLayout.finishLoadMore(
                    2000
                )
            }
        }, doFailure = { _, error ->
            toast(error)
            if (pageNo == 1) binding.refreshLayout.finishRefresh(2000) else binding.refreshLayout.finishLoadMore(
                2000
            )
        })
    }

    /**
     * FOOD_NAME names both the prefill extra read on launch and the name extra returned as the
     * result.
     */
    companion object {
        const val PAGE_TYPE = "pageType"
        const val FOOD_ID = "foodId"
        const val FOOD_NAME = "foodName"
    }
}
