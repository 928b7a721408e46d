/*
 * Shows food records in one RecyclerView from two sources: the host activity's list of dishes
 * currently cooking, and a paged server list of sampling records. Both sources write into the same
 * list given to the adapter, clearing or appending in place and then notifying it. pageNo is
 * shared state: refresh and the radio switch reset it to 1, a full page advances it, and
 * finishRefresh and the empty-view logic read it to tell a first page from a later one. The host
 * must be SamplingListActivity, cast in onViewCreated before any listener can run.
 */
package com.rendazo.dish.match.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.rendazo.dish.match.R
import com.rendazo.dish.match.adapter.SamplingAdapter
import com.rendazo.dish.match.databinding.FragmentSamplingListBinding
import com.rendazo.dish.match.databinding.LayoutEmptyViewBinding
import com.rendazo.dish.match.dialog.LoadingDialog
import com.rendazo.dish.match.entity.FoodRecord
import com.rendazo.dish.match.entity.RecordBean
import com.rendazo.dish.match.http.HttpUtil
import com.rendazo.dish.match.http.UrlConfig
import com.rendazo.dish.match.ui.DishSamplingActivity
import com.rendazo.dish.match.ui.SamplingListActivity
import com.rendazo.dish.match.ui.SubmitDishActivity
import com.rendazo.dish.match.utils.DateTimeUtil
import com.rendazo.dish.match.utils.SwipeCallback
import com.rendazo.dish.match.utils.ext.toJsonString
import com.rendazo.dish.match.utils.ext.toast

class SamplingListFragment : Fragment() {
    private lateinit var binding: FragmentSamplingListBinding
    private var emptyViewBinding: LayoutEmptyViewBinding? = null
    /**
     * Passed to SamplingAdapter on creation; every load mutates it in place, and the click and
     * swipe handlers index into it by adapter position.
     */
    private var list = mutableListOf<FoodRecord>()
    private lateinit var activity: SamplingListActivity
    private val dishAdapter by lazy {
        SamplingAdapter(list).apply {
            isStateViewEnable = true
            setOnItemClickListener { _, _, pos ->
                val foodItem = list[pos]
                // Cooking records open SubmitDishActivity with the whole record; all others open
                // DishSamplingActivity with only the food name.
                if (foodItem.isCooking) {
                    context.startActivity(Intent(context, SubmitDishActivity::class.java).apply {
                        putExtra("foodItem", foodItem)
                    })
                } else {
                    context.startActivity(Intent(context, DishSamplingActivity::class.java).apply {
                        putExtra("foodName", foodItem.foodName)
                    })
                }
            }
        }
    }
    /**
     * The next server page to request; 1 marks a first-page load.
     */
    var pageNo: Int = 1
    private val pageSize: Int = 30
    /**
     * Lazy, so requireContext runs on first show, after attach; dismissing it hides the status bar
     * through the host.
     */
    private val loadingDialog by lazy { LoadingDialog(requireContext(), onDismiss = {
        activity.hideStatusBar()
    }) }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentSamplingListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assigned before any listener is set, since they all call into activity.
        activity = requireActivity() as SamplingListActivity
        binding.rvSamplingList.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        binding.rvSamplingList.adapter = dishAdapter
        // A swipe on a non-cooking row is refused, and notifyItemChanged redraws the row in its
        // place; the row is removed only in the delete callback, with an empty id sent when foodId
        // is null.
        ItemTouchHelper(SwipeCallback {
            if (!list[it].isCooking) {
                activity.toast("只能删除烹饪中的菜品")
                dishAdapter.notifyItemChanged(it)
                return@SwipeCallback
            }
            activity.deleteCookFoodAndGoods(list[it].foodId ?: "") {
                dishAdapter.removeAt(it)
                activity.toast("已删除")
            }
        }).apply {
            attachToRecyclerView(binding.rvSamplingList)
        }
        binding.apply {
            btnAddSampling.setOnClickListener {
                activity.startActivity(Intent(activity, DishSamplingActivity::class.java))
            }
            refreshLayout.setOnRefreshListener {
                pageNo = 1
                getSamplingList()
            }
            refreshLayout.setOnLoadMoreListener {
                getSamplingList()
            }
            dishRadioGroup.setOnCheckedChangeListener { group, checkedId ->
                if (checkedId == R.id.rbCooking) {
                    refreshLocalData()
                } else {
                    // Leaving the cooking tab restarts server paging from the first page.
                    pageNo = 1
                    getSamplingList()
                }
            }
        }
        refreshLocalData()
    }

    fun getSamplingList() {
        loadingDialog.show()
        val params = mapOf<String, String>(
            Pair("pageNo", "$pageNo"),
            Pair("pageSize", "$pageSize"),
            Pair("canteenId", "0"),
        )
        // Builds the query by appending "key=value&" and dropping the trailing "&", e.g. page 2
        // gives "?pageNo=2&pageSize=30&canteenId=0".
        val sb = StringBuilder(UrlConfig.SAMPLING_LIST)
        sb.append("?")
        params.forEach {
            sb.append("${it.key}=${it.value}&")
        }
        sb.deleteCharAt(sb.length - 1)
        HttpUtil.get(sb.toString(), {
            dismissLoading()
            // The response is serialized back to JSON and parsed as RecordBean.
            val record = Gson().fromJson(it.toJsonString(), RecordBean::class.java)
            if (!record?.records.isNullOrEmpty()) {
                if (pageNo == 1) {
                    list.clear()
                }
                // Non-null here because the check above excluded null and empty.
                val data = record?.records!!
                list.addAll(data)
                dishAdapter.notifyDataSetChanged()
                // Runs before pageNo++ so it still sees the page just loaded and closes the
                // matching indicator.
                finishRefresh()
                // A full page means more may exist: 30 records enable load-more and advance
                // pageNo; 12 records disable it and leave pageNo unchanged.
                val hasMore = data.size >= pageSize
                binding.refreshLayout.setEnableLoadMore(hasMore)
                binding.refreshLayout.setEnableRefresh(true)
                if (hasMore) {
                    pageNo++
                }
            } else {
                finishRefresh()
                binding.refreshLayout.setEnableLoadMore(false)
                // An empty later page keeps the rows already shown; only an empty first page
                // clears to the empty view.
                if (pageNo == 1) {
                    loadEmptyView()
                }
            }
        }, { code, message ->
            toast(message)
            finishRefresh()
            binding.refreshLayout.setEnableRefresh(true)
            dismissLoading()
            // A failed first-page load clears the list to the empty view; a failed later page
            // keeps existing rows.
            if (pageNo == 1) {
                loadEmptyView()
            }
        })
    }

    private fun finishRefresh() {
        if (pageNo == 1) {
            binding.refreshLayout.finishRefresh(2000)
        } else {
            binding.refreshLayout.finishLoadMore(2000)
        }
    }

    private fun dismissLoading() {
        // Dismissal is posted 500 ms later on the decor view, so even a fast response keeps the
        // dialog visible briefly.
        activity.window.decorView.postDelayed({
            loadingDialog.dismiss()
        }, 500)
    }

    private fun loadEmptyView() {
        list.clear()
        dishAdapter.notifyDataSetChanged()
        // The empty view is inflated once and reused on later empty loads.
        if (emptyViewBinding == null) {
            emptyViewBinding = LayoutEmptyViewBinding.inflate(LayoutInflater.from(requireContext()), binding.rvSamplingList, false)
                    .also {
                        it.tvContent.text = "暂无数据"
                        it.tvSubContent.text = "今日暂无采样数据，点击下方按钮新增采样"
                    }
        }
        dishAdapter.stateView = emptyViewBinding!!.root
    }

    //获取烹饪中的菜品列表
    fun refreshLocalData() {
        loadingDialog.show()
        activity.getCookFoodList() {
            dismissLoading()
            if (!it.isNullOrEmpty()) {
                val tmpList = mutableListOf<FoodRecord>()
                // Cooking entries are sorted newest first by converted createTime and mapped to
                // records with cookMode 1 and isCooking true.
                it.sortedByDescending { DateTimeUtil.convert(it.createTime) }
                    .forEach {
                        tmpList.add(FoodRecord().apply {
                            this.foodId = it.foodId
                            this.foodName = it.foodName
                            this.cookMode = 1
                            this.isCooking = true
                        })
                    }
                list.clear()
                list.addAll(tmpList)
                dishAdapter.notifyDataSetChanged()
                // This list is not paged, so pull-to-refresh and load-more are both turned off.
                binding.refreshLayout.setEnableRefresh(false)
                binding.refreshLayout.setEnableLoadMore(false)
            } else {
                loadEmptyView()
            }
        }
    }
}
