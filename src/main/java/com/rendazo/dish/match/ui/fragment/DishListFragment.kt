/*
 * Shows a paged, pull-to-refresh list of dishes from the server for the host SelectDishActivity's
 * dinner type, and moves dishes the activity reports as cooking to the top. onViewCreated wires
 * the RecyclerView, a swipe-to-delete helper and the refresh listeners, then loads page 1.
 * getDishList builds a query URL from pageNo and pageSize, and its callback either appends records
 * and reorders them or shows an empty view. pageNo is shared state: refresh and
 * getDishList(pageNo) reset it, and a full page advances it.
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
import com.rendazo.dish.match.adapter.DishShowAdapter
import com.rendazo.dish.match.databinding.FragmentDishListBinding
import com.rendazo.dish.match.databinding.LayoutEmptyViewBinding
import com.rendazo.dish.match.dialog.LoadingDialog
import com.rendazo.dish.match.entity.CookFoodEntity
import com.rendazo.dish.match.entity.FoodRecord
import com.rendazo.dish.match.entity.RecordBean
import com.rendazo.dish.match.http.HttpUtil
import com.rendazo.dish.match.http.UrlConfig
import com.rendazo.dish.match.ui.PrepareCookActivity
import com.rendazo.dish.match.ui.SelectDishActivity
import com.rendazo.dish.match.ui.SubmitDishActivity
import com.rendazo.dish.match.utils.SwipeCallback
import com.rendazo.dish.match.utils.ext.toJsonString
import com.rendazo.dish.match.utils.ext.toast

class DishListFragment : Fragment() {

    companion object {
        fun instance(): DishListFragment {
            return DishListFragment()
        }
    }

    private lateinit var binding: FragmentDishListBinding

    private var emptyViewBinding: LayoutEmptyViewBinding? = null
    /**
     * Assigned in onViewCreated; the loading dialog, getDishList and the swipe handler all use it,
     * so none of them may run before the view is created.
     */
    private lateinit var activity: SelectDishActivity

    /**
     * The page the next request asks for; page 1 also means the list is cleared on success and
     * finishRefresh ends the refresh rather than the load-more.
     */
    private var pageNo = 1
    private val pageSize = 30
    private val list = mutableListOf<FoodRecord>()
    /**
     * The adapter wraps this same list instance, so changes to list show once a notify call
     * follows.
     */
    private val dishAdapter: DishShowAdapter by lazy {
        DishShowAdapter(list).apply {
            isStateViewEnable = true
            setOnItemClickListener { _, _, position ->
                val item = list[position]
                // isCooking is set by refreshLocalData, so it chooses between the submit screen
                // and the prepare screen.
                if (item.isCooking) {
                    val intent = Intent(context, SubmitDishActivity::class.java)
                    intent.putExtra("foodItem", item)
                    context.startActivity(intent)
                } else {
                    val intent = Intent(context, PrepareCookActivity::class.java)
                    intent.putExtra("foodItem", item)
                    context.startActivity(intent)
                }
            }
        }
    }
    private val loadingDialog by lazy {
        LoadingDialog(requireContext()) {
            activity.hideStatusBar()
        }
    }

    /**
     * 隐藏loading框
     */
    private fun dismissLoading() {
        // Posted on the decor view so the dialog closes 500 ms after the response arrives.
        activity.window.decorView.postDelayed({
            loadingDialog.dismiss()
        }, 500)
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentDishListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity = requireActivity() as SelectDishActivity
        binding.rvDishList.apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            adapter = dishAdapter
        }
        // The callback receives the swiped position; cooking dishes are removed from the adapter
        // only inside the activity's completion callback, while others get notifyItemChanged so
        // the swiped row is drawn back in place.
        ItemTouchHelper(SwipeCallback {
            if (list[it].isCooking) {
                activity.deleteCookFoodAndGoods(list[it].foodId?:"") {
                    dishAdapter.removeAt(it)
                    activity.toast("已删除")
                }
            } else {
                activity.toast("只能删除烹饪中的菜品")
                dishAdapter.notifyItemChanged(it)
            }
        }).attachToRecyclerView(binding.rvDishList)
        addViewListener()
        pageNo = 1
        loadingDialog.show()
        getDishList()
    }

    private fun addViewListener() {
        binding.refreshLayout.run {
            setEnableRefresh(true)
            // Load-more starts off and is enabled only after a page comes back full.
            setEnableLoadMore(false)
            // 下拉刷新
            setOnRefreshListener {
                pageNo = 1
                getDishList()
            }
            // 上拉加载更多
            setOnLoadMoreListener {
                getDishList()
            }
        }
    }

    /**
     * 获取菜品列表
     */
    fun getDishList(pageNo: Int) {
        this.pageNo = pageNo
        this.getDishList()
    }

    fun getDishList() {
        loadingDialog.show()
        val params = mapOf(
            "dinnerType" to activity.dinnerType,
            "pageNo" to pageNo.toString(),
            "pageSize" to pageSize.toString(),
            "canteenId" to "0"
        )
        // With pageNo 1 this yields QUERY_FOOD_LIST followed by
        // "?dinnerType=…&pageNo=1&pageSize=30&canteenId=0"; deleteCharAt drops the trailing "&"
        // left by the loop.
        val finalUrl = buildString {
            append(UrlConfig.QUERY_FOOD_LIST)
            append("?")
            params.forEach { (key, value) ->
                append("$key=$value&")
            }
            deleteCharAt(length - 1)
        }
        HttpUtil.get(finalUrl, {
            dismissLoading()
            val result = it.toJsonString()
            val resultEntity = Gson().fromJson(result, RecordBean::class.java)
            val foods = resultEntity?.records
            // A null or empty page ends paging; on page 1 it also replaces the list with the empty
            // view.
            if (foods.isNullOrEmpty()) {
                finishRefresh()
                binding.refreshLayout.setEnableLoadMore(false)
                // 首页数据为空，显示空数据样式
                if (pageNo == 1) {
                    loadEmptyView()
                }
            } else {
                if (pageNo == 1) {
                    list.clear()
                }
                list.addAll(foods)
                dishAdapter.notifyDataSetChanged()
                finishRefresh()
                // Example: 30 records enable load-more and move pageNo from 1 to 2; 12 records
                // disable it and leave pageNo unchanged. finishRefresh runs before this, so it
                // still sees the page just loaded.
                val enableLoadMore = foods.size >= pageSize
                binding.refreshLayout.setEnableLoadMore(enableLoadMore)
                pageNo += if (enableLoadMore) 1 else 0
                refreshLocalData(list)
            }
        }, { _, msg ->
            toast(msg)
            finishRefresh()
            // On failure of the first page, any shown dishes are cleared and the empty view is
            // shown instead.
            if (pageNo == 1) {
                // 首页数据为空，显示空数据样式
                loadEmptyView()
            }
            dismissLoading()
        })
    }

    private fun loadEmptyView() {
        list.clear()
        dishAdapter.notifyDataSetChanged()
        // Inflated once and reused on later empty results.
        if (emptyViewBinding == null) {
            emptyViewBinding = LayoutEmptyViewBinding.inflate(LayoutInflater.from(requireContext()), binding.rvDishList, false)
        }
        emptyViewBinding?.apply {
            tvContent.text = "暂无数据"
            tvSubContent.text = "获取菜品数据失败，请检查网络设置或稍后重试"
        }
        emptyViewBinding?.root?.let {
            dishAdapter.stateView = it
        }
    }

    private fun finishRefresh() {
        if (pageNo == 1) {
            binding.refreshLayout.finishRefresh(2000)
        } else {
            binding.refreshLayout.finishLoadMore(2000)
        }
    }

    private fun refreshLocalData(data: MutableList<FoodRecord>) {
        // Each local cooking entry whose foodId matches a loaded dish marks it cooking, sets sort
        // to its local index and moves it to the front in local order. Example: local [B, D] with
        // data [A, B, C, D] gives [B, D, A, C]. Unmatched local entries are skipped, and an empty
        // local list leaves data untouched.
        activity.getCookFoodList { foods: List<CookFoodEntity>? ->
            if (foods.isNullOrEmpty()) return@getCookFoodList
            val cooking = mutableListOf<FoodRecord>()
            foods.forEachIndexed { index, localRecord ->
                val item = data.firstOrNull { it.foodId == localRecord.foodId }
                if (item != null) {
                    item.isCooking = true
                    item.sort = index
                    cooking.add(item)
                }
            }
            data.removeAll(cooking)
            data.addAll(0, cooking)
            dishAdapter.notifyDataSetChanged()
        }
    }
}
