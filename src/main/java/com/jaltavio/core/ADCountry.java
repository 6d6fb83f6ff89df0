/*
 * Shows every entry of the fixed Countries.COUNTRIES array as one row, and passes the tapped
 * Country to the OnItemClickListener. Each row inflates the shared view_list_item layout. The
 * nested Holder keeps that row's name TextView, and ADStates reuses the same Holder for its own
 * rows.
 */
package com.jaltavio.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltavio.R;

/**
 * Lists Countries.COUNTRIES by name; a tap hands the country to the listener.
 */
class ADCountry extends RecyclerView.Adapter<ADCountry.Holder>
{
    private final LayoutInflater inflater;
    private final OnItemClickListener listener;

    ADCountry(Context context, OnItemClickListener listener)
    {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new Holder(inflater.inflate(R.layout.view_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position)
    {
        // position indexes straight into the array, so getItemCount must keep returning the
        // array's length or binding goes out of range.
        Country country = Countries.COUNTRIES[position];
        holder.txtName.setText(country.getName());
        // The lambda captures this row's country, and the listener is set again on every bind, so
        // a recycled row never reports the country it showed before.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(country));
    }

    @Override
    public int getItemCount()
    {
        return Countries.COUNTRIES.length;
    }

    static class Holder extends RecyclerView.ViewHolder
    {
        final TextView txtName;

        Holder(View view)
        {
            super(view);
            // findViewById returns null if the layout has no txt_name view, and setText in binding
            // would then throw.
            txtName = view.findViewById(R.id.txt_name);
        }
    }

    interface OnItemClickListener
    {
        void onItemClick(Country country);
    }
}
