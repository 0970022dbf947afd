package com.talrivia.ridecats.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.talrivia.ridecats.R;
import com.talrivia.ridecats.responsemodel.ClosestStopsResponse;
import com.talrivia.ridecats.utilities.Preferences;
import com.talrivia.ridecats.widgets.SearchListView.SearchListAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * Search fragment class provides common search operation for searching the stops in whole set of data. Displaying all
 * list and search list with filters are performed and displayed in Listview.
 */
public class SearchFragment extends Fragment implements View.OnClickListener {
    public EditText searchEdiText;
    private Context mContext;
    private SearchListAdapter searchListAdapter;

    private ListView searchListView; // initialized in onCreateView()
    private ImageView cancelSearchImageView, searchImageView;

    /**
     * onCreateView is overridden to inflate the fragment layout and initialize the widgets, listeners and the search
     * list adapter.
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return root view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The search list adapter stays null when no stops JSON is stored; the listeners below
        // check for that.
        View view = inflater.inflate(R.layout.fragment_searchview, container,
                false);
        // Reference of the hosting activity's context saved.
        mContext = this.getActivity();
        //searchlist and text edit view is initialized
        searchListView = (ListView) view.findViewById(R.id.searchListView);
        // searchListView must be assigned before this call, which attaches its click listener.
        registerListViewOnItemClickListener();
        searchEdiText = (EditText) view.findViewById(R.id.searchInput);

        registerTextChangeListener();

        cancelSearchImageView = (ImageView) view.findViewById(R.id.search_cancel_icon);
        cancelSearchImageView.setOnClickListener(this);
        searchImageView = (ImageView) view.findViewById(R.id.search_icon);
        searchImageView.setOnClickListener(this);

        // Builds the adapter and sets it on the list itself. The setAdapter() call below repeats
        // that with the same reference, or with null when no JSON is stored.
        fetchDataFromPreferencesAndLoadList();
        searchListView.setAdapter(searchListAdapter);
        searchListView.setTextFilterEnabled(true);
        return view;
    }

    /**
     * This method is used to get the AllStops list json string from preferences and converting to ArrayList and loading
     * all contents to Search list.
     */
    private void fetchDataFromPreferencesAndLoadList() {
        String allStopsJson = getAllStopsJsonFromPreferences();
        if (allStopsJson != null) {
            ClosestStopsResponse[] stopsObj = convertJsonStringToArrayOfObject(allStopsJson);
            updateSearchViewListWithResult(stopsObj);
        }
    }

    /**
     * Register the text change listener for the input text box to filter the data in the list.
     */
    private void registerTextChangeListener() {
        searchEdiText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (searchListAdapter != null) {
                    // The list is re-sorted by stop name on every text change, then filtered by
                    // the trimmed text.
                    searchListAdapter.sort(new Comparator<ClosestStopsResponse>() {
                        @Override
                        public int compare(ClosestStopsResponse lhs, ClosestStopsResponse rhs) {
                            return lhs.getStopName().compareTo(rhs.getStopName());
                        }
                    });
                    searchListAdapter.getFilter().filter(searchEdiText.getText().toString().trim());
                }
                // The list is shown only from 3 characters on. Length is measured on the untrimmed
                // text, so "  a" counts as 3 characters even though the filter uses "a".
                if (!(searchEdiText.getText().toString().isEmpty()) && searchEdiText.getText().toString().length() >= 3) {
                    searchListView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Together with beforeTextChanged(), this keeps the list hidden at 2 characters or
                // fewer.
                if (searchEdiText.getText().toString().isEmpty() || searchEdiText.getText().toString().length() <= 2) {
                    searchListView.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                // The list is hidden before every change and only shown again by onTextChanged()
                // when the length test passes.
                searchListView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * This method is used to display result of individual stop when the stop is selected from search result list.
     */
    private void registerListViewOnItemClickListener() {

        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (searchListAdapter != null && searchListAdapter.getItem(position) != null) {
                    //hide the keyboard once item is clicked
                    hideSoftKeyboard();
                    ClosestStopsResponse cStops = searchListAdapter.getItem(position);
                    // Saved so the last searched stop can be reached again.
                    saveStopIdToPreferences(cStops.getStopId());
                    ((ActivityMain) getActivity()).changeFragment(RouteLevelFragment.class.getName(), true);
                    RouteLevelFragment.sendData(cStops);
                }
            }
        });
    }

    /**
     * Save the stop id to preferences for the previous search easy access.
     *
     * @param stopId
     */
    private void saveStopIdToPreferences(String stopId) {
        Preferences.setStopIdKey(getActivity(), stopId);
    }

    /**
     * @return all stops list json string from preferences xml.
     */
    private String getAllStopsJsonFromPreferences() {
        return Preferences.getJsonAllStopsList(getActivity());
    }

    /**
     * Add the result array into the array list and assign it to the search view list through a new adapter.
     *
     * @param responseArray
     */
    private void updateSearchViewListWithResult(final ClosestStopsResponse[] responseArray) {
        ArrayList<ClosestStopsResponse> closestStopsList = convertArrayToArrayList(responseArray);
        searchListAdapter = new SearchListAdapter(getActivity(), R.layout.search_list_item, closestStopsList);
        searchListView.setAdapter(searchListAdapter);
    }

    /**
     * This helper function is used to convert array of type ClosestStopsResponse to ArrayList of type ClosestStopsResponse
     *
     * @param closestResponseList ClosestStopsResponse item list
     * @return converted arraylist
     */
    private ArrayList<ClosestStopsResponse> convertArrayToArrayList(ClosestStopsResponse[] closestResponseList) {
        ArrayList<ClosestStopsResponse> closestStopsList = null;
        if (closestResponseList != null) {
            // Arrays.asList() returns a fixed-size list, so its contents are copied into a
            // resizable ArrayList. A null array yields a null list.
            closestStopsList = new ArrayList<ClosestStopsResponse>(Arrays.asList(closestResponseList));
        }
        return closestStopsList;
    }

    /**
     * Helper method to convert String of JSON format to array of class ClosestStopsResponse
     *
     * @param jsonString The data json string that is retrieved from preferences
     * @return Array of type class ClosestStopsResponse
     */
    private ClosestStopsResponse[] convertJsonStringToArrayOfObject(String jsonString) {
        ClosestStopsResponse[] object = null;
        ObjectMapper mapper = new ObjectMapper();
        try {
            JsonNode node = mapper.readTree(jsonString);
            TypeReference<ClosestStopsResponse[]> typeRef
                    = new TypeReference<ClosestStopsResponse[]>() {
            };
            // The JSON is parsed to a tree first and then bound to the array type from that tree.
            object = mapper.readValue(node.traverse(), typeRef);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Hides the software keyboard if a view of the activity currently has focus.
     */
    public void hideSoftKeyboard() {
        // getCurrentFocus() returns null when no view has focus, and there is no window token to
        // hide the keyboard from.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.search_icon:
                // Show the cancel search icon, make the input text box visible and hide search icon
                cancelSearchImageView.setVisibility(View.VISIBLE);
                searchEdiText.setVisibility(View.VISIBLE);
                searchImageView.setVisibility(View.GONE);
                // Focus is requested first because showSoftInput() targets the view that has
                // focus.
                searchEdiText.requestFocus();
                //enable the keyboard for the search edit text
                InputMethodManager imm = (InputMethodManager) searchEdiText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(searchEdiText, 0);
                }
                break;
            case R.id.search_cancel_icon:
                // hide the cancel search icon, make the input text box invisible and show search icon
                cancelSearchImageView.setVisibility(View.GONE);
                searchEdiText.setVisibility(View.GONE);
                searchImageView.setVisibility(View.VISIBLE);
                // Clearing the text triggers the text watcher, which resets the adapter filter to
                // the empty string.
                searchEdiText.setText("");
                searchListView.setVisibility(View.GONE);
                //disable the keyboard for the search edit text
                InputMethodManager manager = (InputMethodManager) searchEdiText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (manager != null && getActivity() != null && getActivity().getCurrentFocus() != null) {
                    manager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
                break;
        }
    }
}
