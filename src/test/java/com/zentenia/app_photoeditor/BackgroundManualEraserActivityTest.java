/*
 * Robolectric tests that drive BackgroundManualEraserActivity as a user would. Each test writes
 * single-colour PNG photos to the cache folder and opens the editor on their URIs. It then taps
 * thumbnails or draws outlines with synthetic touches on eraser_image, and idles the main looper
 * so posted work runs before any assertion. Photos are told apart only by colour, so one pixel
 * read shows which photo is on screen or was pasted into result.jpg. Further tests read back ad,
 * rating, promo and purchase state from shared preferences, logs and started intents.
 */
package com.zentenia.app_photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.best.photo.app.clonecamera.R;
import com.smsbackupandroid.lib.MarketingHelper;
import com.zentenia.core.Utils;
import com.zentenia.views.ImageSelectView;
import com.zentenia.views.ImageSelectViewTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BackgroundManualEraserActivityTest {
	/**
	 * The background colour the editor gives the active thumbnail; assertShows expects 0
	 * (transparent) on every other thumbnail.
	 */
	private static final int HIGHLIGHT = Color.rgb(0, 124, 162);
	/**
	 * Photo i is filled with COLORS[i], so index 0 is photo 1 (blue), the base that outlines are
	 * pasted over; with four entries, photos() can make at most four files.
	 */
	private static final int[] COLORS = { Color.BLUE, Color.GREEN, Color.YELLOW, Color.MAGENTA };
	/**
	 * Thumbnail button ids in slot order, matched index by index with COLORS.
	 */
	private static final int[] THUMBNAILS = { R.id.btnPhoto1, R.id.btnPhoto2, R.id.btnPhoto3, R.id.btnPhoto4 };
	/**
	 * Static because Robolectric builds MediaProvider itself, with no link to the test instance;
	 * the content-URI test sets it before the editor queries.
	 */
	private static String[] mediaPaths;

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The default preferences, where the tests seed and read back the trial, rate, promo and ad
	 * placement values.
	 */
	private final SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);

	/** Stands for the media store: the DATA column of content://media/.../N is mediaPaths[N]. */
	public static class MediaProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor's columns are whatever projection the caller asks for, but each row holds
			// one value, so it fits only a single-column query such as the DATA column.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { mediaPaths[Integer.parseInt(uri.getLastPathSegment())] });
			return cursor;
		}

		/**
		 * Type lookups and writes are not answered here: they return null or 0.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private String[] photos(int count) throws IOException {
		// At 40 pixels, the outlines the tests draw (4..36) fit inside the photo, and so does the
		// pixel (20, 20) that assertShows reads.
		return photos(count, 40);
	}

	/** count size x size photos of one colour each, as PNG files. */
	private String[] photos(int count, int size) throws IOException {
		String[] paths = new String[count];
		for (int i = 0; i < count; i++) {
			// Names are fixed per index, so a second call in the same test overwrites the files of
			// the first.
			paths[i] = new File(app.getCacheDir(), "photo" + i + ".png").getPath();
			// ARGB_8888 and lossless PNG keep the exact colour, so assertShows can use
			// assertEquals; the saved result.jpg is lossy, hence assertNear there.
			Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(COLORS[i]);
			try (FileOutputStream out = new FileOutputStream(paths[i])) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		return paths;
	}

	private Intent intent(String... paths) {
		Parcelable[] uris = new Parcelable[paths.length];
		for (int i = 0; i < paths.length; i++) {
			uris[i] = Uri.fromFile(new File(paths[i]));
		}
		// The URIs go in as a Parcelable array, the form the launched screens read back with
		// getParcelableArrayExtra.
		return new Intent(app, BackgroundManualEraserActivity.class).putExtra(BackgroundManualEraserActivity.INTENT_PARAM_URIS, uris);
	}

	private static BackgroundManualEraserActivity open(Intent intent) {
		// setup() takes the activity through create, start, resume and visible, so views are laid
		// out before touches arrive; idle then runs anything posted during start-up.
		BackgroundManualEraserActivity editor = Robolectric.buildActivity(BackgroundManualEraserActivity.class, intent).setup().get();
		idle();
		return editor;
	}

	private static void idle() {
		// Robolectric's paused main looper runs posted messages only when idled, so every helper
		// idles before the test checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tap(BackgroundManualEraserActivity editor, int id) {
		// performClick fires the click listener without touch events; idle then runs what the
		// listener posted.
		editor.findViewById(id).performClick();
		idle();
	}

	/** Draws with a finger around the square from..to in the current photo's own pixels. */
	private static void drawOutline(BackgroundManualEraserActivity editor, float from, float to) {
		ImageSelectView view = editor.findViewById(R.id.eraser_image);
		// The square's points are photo pixels, and calcMatrix maps them to view coordinates where
		// touches land, so an outline covers the same photo area however the photo is scaled on
		// screen.
		float[] points = ImageSelectViewTest.square(from, to, true);
		Matrix matrix = view.calcMatrix();
		matrix.mapPoints(points);
		ImageSelectViewTest.stroke(view, points);
		idle();
	}

	/** The photo with this index shows and only its thumbnail is highlighted. */
	private static void assertShows(BackgroundManualEraserActivity editor, int index) {
		ImageSelectView view = editor.findViewById(R.id.eraser_image);
		// (20, 20) is inside a 40-pixel photo, so its colour names the photo shown.
		assertEquals(COLORS[index], view.getImageBitmap().getPixel(20, 20));
		for (int i = 0; i < 4; i++) {
			// Each thumbnail background is cast to ColorDrawable, so every thumbnail needs a plain
			// colour background, 0 when inactive.
			ColorDrawable background = (ColorDrawable) editor.findViewById(THUMBNAILS[i]).getBackground();
			assertEquals(i == index ? HIGHLIGHT : 0, background.getColor());
		}
	}

	private static String hint(BackgroundManualEraserActivity editor) {
		TextView help = editor.findViewById(R.id.tvHelp);
		// null means the hint is hidden, whatever text it still holds.
		return help.getVisibility() == View.VISIBLE ? help.getText().toString() : null;
	}

	private static void assertNear(int expected, int actual) {
		// JPEG shifts colours slightly, so each channel may be off by at most 11; the failure
		// message is the actual colour in hex.
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 12
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 12 && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
	}

	@Test
	public void opensOneThumbnailPerPhotoWithPhotoTwoActiveAndReopensTheSavedPaths() throws IOException {
		String[] paths = photos(3);
		BackgroundManualEraserActivity editor = open(intent(paths));
		// Three photos make three visible thumbnails and hide the fourth, and photo 2 (index 1) is
		// active at start.
		assertShows(editor, 1);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.btnPhoto3).getVisibility());
		assertEquals(View.GONE, editor.findViewById(R.id.btnPhoto4).getVisibility());
		assertEquals(Arrays.asList(paths), editor.getOriginalFilePathes());

		// An intent without URIs reopens the paths saved by the previous open; clearing the
		// "originalfilepath" preferences makes getOriginalFilePathes return null.
		editor = open(new Intent(app, BackgroundManualEraserActivity.class));
		assertEquals(Arrays.asList(paths), editor.originalFileNames);
		assertShows(editor, 1);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.btnPhoto3).getVisibility());
		app.getSharedPreferences("originalfilepath", Context.MODE_PRIVATE).edit().clear().commit();
		assertNull(editor.getOriginalFilePathes());
	}

	@Test
	public void aContentUriIsResolvedThroughTheMediaStoreDataColumn() throws IOException {
		mediaPaths = photos(2);
		Robolectric.buildContentProvider(MediaProvider.class).create("media");
		Parcelable[] uris = { Uri.parse("content://media/external/images/media/0"), Uri.parse("content://media/external/images/media/1") };
		BackgroundManualEraserActivity editor = open(new Intent(app, BackgroundManualEraserActivity.class)
				.putExtra(BackgroundManualEraserActivity.INTENT_PARAM_URIS, uris));
		// The editor keeps the file paths taken from the provider's column, not the content URIs.
		assertEquals(Arrays.asList(mediaPaths), editor.originalFileNames);
		assertShows(editor, 1);
	}

	@Test
	public void thumbnailsSwitchThePhotoAndTheHintAndPhotoOneIgnoresTouches() throws IOException {
		BackgroundManualEraserActivity editor = open(intent(photos(4)));
		tap(editor, R.id.btnPhoto1);
		assertShows(editor, 0);
		// Photo 1 is the base, so an outline drawn on it leaves slot 0's path empty, and the hint
		// says the photo cannot be edited.
		drawOutline(editor, 10, 30);
		assertTrue(((ImageSelectView) editor.findViewById(R.id.eraser_image)).isPathEmpty(0));
		assertEquals(editor.getString(R.string.hint_image_is_not_editable), hint(editor));
		// Photo 4 has no outline yet, so the drawing hint shows again.
		tap(editor, R.id.btnPhoto4);
		assertShows(editor, 3);
		assertEquals(editor.getString(R.string.hint_start_drawing_to_select_object), hint(editor));
	}

	@Test
	public void anOutlineDrawnOnAPhotoShowsInRedAndHidesTheHint() throws IOException {
		BackgroundManualEraserActivity editor = open(intent(photos(3)));
		ImageSelectView view = editor.findViewById(R.id.eraser_image);
		drawOutline(editor, 10, 30);
		assertFalse(view.isPathEmpty(1));
		assertNull(hint(editor));
		// (20, 10) is the middle of the top edge of the 10..30 square in photo pixels; mapped to
		// the view, it lies on the drawn outline, which must be red.
		float[] onOutline = { 20, 10 };
		view.calcMatrix().mapPoints(onOutline);
		Bitmap screen = ImageSelectViewTest.screen(view);
		assertEquals(Color.RED, screen.getPixel((int) onOutline[0], (int) onOutline[1]));
		// The hint follows the active photo: shown for photo 3, which has no outline, and hidden
		// again on photo 2, which has one.
		tap(editor, R.id.btnPhoto3);
		assertEquals(editor.getString(R.string.hint_start_drawing_to_select_object), hint(editor));
		tap(editor, R.id.btnPhoto2);
		assertNull(hint(editor));
	}

	@Test
	public void saveWritesTheMasksAndPastesEachOutlineOverPhotoOneThenOpensTheResult() throws IOException {
		// AsyncTask work runs inline on the calling thread, while its completion step waits for
		// the main looper; so the lock screen is still visible before idle and invisible after it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		BackgroundManualEraserActivity editor = open(intent(photos(4)));
		// 4..18 on photo 2 and 22..36 on photo 3 do not overlap: (11, 11) must be green, (29, 29)
		// yellow, and the corners (3, 36) and (36, 3), outside both, stay blue.
		drawOutline(editor, 4, 18);
		tap(editor, R.id.btnPhoto3);
		drawOutline(editor, 22, 36);
		editor.findViewById(R.id.imgSaveHdr).performClick();
		assertEquals(View.VISIBLE, editor.findViewById(R.id.imgLockScreen).getVisibility());
		idle();

		String folder = Utils.getFolderPath(editor, editor.getString(R.string.photoFolder));
		// Each slot after photo 1 gets a mask file, including photo 4, which had no outline.
		for (String mask : new String[] { ".mask2.png", ".mask3.png", ".mask4.png" }) {
			assertTrue(mask, new File(folder, mask).exists());
		}
		Bitmap result = BitmapFactory.decodeFile(folder + "/result.jpg");
		assertNear(COLORS[1], result.getPixel(11, 11));
		assertNear(COLORS[2], result.getPixel(29, 29));
		assertNear(COLORS[0], result.getPixel(3, 36));
		assertNear(COLORS[0], result.getPixel(36, 3));

		// The result opens in ChooseProcessingActivity as a URI parsed from the plain path and
		// flagged start_from_camera, and the editor finishes.
		Intent next = shadowOf(editor).getNextStartedActivity();
		assertEquals(ChooseProcessingActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Uri.parse(folder + "/result.jpg"), next.getParcelableArrayExtra(BackgroundManualEraserActivity.INTENT_PARAM_URIS)[0]);
		assertTrue(next.getBooleanExtra("start_from_camera", false));
		assertTrue(editor.isFinishing());
		assertEquals(View.INVISIBLE, editor.findViewById(R.id.imgLockScreen).getVisibility());
	}

	@Test
	public void aLargePhotoIsDecodedNearTheDisplaysSizeAndSavedAtItsOwn() throws IOException {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// 1200-pixel photos are decoded smaller for display, while result.jpg keeps 1200, so
		// outlines drawn in decoded pixels must be scaled up for the saved masks.
		BackgroundManualEraserActivity editor = open(intent(photos(2, 1200)));
		int decoded = ((ImageSelectView) editor.findViewById(R.id.eraser_image)).getImageBitmap().getWidth();
		assertTrue(String.valueOf(decoded), decoded < 1200);
		// In full-size pixels this square runs from about 120 to 600 (decoded/10 and decoded/2,
		// times 1200/decoded): (360, 360) falls inside and must be green, (900, 900) outside stays
		// blue.
		drawOutline(editor, decoded / 10, decoded / 2);
		tap(editor, R.id.imgSaveHdr);
		Bitmap result = BitmapFactory.decodeFile(Utils.getFolderPath(editor, editor.getString(R.string.photoFolder)) + "/result.jpg");
		assertEquals(1200, result.getWidth());
		assertNear(COLORS[1], result.getPixel(360, 360));
		assertNear(COLORS[0], result.getPixel(900, 900));
	}

	@Test
	public void aPhotoThatFailsToLoadLeavesTheScreenAsItWasAndSaveCountsOnlyLoadedSlotsInOrder() throws IOException {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		String[] paths = photos(4);
		// Photo 3 holds bytes that do not decode as an image.
		try (FileOutputStream out = new FileOutputStream(paths[2])) {
			out.write("not a photo".getBytes());
		}
		BackgroundManualEraserActivity editor = open(intent(paths));
		drawOutline(editor, 4, 18);
		tap(editor, R.id.btnPhoto3);
		// Tapping the broken photo's thumbnail keeps photo 2 shown and highlighted.
		assertShows(editor, 1);
		tap(editor, R.id.imgSaveHdr);
		String folder = Utils.getFolderPath(editor, editor.getString(R.string.photoFolder));
		// Only photo 2 gets a mask: none is written for the broken photo 3 or for photo 4 after
		// it, and photo 2's outline still reaches the result.
		assertTrue(new File(folder, ".mask2.png").exists());
		assertFalse(new File(folder, ".mask3.png").exists());
		assertFalse(new File(folder, ".mask4.png").exists());
		assertNear(COLORS[1], BitmapFactory.decodeFile(folder + "/result.jpg").getPixel(11, 11));
	}

	@Test
	public void backOpensTheCameraWhenStartedFromItElseTheHomeScreenAndFinishes() throws IOException {
		String[] paths = photos(2);
		BackgroundManualEraserActivity editor = open(intent(paths).putExtra("start_from_camera", true));
		tap(editor, R.id.btnBack);
		// With start_from_camera, the back button opens the camera; without it, the back key
		// (down, then up) opens SplashActivity's home screen class. Both paths finish the editor.
		assertEquals(CameraPreviewActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
		assertTrue(editor.isFinishing());

		editor = open(intent(paths));
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(SplashActivity.getHomeScreenClass(app).getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
		assertTrue(editor.isFinishing());
	}

	@Test
	public void unityAdsShowTheVideoOnOpeningAndFirstStartAndSetEachPlacementFlag() throws IOException {
		open(intent(photos(2)));
		// Opening logs "shown video" twice under the UnityAds tag, and sets the back, save and
		// share flags in the default preferences.
		long shown = ShadowLog.getLogsForTag("UnityAds").stream().filter(log -> log.msg.equals("shown video")).count();
		assertEquals(2, shown);
		for (String placement : new String[] { "back", "save", "share" }) {
			assertTrue(placement, defaults.getBoolean(placement, false));
		}
	}

	@Test
	public void adsAreHiddenByAPurchaseTrialPromoAppOrProductIdAndShownWithoutOne() throws IOException {
		BackgroundManualEraserActivity editor = open(intent(photos(2)));
		assertFalse(editor.IsAdsHidden());
		SharedPreferences purchases = app.getSharedPreferences("purchases", Context.MODE_PRIVATE);
		// stores[i] is the preferences file that states[i] writes, so clearing it undoes that one
		// state; purchases is listed twice, once for each purchase id.
		SharedPreferences[] stores = { purchases, purchases, defaults, app.getSharedPreferences("promo_app", Context.MODE_PRIVATE),
				app.getSharedPreferences("productIds", Context.MODE_PRIVATE) };
		SharedPreferences.Editor[] states = { purchases.edit().putBoolean("full_version", true),
				purchases.edit().putBoolean(BackgroundManualEraserActivity.REMOVE_ADS_PUCHASE_ID, true),
				defaults.edit().putLong("trial_end", System.currentTimeMillis() + 86400000),
				stores[3].edit().putBoolean("promo_app_installed", true),
				stores[4].edit().putInt("ProductIdsCount", 1).putString("productId0", "pack_all") };
		for (int i = 0; i < states.length; i++) {
			// Each state alone hides ads, and clearing its file shows them again, so no state
			// carries over to the next one.
			states[i].commit();
			assertTrue("state " + i, editor.IsAdsHidden());
			stores[i].edit().clear().commit();
			assertFalse("state " + i, editor.IsAdsHidden());
		}
		// With full_version bought, a fresh editor logs nothing starting with "shown".
		purchases.edit().putBoolean("full_version", true).commit();
		ShadowLog.clear();
		open(intent(photos(2)));
		assertTrue(ShadowLog.getLogsForTag("UnityAds").stream().noneMatch(log -> log.msg.startsWith("shown")));
	}

	@Test
	public void theTenthStartOpensTheRateDialogLeadingToTheStorePage() throws IOException {
		// 8 recorded starts: the start in setup makes 9 with no dialog, and the restart after stop
		// makes the tenth, which shows the rate dialog.
		defaults.edit().putInt("rate_starts", 8).commit();
		ActivityController<BackgroundManualEraserActivity> controller = Robolectric.buildActivity(BackgroundManualEraserActivity.class, intent(photos(2))).setup();
		assertNull(ShadowDialog.getLatestDialog());
		controller.pause().stop().start();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.rateTitle), shadowOf(dialog).getTitle().toString());
		// Yes starts ACTION_VIEW on the store details URI built from the package name.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent store = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), store.getData());
	}

	@Test
	public void aPromoCountReachingTwoIsLoweredToOneAndOtherCountsAreKept() throws IOException {
		String[] paths = photos(2);
		// The expected values fit one display added per open: 1 + 1 = 2 is lowered to 1, while 2 +
		// 1 = 3 is kept.
		defaults.edit().putInt("promo_displays", 1).commit();
		open(intent(paths));
		assertEquals(1, MarketingHelper.getPromoDisplaysNumber(app, false));
		defaults.edit().putInt("promo_displays", 2).commit();
		open(intent(paths));
		assertEquals(3, MarketingHelper.getPromoDisplaysNumber(app, false));
	}

	@Test
	public void theBuyDialogOpensTheBuyScreenWithTheProductIdsKeptInOrder() throws IOException {
		BackgroundManualEraserActivity editor = open(intent(photos(2)));
		editor.setProductIds(Arrays.asList("a", "b"));
		editor.addProductId("a");
		// addProductId appends even a duplicate and keeps the order: [a, b] plus a gives [a, b,
		// a].
		assertEquals(Arrays.asList("a", "b", "a"), editor.getProductIds());
		// The buy screen starts for a result with BUY_DIALOG_CODE and receives the ids as the
		// productIds string list, in the same order.
		editor.showBuyDialog(new ArrayList<>(editor.getProductIds()));
		ShadowActivity.IntentForResult buy = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(FacebookActivity.class.getName(), buy.intent.getComponent().getClassName());
		assertEquals(BackgroundManualEraserActivity.BUY_DIALOG_CODE, buy.requestCode);
		assertEquals(editor.getProductIds(), buy.intent.getStringArrayListExtra("productIds"));
	}

	@Test
	public void isNotTheSamsungStoreVersionWithoutThatResource() throws IOException {
		// The test resources have no resource that marks the other store's build, so the check
		// answers false.
		assertFalse(open(intent(photos(2))).isSamsungStoreVersion());
	}
}
