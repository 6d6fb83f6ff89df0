/*
 * Bottom sheet that lists first-level regions and hands the tapped one back to the hosting
 * ActJaltavioPay. The host must call setUsa before the view is created. onViewCreated then reuses
 * the country-list layout, retitles it, and builds an ADStates adapter from that flag, with this
 * fragment as the click listener. A tap dismisses the sheet and passes the State to the host's
 * onStateSelected.
 */
package com.jaltavio.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltavio.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class FStates extends BottomSheetDialogFragment implements ADStates.OnItemClickListener
{
    /**
     * Read only in onViewCreated. It defaults to false and is not saved to the bundle, so a
     * fragment the system recreates comes back with false.
     */
    private boolean isUsa;
    private ActJaltavioPay context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Reuses the country list's layout; only its title changes, in onViewCreated.
        return inflater.inflate(R.layout.view_coutries, container, false);
    }

    @Override
    public void onItemClick(State state)
    {
        try
        {
            // Dismissing first means the sheet closes even if the host callback throws. If the
            // cast in onViewCreated failed, context is null here, and the resulting exception is
            // printed.
            dismiss();
            context.onStateSelected(state);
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
            // The host must be ActJaltavioPay. A failed cast is caught and printed, leaving the
            // list empty.
            context = (ActJaltavioPay) getActivity();
            TextView titleView = view.findViewById(R.id.txt_title);
            RecyclerView listView = view.findViewById(R.id.list_view);

            titleView.setText(R.string.fls_s_state);

            listView.setLayoutManager(new LinearLayoutManager(context));
            listView.setAdapter(new ADStates(context, isUsa, this));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Must be called before the view is created, because a later change does not rebuild the
     * adapter.
     */
    void setUsa(boolean isUsa)
    {
        this.isUsa = isUsa;
    }
}
