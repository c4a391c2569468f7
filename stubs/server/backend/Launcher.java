// The start (stands in for launching the app on a device): boots the backend stand-in, launches WelcomeActivity
// under Robolectric, lets the splash and the version check run, then prints what the main screen shows (content,
// left menu, right menu) and saves screenshots of it to target/. Run as a JUnit class (not matched by surefire's
// test name patterns): mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
package backend;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.eldelio.dictionnaire.R;
import org.eldelio.dictionnaire.activity.SlidingMenuActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		Backend backend = Host.boot();
		Activity main = Host.start();
		long settle = System.currentTimeMillis() + 2000; // the menus' pictures load in the background
		Host.waitFor(() -> System.currentTimeMillis() > settle);
		View root = main.getWindow().getDecorView();
		StringBuilder out = new StringBuilder("\n== " + main.getClass().getSimpleName() + " ==\n");
		for (int[] part : new int[][] { { R.id.content_frame }, { R.id.menu_frame }, { R.id.menu_frame_two } }) {
			ViewGroup frame = (ViewGroup) root.findViewById(part[0]);
			Object fragment = ((SlidingMenuActivity) main).getSupportFragmentManager().findFragmentById(part[0]);
			List<String> shown = new ArrayList<String>();
			describe(frame, shown);
			out.append(main.getResources().getResourceEntryName(part[0])).append(" (")
					.append(fragment.getClass().getSimpleName()).append("): ").append(String.join(" | ", shown))
					.append('\n');
		}
		new File("target").mkdirs();
		out.append("screenshots: ").append(shot(root, "target/main-screen.png"));
		SlidingMenuActivity.menu.showMenu(); // as a swipe from the left edge would
		out.append(", ").append(shot(root, "target/main-left-menu.png"));
		SlidingMenuActivity.menu.showSecondaryMenu(); // as a swipe from the right edge would
		out.append(", ").append(shot(root, "target/main-right-menu.png")).append('\n');
		System.out.println(out);
		backend.stop();
	}

	/** The texts and pictures a view shows, depth first; lists and grids through their adapters. */
	private static void describe(View view, List<String> shown) {
		if (view.getVisibility() == View.GONE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			shown.add(((TextView) view).getText().toString().replaceAll("\\s+", " ").trim());
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable
				&& view.getId() != View.NO_ID) {
			Bitmap b = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
			shown.add("[" + view.getResources().getResourceEntryName(view.getId()) + " " + b.getWidth() + "x"
					+ b.getHeight() + "]");
		}
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				describe(list.getAdapter().getView(i, null, list), shown);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), shown);
			}
		}
	}

	private static String shot(View root, String path) throws Exception {
		Host.waitFor(() -> true);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream file = new FileOutputStream(path);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
		file.close();
		return path;
	}
}
