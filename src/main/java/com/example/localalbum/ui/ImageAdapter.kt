/*
 * Shows a RecyclerView grid of picture thumbnails, each with an optional name, followed by one
 * extra "add" cell at the end. getItemCount reserves that extra slot, and getItemViewType tells it
 * apart from the picture slots. onBindViewHolder then fills each cell from the pictures and names
 * lists. Taps on a picture, long presses on a picture, and taps on the add cell are passed to
 * whichever listener has been set. If no listener is set, the event is dropped.
 */
package com.example.localalbum.ui

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.lorverex.smartSealForPhone.R
import com.lorverex.smartSealForPhone.utils.ImageUtil
import com.example.localalbum.common.LocalImageHelper

/**
 * 图片列表的适配器
 *
 */
class ImageAdapter(private val context: Context, private val pictures: List<LocalImageHelper.LocalFile>, private val names: List<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    /**
     * Each listener is nullable and called with ?., so an event that arrives before its setter
     * runs does nothing.
     */
    private  var  onDeleteListener : ImageAdapter.OnDeleteListener? =null
    private  var  onItemClickListener : ImageAdapter.OnItemClickListener? =null
    private  var  onAddListener : ImageAdapter.OnAddListener? =null

    /**
     * These view type codes are returned by getItemViewType and checked again in
     * onCreateViewHolder and onBindViewHolder.
     */
    companion object{
        /** 添加按钮 */
        val ITEM_TYPE_ADD = 1000
        /**图片按钮 */
        val ITEM_TYPE_PIC = 2000
    }

    /**
     * When true, the add cell's image is hidden whatever the picture count.
     */
    var neverShow=false;

    fun setOnDeleteListener(onDeleteListener : ImageAdapter.OnDeleteListener ){
        this.onDeleteListener=onDeleteListener
    }

    /**
     * 点击事件
     */
    fun setOnItemClickListener( onItemClickListener:ImageAdapter.OnItemClickListener  ){
        this.onItemClickListener=onItemClickListener
    }

    /**添加图片 */
    fun setOnAddListener( onAddListener:ImageAdapter.OnAddListener  ){
        this.onAddListener=onAddListener
    }

    interface OnAddListener{
        fun onClick()
    }

    interface  OnItemClickListener{
        fun onClick(pos:Int)
    }

    interface OnDeleteListener {
        fun onDelete(pos:Int)
    }

    /**获取列表的类型 */
    override fun getItemViewType(position: Int): Int {
        // The position equal to pictures.size is the extra slot from getItemCount: with 3
        // pictures, positions 0 to 2 are pictures and 3 is the add cell.
        if(position==pictures.size){
            //为添加图片按钮
            return ITEM_TYPE_ADD
        }
        //为图片
        return ITEM_TYPE_PIC
    }

    /**
     * 创建视图持有者
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):RecyclerView.ViewHolder {
            // Both branches inflate the same layout and differ only in holder class; the add cell
            // reuses the preview ImageView for its icon.
            var viewHolder:RecyclerView.ViewHolder
            if(viewType==ImageAdapter.ITEM_TYPE_PIC){
                var containerView: View = LayoutInflater.from(context).inflate(R.layout.rv_image_item, parent, false)
                viewHolder=ImageViewHolder(containerView)
            }else{
                var containerView: View = LayoutInflater.from(context).inflate(R.layout.rv_image_item, parent, false)
                viewHolder=ImageAddViewHolder(containerView)
            }
            return viewHolder;
    }

    /**
     * 视图绑定
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
       if(ITEM_TYPE_ADD==getItemViewType(position)){
           //设置添加事件
           holder.itemView.findViewById<ImageView>(R.id.iv_image_preview).setImageResource(R.drawable.iv_add_pic)
           holder.itemView.setOnClickListener(object :View.OnClickListener{
               /**
                * Called when a view has been clicked.
                *
                * @param v The view that was clicked.
                */
               override fun onClick(v: View?) {
                     onAddListener?.onClick()
               }

           })
           // The add image shows only while there are fewer pictures than LocalImageHelper's total
           // size and neverShow is false: with a total of 9 and 9 pictures it becomes GONE.
           if(pictures.size<LocalImageHelper.getInstance().getTotalSize()   && !neverShow ){
               holder.itemView.findViewById<ImageView>(R.id.iv_image_preview).visibility=View.VISIBLE
           }else{
               holder.itemView.findViewById<ImageView>(R.id.iv_image_preview).visibility=View.GONE
           }
       }else{
           // The thumbnail URI may be null; iv_default is passed to the loader as the fallback
           // image.
           var loadUri:String?=pictures.get(position).getThumbnailUri()
           ImageUtil.loadThumbnail(loadUri,holder.itemView.findViewById<ImageView>(R.id.iv_image_preview),R.drawable.iv_default)
           // names can be shorter than pictures: with 2 names and 4 pictures, positions 2 and 3
           // get no label. Visibility is set in both branches because recycled views keep their
           // old state.
           if(position<names.size){
               //有名字
               holder.itemView.findViewById<TextView>(R.id.tv_image_name).setText(names.get(position))
               holder.itemView.findViewById<TextView>(R.id.tv_image_name).visibility=View.VISIBLE
           }else{
               holder.itemView.findViewById<TextView>(R.id.tv_image_name).visibility=View.GONE
           }
           holder.itemView.setOnClickListener(object :View.OnClickListener{
               /**
                * Called when a view has been clicked.
                *
                * @param v The view that was clicked.
                */
               override fun onClick(v: View?) {
                   // adapterPosition is read at click time rather than using the bound position,
                   // so it follows later inserts and removals; it can be RecyclerView.NO_POSITION
                   // while an item is being removed.
                   onItemClickListener?.onClick(holder.adapterPosition)
               }

           })

           holder.itemView.setOnLongClickListener(object :View.OnLongClickListener{
               /**
                * Called when a view has been long clicked.
                *
                * @param v The view that was long clicked.
                *
                * @return true if the callback consumed the long click, false otherwise.
                */
               override fun onLongClick(v: View?): Boolean {
                   onDeleteListener?.onDelete(holder.adapterPosition)
                   // Returning true consumes the long press, so the normal click listener does not
                   // also fire.
                   return  true
               }

           })

           }
       }


    /**
     * Holders keep no view references, so the views are looked up with findViewById on every bind.
     */
    inner class ImageViewHolder : RecyclerView.ViewHolder {

        constructor( itemView: View) : super(itemView)
    }

    inner class ImageAddViewHolder : RecyclerView.ViewHolder {
        constructor( itemView: View) : super(itemView)
    }

    /**
     * 总长度
     */
    override fun getItemCount(): Int {
        // The +1 is the add cell, so an empty pictures list still shows one item.
        return pictures.size+1
    }
}
