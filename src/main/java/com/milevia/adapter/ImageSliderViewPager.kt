/*
 * Feeds a ViewPager one page per SliderData entry. Each page is an inflated slider_item whose
 * image Glide loads from Slider_Image. The View returned by instantiateItem is the page's key,
 * which isViewFromObject matches by identity and destroyItem removes.
 */
package com.milevia.adapter

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.milevia.dailyebasket.R
import com.milevia.model.SliderData

import java.util.ArrayList

/**
 * One slider image a page. The context is the fragment's and must still be attached when the
 * pages are built.
 */
class ImageSliderViewPager(private val context: Context?, private val sliderlist: ArrayList<SliderData>) : PagerAdapter() {

    override fun getCount(): Int {
        return sliderlist.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The !! throws NullPointerException when the context is null, before anything is added to
        // the container.
        val itemView = LayoutInflater.from(context!!).inflate(R.layout.slider_item, container, false)
        Glide.with(context)
                .load(sliderlist.get(position).Slider_Image)
                .into(itemView.findViewById<ImageView>(R.id.row_sliderImageview))
        // The page must be attached here; the pager only receives the returned view back as its
        // key.
        container.addView(itemView)
        return itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
