/*
 * Rows for picking media to merge. A tap goes to the first callback and a long press to the
 * second, and the action image follows each item's selected flag.
 */
package com.evnelia.video.cutter.mp3.cutter.ringtone.maker.ui.adapter

import android.content.Context
import android.view.View

import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.fileexplorer.model.Media

class MediaSelectMergeAdapter(
    context: Context,
    list: ArrayList<Media>,
    onClick: (Any) -> Unit,
    onSecondAction: (Any) -> Unit
) : BaseMediaAdapter(context, list, onClick, onSecondAction) {
    // A check mark shows which items are selected.
    override fun bind(holder: Holder, media: Media, position: Int) {
        holder.itemView.setOnLongClickListener { onSecondAction(media); true }
        holder.action.setImageResource(android.R.drawable.checkbox_on_background)
        // Visibility is set on every bind, since a recycled holder would otherwise keep another
        // row's mark.
        holder.action.visibility = if (media.isSelected) View.VISIBLE else View.GONE
    }
}
