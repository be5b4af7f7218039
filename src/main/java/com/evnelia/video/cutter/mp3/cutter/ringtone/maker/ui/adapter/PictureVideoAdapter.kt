/*
 * Rows for a list of pictures that add only a long press, which hands the item to the second
 * callback; name, size and tap come from the base adapter.
 */
package com.evnelia.video.cutter.mp3.cutter.ringtone.maker.ui.adapter

import android.content.Context

import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.fileexplorer.model.Media

class PictureVideoAdapter(
    context: Context,
    list: ArrayList<Media>,
    onClick: (Any) -> Unit,
    onSecondAction: (Any) -> Unit
) : BaseMediaAdapter(context, list, onClick, onSecondAction) {
    override fun bind(holder: Holder, media: Media, position: Int) {
        holder.itemView.setOnLongClickListener { onSecondAction(media); true }
    }
}
