/*
 * Walks once from the launcher to the main menu using StartFixture and saves a PNG of each screen
 * along the way. The pictures show the login screen after the site's data has downloaded, the main
 * menu, and the main menu with its drawer open.
 */
package principle.suite.three;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import principle.suite.three.activity.LoginActivity;
import principle.suite.three.activity.MainActivity;

/**
 * Starts the app (README, "Starting the app"): the server stand-in on this machine, a device
 * configuration whose active site points at it, then the launcher, the login screen with its
 * download of the site's data, the login of the site's first user and the main menu. A picture of
 * each screen is saved under target/screens. Not one of the tests: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTheApp {

    @Test
    public void walkFromTheLauncherToTheMainMenu() throws Exception {
        StartFixture fixture = new StartFixture();
        try {
            LoginActivity login = fixture.startRegistered();
            save(login, "1-login");
            MainActivity main = fixture.login(login);
            save(main, "2-main-menu");
            ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
            // The drawer was opened without animation just above, so this picture shows it fully
            // open.
            save(main, "3-drawer");
        } finally {
            // Stops the activities and the server even when a step fails.
            fixture.stop();
        }
    }

    private static void save(Activity activity, String name) throws Exception {
        // Idles first, so posted layout passes and updates land before drawing.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        // Sized to the decor view; native graphics mode makes draw produce real pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File folder = new File("target/screens");
        // Created relative to the working directory; a folder that already exists is fine.
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, name + ".png"))) {
            // The quality of 100 has no effect on PNG, which is lossless.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + new File(folder, name + ".png"));
    }
}
