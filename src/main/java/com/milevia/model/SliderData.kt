/*
 * One slider entry that holds only its Slider_Image value.
 */
package com.milevia.model

class SliderData {
    var Slider_Image: String? = null
        private set
}
