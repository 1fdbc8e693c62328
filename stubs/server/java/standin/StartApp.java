/*
 * The start command's host (not a test): starts the stand-in server on a data folder (system property
 * standin.data, default stubs/server/sample), launches the app under Robolectric as a device would,
 * runs it until Home shows the community gallery, then prints the texts on screen and saves the screen
 * as target/start.png.
 */
package standin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ea.gp.thesims4companion.AppHost;
import com.ea.gp.thesims4companion.activities.HomeActivity;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.server.Main;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
    /** How long the app may take to show Home and its gallery. */
    private static final long MILLIS = 60000;

    /** Runs the app on the data folder until Home shows its gallery, then prints and saves the screen. */
    @Test
    public void start() throws Exception
    {
        File data = new File(System.getProperty("standin.data", "stubs/server/sample"));
        List<String> names = itemNames(data);
        Main.start(data);
        try
        {
            HomeActivity home = AppHost.launchUntil(HomeActivity.class, MILLIS);
            View screen = home.getWindow().getDecorView();
            AppHost.waitFor("the gallery tiles", () -> AppHost.texts(screen).stream().anyMatch(names::contains), MILLIS);
            AppHost.idle(500);
            System.out.println("Texts on screen:");
            for (String text : AppHost.texts(screen))
            {
                System.out.println("  " + text);
            }
            File png = new File("target/start.png");
            save(home, png);
            System.out.println("Screen saved to " + png.getAbsolutePath());
        }
        finally
        {
            Main.stop();
        }
    }

    /** The names of the items in the data folder's items/*.json. */
    private static List<String> itemNames(File data) throws IOException
    {
        List<String> names = new ArrayList<>();
        File[] files = new File(data, "items").listFiles((dir, name) -> name.endsWith(".json"));
        for (File file : files == null ? new File[0] : files)
        {
            String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            names.add(JsonParser.parseString(json).getAsJsonObject()
                    .get("EA.Sims4.Network.TrayMetadata.name").getAsString());
        }
        return names;
    }

    /** Draws the activity's decor view into a bitmap and writes it as a PNG. */
    private static void save(Activity activity, File png) throws IOException
    {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
