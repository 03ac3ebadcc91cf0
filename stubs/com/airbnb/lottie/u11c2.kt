// Stand-in for the Lottie animation view (a renderer): shows no animation; ಥ() stops it.
package com.airbnb.lottie

import android.content.Context
import android.widget.ImageView

class u11c2(context: Context) : ImageView(context) {
    fun ಥ() = clearAnimation()
}
