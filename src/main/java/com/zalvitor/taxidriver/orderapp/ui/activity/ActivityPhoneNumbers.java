/*
 * Shows a searchable list of phone numbers passed in the intent under "list" and returns the
 * chosen row to the caller through the result code. onCreate sets RESULT_OK as the default result.
 * A row click replaces it with the row id and finishes the activity.
 */
package com.zalvitor.taxidriver.orderapp.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvitor.taxidriver.orderapp.widget.adapter.PhoneNumberAdapter;
import com.zalvitor.taxidriver.turul.orderapp.R;

import java.util.ArrayList;

public class ActivityPhoneNumbers extends BaseActivity implements AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {
    private PhoneNumberAdapter adapter;

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Filtering happens only here. onQueryTextChange returns false and leaves the list as it is.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        adapter.getFilter().filter(query);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_numbers);

        ListView list = (ListView) findViewById(R.id.list);
        SearchView searchView = (SearchView) findViewById(R.id.search);
        // Expands the search field at once, and the list then takes focus.
        searchView.setIconified(false);
        searchView.setOnQueryTextListener(this);
        list.requestFocus();

        // An empty or missing list is only logged to Crashlytics and is still passed to the
        // adapter.
        ArrayList numbers = (ArrayList) getIntent().getSerializableExtra("list");

        if(numbers == null || numbers.size() == 0){
            FirebaseCrashlytics.getInstance().log("list null=" + (numbers == null));
        }

        list.setAdapter(adapter = new PhoneNumberAdapter(this, numbers));
        list.setOnItemClickListener(this);

        setResult(Activity.RESULT_OK);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The long row id is cast to int and used as the result code itself, so the caller reads
        // the choice from resultCode rather than from result data.
        setResult((int) id);
        finish();
    }


}
