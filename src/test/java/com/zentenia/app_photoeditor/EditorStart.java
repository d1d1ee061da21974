package com.zentenia.app_photoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;

import com.best.photo.app.clonecamera.R;
import com.zentenia.core.Utils;
import com.zentenia.views.ImageSelectViewTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start example: does the host's part of running the editor under Robolectric. It opens
 * BackgroundManualEraserActivity on the photos in -Dphotos (paths separated by commas, sent as
 * file URIs) on a phone-sized screen, then carries out -Dinput in order, inputs separated by
 * spaces: tap:ID taps the view of that id name, draw:X,Y;X,Y;... draws a stroke through those
 * points on eraser_image, back presses the back key, restart leaves the editor and comes back
 * (stop, start), yes answers the dialog showing with yes, and buy calls showBuyDialog with the
 * product ids kept, as another screen would (this one has no control for it), and hands the buy
 * screen's answer back. It prints what the app started, the dialog showing, the default
 * preferences, whether ads are hidden and whether the editor finished,
 * writes the screen after the last input to -Dout/screenshot.png and copies the photo folder's
 * files (masks, result.jpg) into -Dout (default target/start).
 * Run by name only: mvn test -Dtest=EditorStart -Dphotos=... -Dinput="..."
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class EditorStart {
	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		List<Uri> uris = new ArrayList<>();
		for (String path : System.getProperty("photos", "").split(",")) {
			uris.add(Uri.fromFile(new File(path.trim()).getAbsoluteFile()));
		}
		Intent intent = new Intent().putExtra(BackgroundManualEraserActivity.INTENT_PARAM_URIS, uris.toArray(new Parcelable[0]));
		ActivityController<BackgroundManualEraserActivity> controller = Robolectric.buildActivity(BackgroundManualEraserActivity.class, intent).setup();
		BackgroundManualEraserActivity editor = controller.get();
		idle();
		for (String input : System.getProperty("input", "").trim().split("\\s+")) {
			if (input.startsWith("tap:")) {
				editor.findViewById(editor.getResources().getIdentifier(input.substring(4), "id", editor.getPackageName())).performClick();
			} else if (input.startsWith("draw:")) {
				String[] numbers = input.substring(5).split("[;,]");
				float[] points = new float[numbers.length];
				for (int i = 0; i < numbers.length; i++) {
					points[i] = Float.parseFloat(numbers[i]);
				}
				ImageSelectViewTest.stroke(editor.findViewById(R.id.eraser_image), points);
			} else if (input.equals("back")) {
				editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			} else if (input.equals("restart")) {
				controller.pause().stop().start().resume();
			} else if (input.equals("yes")) {
				((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			} else if (input.equals("buy")) {
				editor.showBuyDialog(editor.getProductIds());
				Intent buy = shadowOf(editor).peekNextStartedActivity();
				Activity screen = Robolectric.buildActivity(FacebookActivity.class, buy).setup().get();
				shadowOf(editor).receiveResult(buy, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
			} else if (!input.isEmpty()) {
				throw new IllegalArgumentException("unknown input " + input);
			}
			idle();
		}
		List<Intent> started = new ArrayList<>();
		for (Intent next; (next = shadowOf(editor).getNextStartedActivity()) != null; ) {
			started.add(0, next);
		}
		for (Intent next : started) {
			System.out.println("started: " + (next.getComponent() != null ? next.getComponent().getClassName() : next.getAction() + " " + next.getData()));
			if (next.getExtras() != null) {
				for (String key : next.getExtras().keySet()) {
					Object value = next.getExtras().get(key);
					System.out.println("  " + key + " = " + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value));
				}
			}
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog showing: " + shadowOf((AlertDialog) dialog).getTitle());
		}
		System.out.println("preferences: " + PreferenceManager.getDefaultSharedPreferences(editor).getAll());
		System.out.println("ads hidden: " + editor.IsAdsHidden() + "; editor finished: " + editor.isFinishing());
		File out = new File(System.getProperty("out", "target/start"));
		out.mkdirs();
		View screen = editor.getWindow().getDecorView();
		Bitmap shot = ImageSelectViewTest.screen(screen);
		try (FileOutputStream stream = new FileOutputStream(new File(out, "screenshot.png"))) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		File[] results = new File(Utils.getFolderPath(editor, editor.getString(R.string.photoFolder))).listFiles();
		for (File result : results) {
			Files.copy(result.toPath(), new File(out, result.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		System.out.println("output in " + out.getAbsolutePath() + ": " + Arrays.toString(out.list()));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
