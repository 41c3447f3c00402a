/*
 * Maps a list click to the item at that position in the owning TileAdapter's adapter and hands it
 * to the builder's tileSelectedListener.
 */
package com.velnorix.backgroundeditor.chooser.editor;

import android.view.View;
import android.widget.AdapterView;

/**
 * Passes the clicked tile to the builder's selection listener.
 */
class TileClickListener implements AdapterView.OnItemClickListener {

    final TileAdapter owner;
    final TileAdapter.Builder holder;

    TileClickListener(TileAdapter owner, TileAdapter.Builder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // There is no null check here, so the builder must have a tileSelectedListener set before
        // any tile is clicked.
        holder.tileSelectedListener.onTileSelected(owner.adapter.getItem(position));
    }

}
