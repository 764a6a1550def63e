package com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalvitor.taxidriver.orderapp.fragment.MainFragment;
import com.zalvitor.taxidriver.orderapp.gson.element.GsonDescription;
import com.zalvitor.taxidriver.turul.orderapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Help entries (GsonDescription[] under key_data): one with sub-entries opens them as a list, one
 * with a text opens its description, any other (the message to the developers) sends the support
 * e-mail with its title as subject.
 */
public class FragmentHelpList extends MainFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final GsonDescription[] entries = (GsonDescription[]) getArguments().getSerializable(getString(R.string.key_data));
        List<String> titles = new ArrayList<>();
        for (GsonDescription entry : entries)
            titles.add(entry.title);
        ListView list = view.findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener((parent, item, position, id) -> {
            GsonDescription entry = entries[position];
            if (entry.subs != null)
                getMainActivity().openHelpList(entry.title, entry.subs);
            else if (entry.text != null)
                getMainActivity().openDescription(entry);
            else
                sendSupportEmail(entry.title);
        });
    }
}
