/*
 * Rows of media already picked; name, size and the row tap come from the base adapter, and only
 * the action image is set here.
 */
package com.evnelia.video.cutter.mp3.cutter.ringtone.maker.ui.adapter

import android.content.Context
import android.view.View

import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.fileexplorer.model.Media

class SelectedMediaAdapter(
    context: Context,
    list: ArrayList<Media>,
    onClick: (Any) -> Unit,
    onSecondAction: (Any) -> Unit
) : BaseMediaAdapter(context, list, onClick, onSecondAction) {
    // The cancel control of each selected item goes to the second callback.
    override fun bind(holder: Holder, media: Media, position: Int) {
        holder.action.setImageResource(android.R.drawable.ic_delete)
        holder.action.visibility = View.VISIBLE
        // The listener captures the media bound here, so a recycled holder's tap acts on the item
        // bound last.
        holder.action.setOnClickListener { onSecondAction(media) }
    }
}
