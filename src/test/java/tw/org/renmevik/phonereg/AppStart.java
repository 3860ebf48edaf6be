package tw.org.renmevik.phonereg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not part of the test suite): starts the stand-in server, launches CgmhActivity as the
 * launcher would, lets start-up run and prints the visible texts of the screen that shows. The splash keeps asking
 * for frames while it is up, which Robolectric's native drawing cannot idle through, so the screen that shows is then
 * opened again with the same intent in native graphics mode and saved as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppStart {

    private static final File SHOWN = new File("target/start-screen.txt");

    @Test
    public void a_start() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        d.start(AppDriver.launcher(), 20000);
        PrenatalTest.await(d, () -> !(d.top() instanceof CgmhActivity), 20000); // the splash's start-up is an AsyncTask
        Activity shown = d.top();
        System.out.println("== screen: " + shown.getClass().getName());
        for (String text : AppDriver.visibleTexts(shown)) {
            System.out.println(text);
        }
        Files.write(SHOWN.toPath(), shown.getIntent().toUri(Intent.URI_INTENT_SCHEME).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void b_picture() throws Exception {
        // the stand-in server started in a_start still answers (this method runs in another sandbox)
        Intent intent = Intent.parseUri(new String(Files.readAllBytes(SHOWN.toPath()), StandardCharsets.UTF_8), Intent.URI_INTENT_SCHEME);
        Activity shown = new AppDriver().start(intent, 5000);
        View root = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved target/start.png");
    }
}
