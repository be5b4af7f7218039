package com.evnelia.video.cutter.mp3.cutter.ringtone.maker.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.R
import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.fileexplorer.model.Media

/**
 * The rows of the media lists: name, size and a tap that goes to onClick. The adapter works on the
 * very list that the screen hands it, so the screen's list always holds what is shown.
 */
abstract class BaseMediaAdapter(
    protected val context: Context,
    private var items: ArrayList<Media>,
    protected val onClick: (Any) -> Unit,
    protected val onSecondAction: (Any) -> Unit
) : RecyclerView.Adapter<BaseMediaAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.txt_name)
        val size: TextView = view.findViewById(R.id.txt_size)
        val duration: TextView = view.findViewById(R.id.txt_duration)
        val action: ImageView = view.findViewById(R.id.img_action)
    }

    fun add(media: Media) {
        items.add(media)
        notifyItemInserted(items.size - 1)
    }

    fun updateValues(list: ArrayList<Media>) {
        items = list
    }

    fun getMediaList(): ArrayList<Media> = items

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_media, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val media = items[position]
        holder.name.text = media.name
        holder.size.text = media.sizeInUnit
        holder.itemView.setOnClickListener { onClick(media) }
        bind(holder, media, position)
    }

    // Binds what a row of this list shows beside the name and size.
    protected abstract fun bind(holder: Holder, media: Media, position: Int)
}
