/*
 * Shows the bundled HTML help in a WebView, preferring the help folder for the device language and
 * falling back to the default folder.
 */
package valrodex.ui.generic.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.io.InputStream;

import valrodex.ui.generic.R;

public class HelpFragment extends Fragment {

    private final String TAG = this.getClass().getSimpleName();
    private WebView m_webView;

    public HelpFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, container, false);

        // Example: a German locale gives the language code de and the path help-de/index.html.
        String pathHelpFile = "help-" + this.getResources().getConfiguration().locale.getLanguage().toLowerCase() + "/index.html";

        Log.i(TAG, "Trying to open help file: " + pathHelpFile);
        InputStream ims=null;
        try {
            // Opening the asset only tests that the file exists; the stream is closed right away,
            // and the WebView reads the file itself by URL.
            ims = this.getActivity().getAssets().open(pathHelpFile);
        } catch(IOException ex)
        {
            pathHelpFile = "help/index.html";
            Log.i(TAG, "Could not find localized help file. Falling back to default: " + pathHelpFile);
        } finally {
            if (ims != null) {
                try {
                    ims.close();
                } catch (IOException e) {
                }
            }
        }

        m_webView = (WebView) view.findViewById(R.id.webView);
        m_webView.loadUrl("file:///android_asset/" + pathHelpFile);

        return view;
    }


}
