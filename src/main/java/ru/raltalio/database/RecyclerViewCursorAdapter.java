/*
 * A RecyclerView adapter base backed by a Cursor. The item count follows the cursor's row count,
 * and binding moves the cursor to the row before the subclass's cursor-based onBindViewHolder
 * reads it.
 */
package ru.raltalio.database;

import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerViewCursorAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    private Cursor cursor;

    public void swapCursor(Cursor cursor) {
        // The previous cursor is neither closed nor returned, so whoever supplied it must close
        // it.
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return cursor != null ? cursor.getCount() : 0;
    }

    public Cursor getItem(int position) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.moveToPosition(position);
        }

        return cursor;
    }

    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, getItem(position));
    }

    public abstract void onBindViewHolder(VH holder, Cursor cursor);
}
