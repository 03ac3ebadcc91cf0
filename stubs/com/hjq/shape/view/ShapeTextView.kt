// Stand-in for ShapeView (not served): a plain TextView; its shape comes from the layout's background.
package com.hjq.shape.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

class ShapeTextView(context: Context, attrs: AttributeSet?) : TextView(context, attrs)
