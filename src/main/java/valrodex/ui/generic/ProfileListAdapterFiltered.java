/*
 * Builds a fixed list of profiles of one type from the ProfileManager, drops section entries, and
 * shows each profile as a row with only its name. The list is filtered once in the constructor.
 * The adapter does not observe the manager, so nothing tells it to refresh after construction.
 */
package valrodex.ui.generic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import valrodex.ble.ProfileData;
import valrodex.ble.ProfileManager;

public class ProfileListAdapterFiltered extends BaseAdapter {
    private Context m_context;
    private ArrayList<ProfileData> m_profiles;

    public ProfileListAdapterFiltered(Context context, int type) {
        m_context = context;
        m_profiles = ProfileManager.getInstance(context).getAllAsCopy();
        Iterator<ProfileData> it = m_profiles.iterator();
        while (it.hasNext()) {
            ProfileData profile = it.next();
            // Example: with type 2, a section entry and a profile of type 1 are removed, while a
            // profile of type 2 stays.
            if (profile.isSection() || profile.getType() != type) {
                it.remove();
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return m_profiles.size();
    }

    @Override
    public Object getItem(int position) {
        return m_profiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return m_profiles.get(position).getProfileName().hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        ProfileData profile = m_profiles.get(position);
        if (profile == null) {
            return view;
        }

        // No tag check is needed, because every row here uses the item layout.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.view_profile_list_item, null);
        }

        TextView profileName = (TextView) view.findViewById(R.id.text1);
        profileName.setText(profile.getProfileName());

        return view;
    }
}
