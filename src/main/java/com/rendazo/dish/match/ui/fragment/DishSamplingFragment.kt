/*
 * Builds a dish sample: the user picks an ingredient in a bottom dialog, weighs it on the scale,
 * adds it to a list shown in a RecyclerView, and finally sends that list with a dish record to the
 * submit screen. Scale readings arrive through a listener registered in onResume and are written
 * into the pending ingredient held in tempDishEntity. The add button moves that ingredient into
 * list only after a weight is present and its goodsId is not yet listed. The dish name starts from
 * the host activity and can be replaced by a search screen result, while the radio group sets the
 * material type stamped on each added ingredient.
 */
package com.rendazo.dish.match.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.zenleto.Weigher
import com.rendazo.dish.match.R
import com.rendazo.dish.match.adapter.DishPartAdapter
import com.rendazo.dish.match.databinding.FragmentDishSamplingBinding
import com.rendazo.dish.match.dialog.BottomDialog
import com.rendazo.dish.match.entity.CookFoodGoodsEntity
import com.rendazo.dish.match.entity.FoodRecord
import com.rendazo.dish.match.ui.DishSamplingActivity
import com.rendazo.dish.match.ui.FoodSearchActivity
import com.rendazo.dish.match.ui.SubmitDishActivity
import com.rendazo.dish.match.utils.WeightUtil
import com.rendazo.dish.match.utils.ext.toJsonString
import com.rendazo.dish.match.utils.ext.toast
import androidx.fragment.app.Fragment

class DishSamplingFragment : Fragment() {
    private lateinit var binding: FragmentDishSamplingBinding
    private lateinit var activity: DishSamplingActivity
    private val TAG = "DishSamplingFragment"

    /**
     * Given to DishPartAdapter and read again on submit; the add path calls notifyDataSetChanged
     * after each change it makes here.
     */
    private val list = arrayListOf<CookFoodGoodsEntity>()
    private var foodId: String? = null//菜品id
    private var foodName: String? = null//菜品名称

    private var dishMaterialType = 1//当前配方类型
    /**
     * Ingredient chosen but not yet added: null until a dialog pick, useWeight null until a scale
     * reading arrives, and cleared after a successful add.
     */
    private var tempDishEntity: CookFoodGoodsEntity? = null

    /**
     * Lazy, so the adapter is first built inside addViewClickListener, once the binding exists.
     */
    private val dishAdapter: DishPartAdapter by lazy {
        DishPartAdapter(list).apply {
            addOnItemChildClickListener(R.id.ivOperateIcon) { _, _, pos ->
                removeAt(pos)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        binding = FragmentDishSamplingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws ClassCastException if the fragment is hosted by any other activity.
        activity = requireActivity() as DishSamplingActivity

        addViewClickListener()
        foodName = activity.foodName
        binding.etInputDish.setText(foodName)
    }

    // Weigher holds one listener, so it is installed again whenever this screen comes back to the front.
    override fun onResume() {
        super.onResume()
        WeightUtil.addWeightListener { address, weightState, dishWeight ->
            Log.d(TAG, "addViewClickListener: address=$address,state=$weightState,weight=$dishWeight")
            // Readings from other addresses are only logged; with no pending ingredient, just the
            // weight label changes.
            if (address == 2) {
                tempDishEntity?.apply {
                    this.useWeight = dishWeight
                }
                binding.tvDishPartWeight.text = "$dishWeight"
            }
        }
    }

    // Released while another screen is in front, so a closed view is not kept by Weigher.
    override fun onPause() {
        super.onPause()
        Weigher.setListener(null)
    }

    private fun addViewClickListener() {
        binding.rvDishPartList
            .apply {
                layoutManager = LinearLayoutManager(activity)
                adapter = dishAdapter
            }

        binding.tvInputDishType.setOnClickListener {
            BottomDialog(0)
                .apply {
                    show(activity) {
                        binding.tvInputDishType.text = it.goodsName
                        tempDishEntity = CookFoodGoodsEntity().apply {
                            goodsId = it.goodsId
                            goodsName = it.goodsName
                            useWeight = null
                        }
                    }
                }
        }

        binding.ivWeightClear.setOnClickListener {
            // Passes 2, the same address the weight listener accepts.
            Weigher.zeroTwo(2)
        }

        binding.ivWeightAdd.setOnClickListener {
            // Both a picked ingredient and a reading are required, so an ingredient chosen but
            // never weighed is refused here.
            val entityTemp = tempDishEntity ?: return@setOnClickListener activity.toast("请输入食材名称")
            if (entityTemp.useWeight == null) {
                return@setOnClickListener activity.toast("请将食材放在秤上称重")
            }
            entityTemp.isSamplingPage = true //标识为打样
            entityTemp.materialType = dishMaterialType
            // Duplicates are matched by goodsId only; on a duplicate the pending entity is kept,
            // so the weighed item is not lost.
            val entity = list.find { it.goodsId == entityTemp.goodsId }
            if (entity != null) {
                activity.toast(entity.goodsName + "食材已添加，请勿重复操作")
                return@setOnClickListener
            }
            list.add(entityTemp)
            dishAdapter.notifyDataSetChanged()

            tempDishEntity = null
        }

        binding.rgSampling.setOnCheckedChangeListener { _, checkedId ->
            dishMaterialType = if (checkedId == R.id.rbDishTypeFirst) 1 else 2
        }

        binding.ivDishSearch.setOnClickListener {
            val intent = Intent(activity, FoodSearchActivity::class.java)
            intent.putExtra("foodName", binding.etInputDish.text.toString().trim())
            activity.launch(intent) {
                // A null result, such as a cancelled search, keeps the current id and name.
                if (it != null) {
                    foodId = it.getStringExtra("foodId")
                    foodName = it.getStringExtra("foodName")
                    binding.etInputDish.setText(foodName)
                }
            }
        }

        binding.btnCook.setOnClickListener {
            val cookName = binding.etInputDish.text.toString().trim()
            if (cookName.isBlank()) {
                return@setOnClickListener toast("菜品名称为空")
            }
            if (list.isEmpty()) {
                return@setOnClickListener toast("菜品构成信息未设置")
            }
            val foodItem = FoodRecord().apply {
                // foodId stays null unless a search result was taken, while the name always comes
                // from the text field, so an edited name can differ from the id's dish.
                foodId = this@DishSamplingFragment.foodId
                foodName = cookName
                cookMode = 1
            }
            // Stamps the dish id on every ingredient before the list is logged and put into the
            // intent.
            list.forEach { it.foodId = foodItem.foodId }
            Log.d(TAG, "goToSubmit: goodsList:${list.toJsonString()}")
            val intent = Intent(activity, SubmitDishActivity::class.java)
            intent.putExtra("goodsList", list)
            intent.putExtra("foodItem", foodItem)
            activity.startActivity(intent)

        }
    }
}
