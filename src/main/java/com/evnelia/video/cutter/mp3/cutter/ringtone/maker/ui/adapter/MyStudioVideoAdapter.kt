/*
 * Rows of the studio list, each showing its duration text. A long press hands the item to the
 * second callback, and removeOneMedia drops one item from the shared list.
 */
package com.evnelia.video.cutter.mp3.cutter.ringtone.maker.ui.adapter

import android.content.Context
import android.view.View

import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.fileexplorer.model.Media

class MyStudioVideoAdapter(
    context: Context,
    list: ArrayList<Media>,
    onClick: (Any) -> Unit,
    onSecondAction: (Any) -> Unit
) : BaseMediaAdapter(context, list, onClick, onSecondAction) {
    fun removeOneMedia(media: Media) {
        // Media has no equals of its own, so this removes that very object, and the screen's list
        // changes with it.
        getMediaList().remove(media)
    }

    override fun bind(holder: Holder, media: Media, position: Int) {
        holder.itemView.setOnLongClickListener { onSecondAction(media); true }
        holder.duration.text = media.humanReadAbleTime
        holder.duration.visibility = View.VISIBLE
    }
}
