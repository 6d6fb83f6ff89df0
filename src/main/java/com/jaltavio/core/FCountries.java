package com.jaltavio.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltavio.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet listing countries. The chosen one is handed to the hosting ActJaltavioPay.
 */
public class FCountries extends BottomSheetDialogFragment implements ADCountry.OnItemClickListener
{
    private ActJaltavioPay context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.view_coutries, container, false);
    }

    @Override
    public void onItemClick(Country country)
    {
        try
        {
            // The sheet closes before the callback runs. If onViewCreated failed, context is null
            // and the resulting exception is only printed.
            dismiss();
            context.onCountrySelected(country);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        try
        {
            // The host must be ActJaltavioPay. Any other activity fails this cast, which is caught,
            // leaving the list with no adapter.
            context = (ActJaltavioPay) getActivity();
            RecyclerView listView = view.findViewById(R.id.list_view);

            listView.setLayoutManager(new LinearLayoutManager(context));
            listView.setAdapter(new ADCountry(context, this));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
