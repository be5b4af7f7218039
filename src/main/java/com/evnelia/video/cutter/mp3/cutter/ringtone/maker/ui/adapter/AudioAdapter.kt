package com.evnelia.video.cutter.mp3.cutter.ringtone.maker.ui.adapter

import android.content.Context
import android.view.View

import com.evnelia.video.cutter.mp3.cutter.ringtone.maker.fileexplorer.model.Media

class AudioAdapter(
    context: Context,
    list: ArrayList<Media>,
    onClick: (Any) -> Unit,
    onSecondAction: (Any) -> Unit
) : BaseMediaAdapter(context, list, onClick, onSecondAction) {
    // The row that plays, or -1 when none does.
    var selectedPlayAudio = -1

    // The play/pause control goes to the second callback and shows pause on the playing row.
    override fun bind(holder: Holder, media: Media, position: Int) {
        holder.action.setImageResource(
            if (position == selectedPlayAudio) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play
        )
        holder.action.visibility = View.VISIBLE
        holder.action.setOnClickListener { onSecondAction(media) }
    }
}
