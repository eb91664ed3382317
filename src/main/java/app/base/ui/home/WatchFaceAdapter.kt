/*
 * Binds a shared mutable list of faces to grid cells. Each cell shows the name, loads the
 * thumbnail with Glide and reports a tap to HomeItemClickListener. updateItems replaces the list's
 * contents in place and redraws every cell, so anything holding the same list object sees the new
 * faces.
 */
package app.base.ui.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.welvorix.amazfitbipwatchface.R
import com.welvorix.amazfitwatchface.models.WatchFaceItem

/**
 * The grid of faces; it shows and changes the list it is given, so the caller's list stays in step.
 */
class WatchFaceAdapter(
    @JvmField val items: MutableList<WatchFaceItem>,
    private val context: Context,
    private val listener: HomeItemClickListener
) : RecyclerView.Adapter<WatchFaceAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.iv_thumb)
        val name: TextView = view.findViewById(R.id.tv_name)
    }

    fun updateItems(list: List<WatchFaceItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_watch_face, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.name.text = item.name
        Glide.with(context).load(item.thumb_normal).into(holder.image)
        // The click captures this item rather than looking up a position later, so a tap opens the
        // face the cell showed when it was bound.
        holder.itemView.setOnClickListener { listener.onItemClick(item) }
    }
}
