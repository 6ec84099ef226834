/*
 * Slides a BottomNavigationView out of and back into view as nested content scrolls inside a
 * CoordinatorLayout, by animating translationY. Only vertical nested scrolls are accepted. A
 * positive dy hides the view and a negative dy shows it, and every stop brings it back after a 500
 * ms delay.
 */
package com.milevia.other

import android.content.Context
import android.os.Handler
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.CoordinatorLayout
import android.support.v4.view.ViewCompat
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class BottomNavigationBehavior : CoordinatorLayout.Behavior<BottomNavigationView> {

    constructor() {}

    /**
     * This two-argument form is what lets the behavior be declared from a layout attribute.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){}

    override fun layoutDependsOn(parent: CoordinatorLayout, child: BottomNavigationView, dependency: View): Boolean {
        return dependency is FrameLayout
    }


    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, child: BottomNavigationView, directTargetChild: View, target: View, axes: Int): Boolean {
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL
    }

    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout, child: BottomNavigationView, target: View, dx: Int, dy: Int, consumed: IntArray) {

        if (dy < 0) {
            showBottomNavigationView(child)
        } else if (dy > 0) {
            hideBottomNavigationView(child)
        }
    }

    override fun onStopNestedScroll(coordinatorLayout: CoordinatorLayout, child: BottomNavigationView, target: View, type: Int) {
        // The Handler is tied to the calling thread's Looper, and the queued show runs even if a
        // new scroll has hidden the view again.
        val handler = Handler()
        handler.postDelayed({ showBottomNavigationView(child) }, 500)
    }

    private fun hideBottomNavigationView(view: BottomNavigationView) {
        // Moving by the view's own height pushes it fully below its laid-out position.
        view.animate().translationY(view.height.toFloat())

    }

    private fun showBottomNavigationView(view: BottomNavigationView) {
        view.animate().translationY(0f)
    }
}
