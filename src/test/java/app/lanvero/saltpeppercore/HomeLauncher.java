/*
 * Runs the real home screen against a locally started Python server and prints its first tab. The
 * port comes from base_url, and waitForPort polls until the server accepts connections; only then
 * is the activity built, so its first requests find a listener. The finally block destroys the
 * server process even when loading fails.
 */
package app.lanvero.saltpeppercore;

import android.net.Uri;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.lanvero.saltpeppercore.activity.HomeActivity;

import java.io.File;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the program: the backend stand-in (stubs/backend/server.py) at base_url, then
 * HomeActivity under Robolectric; prints what the home screen shows once tab 1 has loaded,
 * then stops the server. Not a test (surefire's default includes skip it): see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeLauncher {

    @Test
    public void launch() throws Exception {
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.base_url)).getPort();
        Process server = new ProcessBuilder("python3", "stubs/backend/server.py", String.valueOf(port))
                .redirectOutput(ProcessBuilder.Redirect.INHERIT)
                .redirectError(ProcessBuilder.Redirect.DISCARD)
                .directory(new File(System.getProperty("user.dir")))
                .start();
        try {
            waitForPort(port);
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            RecyclerView list = home.findViewById(R.id.tab1_video_list);
            // The check fails when the adapter never gets rows; the error names the base URL the
            // app tried.
            if (!Ui.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0)) {
                throw new AssertionError("tab 1 did not load from " + home.getString(R.string.base_url));
            }
            System.out.println("Toolbar: " + ((Toolbar) home.findViewById(R.id.toolbar)).getTitle());
            RecyclerView.Adapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                // Rows are bound by hand through the adapter rather than read from laid-out
                // children, so every loaded row is printed, including rows below the screen.
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                System.out.println((i + 1) + ". " + Ui.text(holder.itemView, R.id.title));
            }
        } finally {
            server.destroy();
        }
    }

    private static void waitForPort(int port) throws InterruptedException {
        // Tries up to 100 times, 100 ms apart, which gives the server about ten seconds before the
        // launch gives up.
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (java.io.IOException notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("the backend stand-in did not start on port " + port);
    }
}
