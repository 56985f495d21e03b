/*
 * Builds its own view in code: a single-line query field over a list of the places found. The
 * field's editor action runs search, which refills mResults, the list the adapter shows. A tap on
 * a row hands that place to the listener, if one is set, and then pops the back stack. The agent
 * and the listener are set from outside and may be absent.
 */
package com.sap.cloud.mobile.fiori.maps.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sap.cloud.mobile.fiori.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A full-screen address search over the activity: a query field and the places the {@link SearchAgent} finds;
 * choosing one tells the listener and closes the search.
 */
public class SearchDialogFragment extends Fragment {
    private OnLocationSelectedListener mListener;
    private SearchAgent mSearchAgent;
    /**
     * Backing list of the adapter; search changes it in place and then notifies the adapter.
     */
    private final List<FioriAddress> mResults = new ArrayList<>();
    private ArrayAdapter<FioriAddress> mAdapter;

    public interface OnLocationSelectedListener {
        void onLocationSelected(FioriAddress selection);
    }

    public void setLocationSelectedListener(OnLocationSelectedListener listener) {
        mListener = listener;
    }

    public void setSearchAgent(SearchAgent searchAgent) {
        mSearchAgent = searchAgent;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundResource(R.color.sap_ui_background_color);
        // A clickable root takes the touches, so they do not reach the activity underneath.
        root.setClickable(true);

        EditText query = new EditText(inflater.getContext());
        query.setSingleLine();
        query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Any editor action, whatever its id, starts a search and is consumed.
        query.setOnEditorActionListener((v, actionId, event) -> {
            search(v.getText().toString());
            return true;
        });
        root.addView(query, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView results = new ListView(inflater.getContext());
        // simple_list_item_1 shows each place through its toString, which is the name, a line
        // break and the address.
        mAdapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, mResults);
        results.setAdapter(mAdapter);
        results.setOnItemClickListener((parent, view, position, id) -> {
            if (mListener != null) {
                mListener.onLocationSelected(mResults.get(position));
            }
            // Closing relies on this fragment having been added to the back stack.
            getParentFragmentManager().popBackStack();
        });
        root.addView(results, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    /**
     * Shows the places the agent finds for the query; without an agent nothing is found.
     */
    void search(String query) {
        // Must run after onCreateView, because mAdapter is made only there. It calls the agent on
        // the current thread, and a blank query such as "  " just empties the list.
        mResults.clear();
        if (mSearchAgent != null && !query.trim().isEmpty()) {
            mResults.addAll(mSearchAgent.search(query.trim()));
        }
        mAdapter.notifyDataSetChanged();
    }
}
