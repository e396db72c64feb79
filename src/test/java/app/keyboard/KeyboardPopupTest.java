/*
 * Robolectric tests of KeyboardPopup driven on the paused main looper. shown() builds a resumed
 * MainActivity and registers callbacks that record into the heights list and the hidden counter.
 * It then starts the popup and idles until the popup is showing. keyboard() fakes a keyboard by
 * shrinking the shadow display, then requests a layout so the popup measures again. The tests
 * cover the launcher activity, the delayed show, repeated heights, the status bar addition and
 * hidden reports.
 */
package app.keyboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.WindowManager;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;
import pelsabex.tesla.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class KeyboardPopupTest {
  /**
   * JUnit creates a new instance for every test, so each test starts with an empty list and a zero
   * count.
   */
  private final List<Integer> heights = new ArrayList<>();
  private int hidden;

  @Test
  public void launcherIntentOpensMainActivity() throws Exception {
    var app = RuntimeEnvironment.getApplication();
    var intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    // Resolves the class from the launcher intent, so the test follows the manifest instead of
    // assuming MainActivity.
    var type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    Activity activity = Robolectric.buildActivity(type, intent).setup().get();
    assertEquals(MainActivity.class, activity.getClass());
    assertTrue(activity.isResumed());
    assertNotNull(activity.findViewById(android.R.id.content).getWindowToken());
  }

  @Test
  public void showsInvisiblePopupAfterDelayOnlyOnceContentViewHasWindow() {
    // After create() alone the content view has no window, so the popup must stay hidden even
    // after 200 ms.
    var early = new KeyboardPopup(Robolectric.buildActivity(MainActivity.class).create().get());
    early.showWhenReady();
    idle(200);
    assertFalse(early.isShowing());

    var popup = new KeyboardPopup(Robolectric.buildActivity(MainActivity.class).setup().get());
    popup.showWhenReady();
    // Idling 99 ms and then 1 ms pins the show delay at exactly 100 ms.
    idle(99);
    assertFalse(popup.isShowing());
    idle(1);
    assertTrue(popup.isShowing());
    assertEquals(0, popup.getWidth());
    assertEquals(WindowManager.LayoutParams.MATCH_PARENT, popup.getHeight());
    idle(200); // no handler set: the first layout's 0 goes to NoopAction
  }

  @Test
  public void reportsKeyboardHeightOnce() {
    var popup = shown();
    keyboard(popup, 200);
    keyboard(popup, 200);
    assertEquals(List.of(200), heights);
  }

  @Test
  @Config(qualifiers = "800dpi")
  public void addsStatusBarOverHundredPixels() {
    var popup = shown();
    var resources = RuntimeEnvironment.getApplication().getResources();
    int bar = resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"));
    // Guards the premise that at 800dpi the status bar exceeds 100 px.
    assertTrue(bar > 100);
    keyboard(popup, 800);
    assertEquals(List.of(800 + bar), heights);
  }

  @Test
  public void reportsHiddenOnEveryZeroAndNothingWhenNegative() {
    var popup = shown();
    // The first layout after showing already reports 0, which counts as hidden once.
    assertEquals(1, hidden);
    keyboard(popup, 200);
    keyboard(popup, 0);
    keyboard(popup, 0);
    // Both zeros count (1 + 2 = 3), so hidden reports are not deduplicated the way heights are.
    assertEquals(3, hidden);
    // A negative height fires neither callback.
    keyboard(popup, -30);
    assertEquals(3, hidden);
    assertEquals(List.of(200), heights);
  }

  private KeyboardPopup shown() {
    var popup = new KeyboardPopup(Robolectric.buildActivity(MainActivity.class).setup().get());
    popup.setOnHidden(() -> { hidden++; return Unit.INSTANCE; });
    popup.setOnHeightChanged(height -> { heights.add(height); return Unit.INSTANCE; });
    popup.showWhenReady();
    // 300 ms covers the 100 ms show delay plus the first layout.
    idle(300);
    return popup;
  }

  // the visible frame ends at the display's height, and the keyboard takes the rest of the screen
  private static void keyboard(KeyboardPopup popup, int keyboardHeight) {
    int screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
    // With a 2000 px screen and a 200 px keyboard, the display height becomes 1800, leaving 200 px
    // below the frame.
    shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(screen - keyboardHeight);
    // A new layout pass is what makes the popup measure again.
    popup.getContentView().requestLayout();
    idle(200);
  }

  private static void idle(long ms) {
    // Advances the paused looper's clock, running posted and delayed tasks that fall due within
    // ms.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }
}
