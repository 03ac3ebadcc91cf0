// Stand-in for the drama content SDK (not served): its catalogue ships as dramas.json and is paged
// for real, watch history is kept on the device, and the player shows no video (a renderer).
package com.bytedance.sdk.dp

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.TextView
import com.google.gson.Gson

data class DPDrama(var id: Long = 0, var title: String? = null, var total: Int = 0, var index: Int = 1)

interface IDPWidgetFactory {
    interface DramaCallback {
        fun onError(code: Int, msg: String?)
        fun onSuccess(dramas: List<DPDrama>?, extra: MutableMap<String, Any>?)
    }

    fun requestAllDrama(page: Int, count: Int, callback: DramaCallback)
    fun requestDrama(ids: List<Long>, callback: DramaCallback)
    fun getDramaHistory(page: Int, count: Int, callback: DramaCallback)
    fun createDramaPlayer(context: Context, drama: DPDrama): DPDramaPlayer
}

class DPDramaPlayer(context: Context, private val drama: DPDrama) : TextView(context) {
    var index = drama.index
        private set
    var playing = false
        private set

    init {
        setBackgroundColor(Color.BLACK)
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
    }

    fun play(index: Int) {
        this.index = index
        playing = true
        DPSdk.record(drama.copy(index = index))
        render()
    }

    fun pause() {
        playing = false
        render()
    }

    private fun render() {
        text = "第${index}集/共${drama.total}集 ${if (playing) "播放中" else "已暂停"}"
    }
}

object DPSdk {
    private val gson = Gson()
    private lateinit var context: Context
    private var catalogue: List<DPDrama>? = null

    fun start(context: Context, listener: (Boolean) -> Unit) {
        this.context = context.applicationContext
        catalogue = javaClass.getResourceAsStream("dramas.json")?.reader()?.use {
            gson.fromJson(it, Array<DPDrama>::class.java).toList()
        }
        listener(catalogue != null)
    }

    fun isStartSuccess() = catalogue != null

    fun factory(): IDPWidgetFactory = Factory

    private val prefs get() = context.getSharedPreferences("dp_sdk", Context.MODE_PRIVATE)

    private fun history() = gson.fromJson(prefs.getString("history", "[]"), Array<DPDrama>::class.java).toList()

    internal fun record(drama: DPDrama) {
        prefs.edit().putString("history", gson.toJson(listOf(drama) + history().filter { it.id != drama.id })).apply()
    }

    private object Factory : IDPWidgetFactory {
        private fun answer(callback: IDPWidgetFactory.DramaCallback, source: () -> List<DPDrama>, page: Int = 1, count: Int = Int.MAX_VALUE) {
            Handler(Looper.getMainLooper()).post {
                if (!isStartSuccess()) return@post callback.onError(-1, "sdk not started")
                val all = source()
                val from = ((page - 1) * count).coerceAtMost(all.size)
                val to = (from.toLong() + count).coerceAtMost(all.size.toLong()).toInt()
                callback.onSuccess(all.subList(from, to).map { it.copy() }, mutableMapOf("has_more" to (to < all.size)))
            }
        }

        override fun requestAllDrama(page: Int, count: Int, callback: IDPWidgetFactory.DramaCallback) =
            answer(callback, { catalogue.orEmpty() }, page, count)

        override fun requestDrama(ids: List<Long>, callback: IDPWidgetFactory.DramaCallback) =
            answer(callback, { catalogue.orEmpty().filter { it.id in ids } })

        override fun getDramaHistory(page: Int, count: Int, callback: IDPWidgetFactory.DramaCallback) =
            answer(callback, { history() }, page, count)

        override fun createDramaPlayer(context: Context, drama: DPDrama) = DPDramaPlayer(context, drama)
    }
}
