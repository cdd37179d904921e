/*
 * Shows the device log in a scrolling text view and can hand it to an email app. refreshLogs dumps
 * the current logcat buffer through a child process, puts the text in the view and scrolls to its
 * end. shareLogs sends whatever text the view currently holds.
 */
package valrodex.ui.generic.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import valrodex.ui.generic.R;

public class LogFragment extends Fragment
{

    private final String TAG = getClass().getSimpleName();
    private TextView m_textView;
    private ScrollView m_scrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_log, container, false);

        m_scrollView = (ScrollView) v.findViewById(R.id.scrollView);
        m_textView = (TextView) v.findViewById(R.id.logTextView);
        // Logs are loaded only while the view shows no text, so content already there is kept.
        if (m_textView.getText().length() == 0)
        {
            refreshLogs();
        }
        return v;
    }


    public void refreshLogs()
    {
        StringBuilder log = new StringBuilder();
        String separator = System.getProperty("line.separator");

        Process process = null;
        try
        {
            process = new ProcessBuilder()
                    .command("logcat", "-d", "-v", "time", "*:I")
                    .redirectErrorStream(true)
                    .start();

            InputStream logoutput = process.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(logoutput));
            String logLine;
            // Runs on the calling thread, which from onCreateView is the main thread, and blocks
            // until logcat ends its output.
            while ((logLine = reader.readLine()) != null)
            {
                log.append(logLine);
                log.append(separator);
            }
        } catch (Exception e)
        {
            // On any failure the lines read so far are still shown.
            Log.e(TAG, "Error reading log: " + e.toString());
        } finally
        {
            if (process != null)
            {
                // The child process is ended in every case, including after an error.
                process.destroy();
            }
        }

        m_textView.setText(log.toString());

        // Scrolls after 100 ms on the UI thread, so the new text is laid out first.
        m_scrollView.postDelayed(new Runnable()
        {
            public void run()
            {
                m_scrollView.fullScroll(View.FOCUS_DOWN);
            }
        }, 100);
    }

    public void shareLogs()
    {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to apps that send email.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"logs@valrodex.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Sanitary App Logs");
        emailIntent.putExtra(Intent.EXTRA_TEXT, m_textView.getText());

        try
        {
            // If no app can take the intent, starting it throws and a short toast is shown
            // instead.
            startActivity(Intent.createChooser(emailIntent, "Send log data to..."));
        } catch (ActivityNotFoundException e)
        {
            Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }
}
