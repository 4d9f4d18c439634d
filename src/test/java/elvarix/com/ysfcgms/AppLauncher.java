package elvarix.com.ysfcgms;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import elvarix.com.ysfcgms.ui.activities.WelcomeActivity;
import stubs.ReplacementServer;

/**
 * The start, not a test (surefire's name patterns skip it; RunApp runs it). Starts the replacement
 * server and points the setting ysfcgms.server at it, grants the runtime permissions (the user's
 * part), launches WelcomeActivity, follows each started activity (the host's part), prints the
 * texts on the final screen and writes a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
  public static final String[] PERMISSIONS = {Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA,
      Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
      Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

  @Test
  public void run() throws Exception {
    // This must come before anything touches Retrofit, so it is the first step.
    deliverHttpCallbacksOnMainThread();
    // Port 0 takes any free port; baseUrl reports the port that was chosen.
    ReplacementServer server = ReplacementServer.start(0);
    // The setting is in place before WelcomeActivity is built, so the app talks to this server
    // from its first call.
    System.setProperty("ysfcgms.server", server.baseUrl());
    try {
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
      Activity activity = follow(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
      System.out.println("started " + activity.getClass().getName());
      dump(activity.getWindow().getDecorView(), "  ");
      // The system property app.shot can point the picture somewhere other than target/app.png.
      File shot = new File(System.getProperty("app.shot", "target/app.png"));
      screenshot(activity, shot);
      System.out.println("screenshot written to " + shot.getAbsolutePath());
    } finally {
      // The server is stopped even when a screen throws.
      server.stop();
    }
  }

  /**
   * The host's part: runs the main looper and the services started so far, then starts each
   * activity that the given one starts, in turn, and returns the last one.
   */
  public static Activity follow( Activity activity ) {
    runHost();
    Intent next = shadowOf(activity).getNextStartedActivity();
    while( next != null ){
      // Each started activity goes through create, start and resume before the intent it starts in
      // turn is read.
      activity = Robolectric.buildActivity(AppLauncher.<Activity>classOf(next), next).setup().get();
      runHost();
      next = shadowOf(activity).getNextStartedActivity();
    }
    return activity;
  }

  /**
   * Retrofit delivers callbacks on the main thread only where it sees Android's VM, as on a phone;
   * under Robolectric's JVM it must be told once, before its first use.
   */
  public static void deliverHttpCallbacksOnMainThread() {
    // The real VM name is kept so it can be put back afterwards.
    String vm = System.getProperty("java.vm.name");
    System.setProperty("java.vm.name", "Dalvik");
    try {
      // Loading with initialize set to true runs Platform's static setup now, while the name reads
      // Dalvik; once that setup has run, later calls change nothing.
      Class.forName("retrofit2.Platform", true, AppLauncher.class.getClassLoader());
    } catch( ClassNotFoundException e ) {
      throw new IllegalStateException(e);
    } finally {
      // The JVM's own name is restored for all other code.
      System.setProperty("java.vm.name", vm);
    }
  }

  /** Idles the main looper and creates and starts each service that the app asked to start. */
  public static void runHost() {
    shadowOf(Looper.getMainLooper()).idle();
    Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    while( service != null ){
      // Each service is created and given one start command, with flags 0 and start id 1.
      Robolectric.buildService(AppLauncher.<Service>classOf(service), service).create().startCommand(0, 1);
      // Work the service posted runs before the next started service is looked for.
      shadowOf(Looper.getMainLooper()).idle();
      service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }
  }

  @SuppressWarnings("unchecked")
  private static <T> Class<? extends T> classOf( Intent intent ) {
    try {
      return (Class<? extends T>) Class.forName(intent.getComponent().getClassName());
    } catch( ClassNotFoundException e ) {
      throw new IllegalStateException(e);
    }
  }

  private static void dump( View v, String indent ) {
    if( v instanceof TextView && v.getVisibility() == View.VISIBLE ){
      TextView text = (TextView) v;
      // An empty field prints its hint in parentheses, so empty inputs still show up in the
      // output.
      System.out.println(indent + v.getClass().getSimpleName() + ": " + text.getText()
          + (text.getText().length() == 0 && text.getHint() != null ? "(" + text.getHint() + ")" : ""));
    }
    if( v instanceof ViewGroup ){
      // Children keep the same indent, so the printout is a flat list of texts.
      for( int i = 0; i < ((ViewGroup) v).getChildCount(); i++ ) dump(((ViewGroup) v).getChildAt(i), indent);
    }
  }

  private static void screenshot( Activity activity, File out ) throws Exception {
    // Idling first lets layout finish, so the decor view has its real size before the bitmap is
    // made.
    shadowOf(Looper.getMainLooper()).idle();
    View decor = activity.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
    decor.draw(new Canvas(bitmap));
    // mkdirs creates target/ or any other missing folder on the path.
    out.getParentFile().mkdirs();
    try( FileOutputStream fos = new FileOutputStream(out) ){
      // PNG is lossless; the quality value of 100 has no effect on it.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
    }
  }
}
