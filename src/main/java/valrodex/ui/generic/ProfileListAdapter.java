/*
 * Adapts the shared ProfileManager's entries into list rows. Section entries become header rows,
 * and all other entries become profile rows with a name and an optional icon. The count, the items
 * and the ids are all read live from the manager. The adapter registers itself as the manager's
 * observer, so any change notification triggers notifyDataSetChanged and the list queries the
 * manager again.
 */
package valrodex.ui.generic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Observable;
import java.util.Observer;

import valrodex.ble.ProfileData;
import valrodex.ble.ProfileManager;

public class ProfileListAdapter extends BaseAdapter implements Observer {
    private final String TAG = getClass().getSimpleName();

    private Context m_context;
    private ProfileManager m_profileManager;

    public ProfileListAdapter(Context context) {
        m_context = context;
        m_profileManager = ProfileManager.getInstance(context);
        // The manager holds a reference to this adapter until the list that shows it removes the
        // observer.
        m_profileManager.addObserver(this);
    }

    @Override
    public int getCount() {
        return m_profileManager.getCount();
    }

    @Override
    public Object getItem(int position) {
        return m_profileManager.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the hash of the profile name, so entries with equal names share an id.
        return m_profileManager.get(position).getProfileName().hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // A null entry returns convertView unchanged, which may itself be null.
        ProfileData profile = m_profileManager.get(position);
        if (profile == null) {
            return view;
        }

        if (profile.isSection()) {
            // Recycled rows are tagged with their kind, and a row inflated for the other kind is
            // not reused, so a header layout is never filled as a profile row or the reverse.
            if (view == null || !view.getTag().equals("section")) {
                LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.view_profile_list_section, null);
                view.setTag("section");
            }

            TextView profileName = (TextView) view.findViewById(R.id.text1);
            profileName.setText(profile.getSectionHeader());

        } else {
            if (view == null || !view.getTag().equals("profile")) {
                LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.view_profile_list_item, null);
                view.setTag("profile");
            }

            TextView profileName = (TextView) view.findViewById(R.id.text1);
            profileName.setText(profile.getProfileName());

            ImageView icon = (ImageView) view.findViewById(R.id.image);
            // The image view is optional in the item layout; without it only the name is set.
            if (icon != null) {
                int iconRes = profile.getIconRes();
                // A resource id of 0 means the profile supplies no icon, so the row shows none.
                if (iconRes != 0) {
                    Drawable drawable = m_context.getResources().getDrawable(iconRes);
                    icon.setImageDrawable(drawable);
                } else {
                    // Clearing the drawable matters for recycled rows, which would otherwise keep
                    // the previous profile's icon.
                    icon.setImageDrawable(null);
                    Log.w(TAG, "Icon resource not found for profile. Does your profile class implement getIconRes()?");
                }
            }
        }

        return view;
    }

    @Override
    public void update(Observable observable, Object object) {
        // The manager calls this on a change, and the ListView then calls getCount and getView
        // again.
        notifyDataSetChanged();
    }
}
