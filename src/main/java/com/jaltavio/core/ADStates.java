/*
 * Lists US states or Canadian provinces in the same row layout and ADCountry.Holder as the country
 * list. The constructor picks the array once: US_STATES when isUsa is true, otherwise CA_STATES. A
 * tap passes the bound State to this adapter's own listener.
 */
package com.jaltavio.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltavio.R;

/**
 * Lists Countries.US_STATES or CA_STATES by name; a tap hands the state to the listener.
 */
class ADStates extends RecyclerView.Adapter<ADCountry.Holder>
{
    private final LayoutInflater inflater;
    private final State[] states;
    private final OnItemClickListener listener;

    ADStates(Context context, boolean isUsa, OnItemClickListener listener)
    {
        this.inflater = LayoutInflater.from(context);
        // The array is fixed for this adapter's life; showing the other country's states needs a
        // new adapter.
        this.states = isUsa ? Countries.US_STATES : Countries.CA_STATES;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ADCountry.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new ADCountry.Holder(inflater.inflate(R.layout.view_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ADCountry.Holder holder, int position)
    {
        State state = states[position];
        holder.txtName.setText(state.getName());
        // The listener is set again on each bind and captures this position's state, so recycled
        // rows report the right one.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(state));
    }

    @Override
    public int getItemCount()
    {
        return states.length;
    }

    interface OnItemClickListener
    {
        void onItemClick(State state);
    }
}
