/*
 * Shows a list of strings as chips and lets the user delete one through its close icon. The
 * adapter works on the very list handed to setData, so caller and screen stay in step: addItem
 * inserts into it and a close click removes from it, each followed by the matching RecyclerView
 * notification.
 */
package com.velrimex.effects.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.velrimex.effects.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Chips of the float-text list. The close icon of a chip removes it from the list.
 */
public class ChipAdapter extends RecyclerView.Adapter<ChipAdapter.ChipHolder> {
    private List<String> data = new ArrayList<>();

    /**
     * The list is edited in place.
     */
    public void setData(List<String> data) {
        // A null list becomes an empty one, so getItemCount, addItem and the close handler never
        // meet null.
        this.data = data != null ? data : new ArrayList<String>();
        notifyDataSetChanged();
    }

    public List<String> getData() {
        return data;
    }

    public void addItem(int position, String text) {
        data.add(position, text);
        notifyItemInserted(position);
    }

    @NonNull
    @Override
    public ChipHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChipHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chip, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChipHolder holder, int position) {
        holder.chip.setText(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ChipHolder extends RecyclerView.ViewHolder {
        private Chip chip;

        ChipHolder(View itemView) {
            super(itemView);
            chip = (Chip) itemView;
            chip.setOnCloseIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind, because
                    // earlier removals shift later chips; NO_POSITION means the holder is no
                    // longer bound to a row, so the click is ignored.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        data.remove(position);
                        notifyItemRemoved(position);
                    }
                }
            });
        }
    }
}
