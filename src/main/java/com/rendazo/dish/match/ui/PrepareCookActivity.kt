/*
 * Runs the cooking-preparation screen for one dish. It loads the dish's ingredients from the
 * server and lists the main and auxiliary ones. The user picks a row, weighs it on scale channel 2
 * and saves that weight to the row. Extra ingredients can be added from a bottom dialog, given a
 * type and swiped away, but loaded ingredients cannot be removed. The shared `list` backs the
 * adapter, and `clickIndex` marks the row that the weight button and the type radio group write
 * to. On cook, only finished rows are copied into `goodsList` and sent to `SubmitDishActivity`,
 * with a confirmation dialog first if any row is still unset.
 */
package com.rendazo.dish.match.ui

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenleto.Weigher
import com.google.gson.Gson
import com.rendazo.dish.match.R
import com.rendazo.dish.match.adapter.DishPartAdapter
import com.rendazo.dish.match.base.BaseActivity
import com.rendazo.dish.match.databinding.ActivityPrepareCookBinding
import com.rendazo.dish.match.databinding.LayoutFoodRemindBinding
import com.rendazo.dish.match.dialog.BottomDialog
import com.rendazo.dish.match.dialog.CommonDialog
import com.rendazo.dish.match.entity.CookFoodEntity
import com.rendazo.dish.match.entity.CookFoodGoodsEntity
import com.rendazo.dish.match.entity.FoodRecord
import com.rendazo.dish.match.http.HttpUtil
import com.rendazo.dish.match.http.UrlConfig
import com.rendazo.dish.match.utils.SwipeCallback
import com.rendazo.dish.match.utils.WeightUtil
import com.rendazo.dish.match.utils.ext.gone
import com.rendazo.dish.match.utils.ext.toJsonString
import com.rendazo.dish.match.utils.ext.toast
import com.rendazo.dish.match.utils.ext.visible
import java.io.Serializable

class PrepareCookActivity : BaseActivity() {
    private lateinit var binding: ActivityPrepareCookBinding
    private var food: FoodRecord?= null
    /**
     * Null until the first submit attempt; after that it is rebuilt from the finished rows on
     * every attempt.
     */
    private var goodsList: MutableList<CookFoodGoodsEntity>? = null

    /**
     * Backing data handed to the adapter; both `clickIndex` and swipe positions are indexes into
     * it.
     */
    private val list = ArrayList<CookFoodGoodsEntity>()
    private val dishPartAdapter by lazy { DishPartAdapter(list).apply {
        setOnItemClickListener { adapter, view, position ->
            onItemClick(position)
        }
    } }
    /**
     * -1 means no row is chosen, which is the state at start and after a swipe removal.
     */
    private var clickIndex = -1
    companion object{
        const val TAG = "CookActivity"
        const val FOOD_ITEM = "foodItem"
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPrepareCookBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setHeaderBackground()
        setTitleBar({
            it.visible()
        },null,{
            it.text="菜品制作"
        },{
            it.gone()
            it.setImageResource(R.drawable.ic_setting)
            it.setOnClickListener {

            }
        })
        // When the extra is missing, `food` stays null and the name shows as empty text.
        food = intent.extras?.getSerializable(FOOD_ITEM) as FoodRecord?
        binding.tvDishName.text = food?.foodName?:""
        addViewClickListener()
        getDishDetail()
    }

    // Weigher holds one listener, so it is installed again whenever this screen comes back to the front.
    override fun onResume() {
        super.onResume()
        WeightUtil.addWeightListener { address, state, weight ->
            Log.d(TAG, "addViewClickListener: address=$address,state=$state,weight=$weight")
            // Only readings from channel 2 are shown, the same channel that the clear button
            // tares.
            if(address == 2){
                binding.tvDishPartWeight.text = weight.toString()
            }
        }
    }

    // Released while another screen is in front, so a closed screen is not kept by Weigher.
    override fun onPause() {
        super.onPause()
        Weigher.setListener(null)
    }

    private fun addViewClickListener(){
        binding.ivWeightClear.setOnClickListener {
            //去皮
            Weigher.zeroTwo(2)
        }

        binding.ivWeightAdd.setOnClickListener {
            if(clickIndex== -1){
                toast("请选择菜品构成")
                return@setOnClickListener
            }
            // The row chosen last through `onItemClick` receives the weight.
            val clickItem = list[clickIndex]
            // Loaded rows already have type 1 or 2, so this check only blocks added rows whose
            // type has not yet been picked in `rgCook`.
            if(clickItem.isNewDishType && clickItem.materialType != 1 && clickItem.materialType != 2){
                toast("请选择主辅材类型")
                return@setOnClickListener
            }
            // The weight is read back from the display, so it is whatever reading channel 2
            // reported last before the tap.
            val useRealWeight = binding.tvDishPartWeight.text.toString().toInt()
            if(useRealWeight <= 0){
                toast("食材用量需要大于0")
                return@setOnClickListener
            }
            Log.d(TAG, "addViewClickListener->useRealWeight=$useRealWeight")
            // Setting `isSetFinished` is what lets the row into `goodsList` at submit time.
            clickItem.useWeight = useRealWeight
            clickItem.isSetFinished  = true
            dishPartAdapter.notifyItemChanged(clickIndex)
        }

        binding.tvAddFood.setOnClickListener {
            BottomDialog(0).show(this){
                // The new row goes at the end of the list and is selected at once, and the
                // `notifyDataSetChanged` inside `onItemClick` makes it appear.
                list.add(CookFoodGoodsEntity().apply {
                    goodsId = it.goodsId
                    goodsName = it.goodsName
                    isNewDishType = true
                })
                onItemClick(list.size-1)
            }
        }

        binding.btnCook.setOnClickListener {
            // Any unfinished row opens the reminder, and confirming there still submits only the
            // finished rows.
            if(list.filter { !it.isSetFinished }.size>0){
                showRemindDialog()
            }else{
                goToSubmit()
            }
        }

        binding.rgCook.setOnCheckedChangeListener { _, checkedId ->
            list[clickIndex].materialType = when(checkedId){
                R.id.rbDishTypeFirst-> 1
                R.id.rbDishTypeSecond-> 2
                else-> -1
            }
            dishPartAdapter.notifyItemChanged(clickIndex)
        }
    }

    private fun goToSubmit(){
        getGoodsList()
        // This is empty when no row has been weighed yet.
        if(goodsList.isNullOrEmpty()){
            toast("菜品构成信息未设置")
            return
        }
        Log.d(TAG, "goToSubmit: goodsList:${goodsList?.toJsonString()}")
        startActivity(Intent(this,SubmitDishActivity::class.java)
            .putExtra("goodsList",goodsList as Serializable)
            .putExtra(FOOD_ITEM,food as Serializable))
    }

    private fun getGoodsList(){
        // The list is created once and cleared before refilling, so repeated submits do not
        // duplicate entries.
        if(goodsList ==null){
            goodsList = arrayListOf()
        }
        goodsList?.clear()
        list.forEach {
            if(it.isSetFinished){
                goodsList?.add(CookFoodGoodsEntity().apply {
                    // Each copy is stamped with the dish's `foodId`, and a missing weight is sent
                    // as 0.
                    this.foodId = food!!.foodId
                    this.goodsId = it.goodsId
                    this.goodsName = it.goodsName
                    this.materialType = it.materialType
                    this.useWeight = it.useWeight ?: 0
                })
            }
        }
    }

    private fun showRemindDialog(){
        val remindBinding = LayoutFoodRemindBinding.inflate(layoutInflater)
        val dialog = CommonDialog(this)
        dialog.messageView = remindBinding.root
        dialog.leftText = "返回调整"
        dialog.rightText = "确认无误,就这么弄"
        dialog.onLeftClick = {
            dialog.dismiss()
        }
        dialog.onRightClick = {
            goToSubmit()
            dialog.dismiss()
        }
        // Runs after either button, so full screen is restored however the dialog closes.
        dialog.onDismiss = {
            hideStatusBar()
        }
        dialog.show()
    }

    private fun getDishDetail(){
        // The dish's `foodId` is passed as a query parameter.
        val dishDetailUrl = "${UrlConfig.DISH_DETAIL}?foodId=${food?.foodId}"
        HttpUtil.get(dishDetailUrl,doSuccess = {
            val jsonResult = it.toJsonString()
            val dishDetail = Gson().fromJson(jsonResult, CookFoodEntity::class.java)
            if(dishDetail == null){
                toast("查询菜品信息为空")
                return@get
            }
            loadDishDetail(dishDetail)
        }, doFailure = { errorCode,errorMsg ->
            toast(errorMsg)
        })
    }

    private fun loadDishDetail(detail: CookFoodEntity){
        val constituteList = detail.stFoodInfoConstituteList
        if(!constituteList.isNullOrEmpty()){
            // Only types 1 and 2 are kept. For example, constituents of types 1, 2 and 3 give two
            // rows, each with its weight reset to 0 so every row starts unweighed.
            val materialList = constituteList.filter{ it.materialType==1 || it.materialType == 2}
            materialList.forEach {
                it.useWeight = 0
            }
            list.addAll(materialList)
        }
        // The list is attached only after details arrive; on failure the RecyclerView gets no
        // adapter.
        initRecyclerView()
    }

    private fun onItemClick(position: Int){
        clickIndex = position
        val clickItem = list[clickIndex]
        binding.tvDishShowName.text = clickItem.goodsName
        binding.tvDishShowName.setTypeface(binding.tvDishShowName.typeface, Typeface.BOLD)
        // The label follows the same codes as the radio group: 1 is "主材", 2 is "辅材", and anything
        // else shows blank.
        binding.tvDishType.text = when(clickItem.materialType){
            1->{
                "主材"
            }
            2->{
                "辅材"
            }
            else->{""}
        }
        // Clearing every flag before setting one keeps the highlight on a single row. The full
        // refresh is used because the previously highlighted position is not tracked.
        list.forEach {
            it.isItemClicked = false
        }
        clickItem.isItemClicked = true
        dishPartAdapter.notifyDataSetChanged()
        // The type selector appears only for added rows, the only ones whose type can change.
        if(clickItem.isNewDishType){
            binding.dividerDishType.visible()
            binding.llDishType.visible()
        }else{
            binding.dividerDishType.gone()
            binding.llDishType.gone()
        }
    }

    private fun initRecyclerView(){
        binding.rvDishPartList.apply {
            layoutManager = LinearLayoutManager(this@PrepareCookActivity,RecyclerView.VERTICAL,false)
            adapter = dishPartAdapter
        }
        // `SwipeCallback` hands over the swiped adapter position.
        val itemTouchHelper = ItemTouchHelper(SwipeCallback { position ->
            if(list[position].isNewDishType){
                dishPartAdapter.removeAt(position)
                // After a removal no part is chosen, as at the start.
                clickIndex = -1
                binding.dividerDishType.gone()
                binding.llDishType.gone()
                toast("已删除")
            }else{ //食材信息标记，不允许删除
                toast("只能删除刚添加的食材")
                // Refreshing the refused row redraws it in place after the swipe has moved it off
                // screen.
                dishPartAdapter.notifyItemChanged(position)
            }
        })
        itemTouchHelper.attachToRecyclerView(binding.rvDishPartList)
    }
}
