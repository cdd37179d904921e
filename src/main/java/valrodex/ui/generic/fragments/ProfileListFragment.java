package valrodex.ui.generic.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import java.util.ArrayList;
import java.util.HashSet;

import valrodex.ble.ProfileData;
import valrodex.ble.ProfileManager;
import valrodex.ui.generic.ProfileListAdapter;
import valrodex.ui.generic.R;

/**
 * A fragment representing a list of Items.
 * <p/>
 */
public class ProfileListFragment extends ListFragment implements AbsListView.MultiChoiceModeListener {

    private final String TAG = this.getClass().getSimpleName();
    private OnFragmentInteractionListener mListener;
    // the set of selected indices, which is used by the ActionMode buttons in the ListView
    private HashSet<Integer> m_selectedIdxs = new HashSet<>();

    public static ProfileListFragment newInstance() {
        return new ProfileListFragment();
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ProfileListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setListAdapter(new ProfileListAdapter(getActivity()));
    }

    @Override
    public void onDestroy() {
        // The manager would otherwise keep the adapter, and with it this screen
        ProfileManager.getInstance(getActivity()).deleteObserver((ProfileListAdapter) getListAdapter());
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // ActionMode (contextual action bar)
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        getListView().setMultiChoiceModeListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The hosting activity must implement the listener, otherwise attaching fails with a
            // clear message.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Only rows tagged "profile" report clicks; other rows, such as section headers, are
        // ignored. A row without a tag throws here.
        if (!(v.getTag().equals("profile"))) {
            return;
        }

        if (null == mListener) {
            Log.w(TAG, "mListener is null");
            return;
        }

        // Notify the active callbacks interface (the activity, if the
        // fragment is attached to one) that an item has been selected.
        mListener.onProfileListFragmentInteraction(position);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onProfileListFragmentInteraction(int position);
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // Assumes the list position matches the ProfileManager index one to one.
        ProfileData profileData = ProfileManager.getInstance(getActivity()).get(position);

        // sections and default profiles cannot be selected for deletion
        if (!profileData.isSection() && !profileData.isDefaultProfile()) {
            if (checked) {
                m_selectedIdxs.add(position);
            } else {
                m_selectedIdxs.remove(position);
            }
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Inflate the menu for the CAB
        mode.getMenuInflater().inflate(R.menu.profile_list_context_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false means the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.context_action_delete) {
            deleteSelectedItems();
            mode.finish(); // Action picked, so close the CAB
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clears the selection whenever the action bar closes, whether by delete, back or
        // deselecting.
        m_selectedIdxs.clear();
    }

    /**
     * Deletes the items that the user has selected for deletion.
     */
    private void deleteSelectedItems() {
        // Passes a copy of the selected positions in no fixed order, because a HashSet keeps none.
        ProfileManager.getInstance(getActivity()).deleteAll(new ArrayList<>(m_selectedIdxs));
    }
}
