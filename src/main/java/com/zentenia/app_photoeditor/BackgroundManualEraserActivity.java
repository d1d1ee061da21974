/*
 * An Android screen that loads two to four photos and lets the user draw on photos 2 to 4 to mark
 * objects, then merges them into one image. Paths come from the intent's URI array, or else from
 * paths persisted by an earlier run, and are shared by index between the thumbnail buttons, the
 * ImageSelectView and the merge task. photoNumber tracks which photo is being edited, and every
 * switch or touch re-decodes that photo through createAndConfigurePreview. Saving runs
 * CombinePhotosTask, which reads the masks on the UI thread, writes them as PNG files in the
 * background, calls ImageProcessing.combineClonePhotos and then opens ChooseProcessingActivity
 * with the result. Ad loading, the rate dialog and the ad-hiding checks, based on resource flags,
 * purchases and a promo app, run alongside this flow.
 */
package com.zentenia.app_photoeditor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.best.photo.app.clonecamera.R;
import com.smsbackupandroid.lib.ExceptionHandler;
import com.smsbackupandroid.lib.MarketingHelper;
import com.smsbackupandroid.lib.SettingsHelper;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;
import com.zentenia.core.ImageProcessing;
import com.zentenia.core.Utils;
import com.zentenia.ui.BaseActivity;
import com.zentenia.views.ImageSelectView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the Unity Ads initialization listener, so the UnityAds.initialize call in onCreate
 * reports back to onInitializationComplete or onInitializationFailed on this activity.
 */
public class BackgroundManualEraserActivity extends BaseActivity implements IUnityAdsInitializationListener {
	// intent param URIs of source images
	public static final String INTENT_PARAM_URIS = "uris";
	// buy dialog code
	public static final int BUY_DIALOG_CODE = 1;
	// purchase ids
	public static final String REMOVE_ADS_PUCHASE_ID = "remove_ads";
	private static final String PACK_ALL_ID = "pack_all";

	private boolean firstAdRecieved = false;
	/**
	 * True until the first onStart finishes showPromo, so the promo counter and its ad load run
	 * only once per activity instance.
	 */
	private boolean isFirstTime = true;
	/**
	 * Taken from the "start_from_camera" extra; onBackPressed uses it to choose between the camera
	 * screen and the home screen.
	 */
	private boolean returnToCameraActivity = false;
	/**
	 * Zero-based index of the photo being edited, 0 to 3, matching button btnPhoto(n+1). It starts
	 * at 1 because onCreate ends by selecting the second photo.
	 */
	private int photoNumber = 1;

    private View imgLockScreen;
    private View pbLockScreen;
    
	private ProgressDialog progressBar;
	private ImageView btnMenuSelect;
	private ImageView btnBack;
	private LinearLayout shareMenu;
	private ImageSelectView imageView;
	
	private ImageView btnPhoto1;
	private ImageView btnPhoto2;
	private ImageView btnPhoto3;
	private ImageView btnPhoto4;
	private TextView tvHelp;

	/**
	 * Holds the bitmap from the most recent createAndConfigurePreview call; each call recycles the
	 * previous one before decoding the next file.
	 */
	public Bitmap mBitmap;
	/**
	 * Source image paths in display order. Index 0 is the base photo and indexes 1 to 3 are the
	 * photos whose masks get merged.
	 */
	public List<String> originalFileNames;
	/**
	 * Parallel to originalFileNames: true when the path came straight from Uri.getPath because the
	 * media query returned no cursor, false otherwise.
	 */
	private List<Boolean> originalFileTypes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		marketingHelper = new MarketingHelper(this);
        UnityAds.initialize(this,  getString(R.string.adUnityGameId), getResources().getBoolean(R.bool.test_unity_ads), this);
		imgLockScreen = findViewById(R.id.imgLockScreen);
		pbLockScreen = findViewById(R.id.pbLockScreen);
		shareMenu = findViewById(R.id.shareMenu);
		btnMenuSelect = findViewById(R.id.btnMenuSelect);
		btnBack = findViewById(R.id.btnBack);
		btnPhoto1 = findViewById(R.id.btnPhoto1);
		btnPhoto2 = findViewById(R.id.btnPhoto2);
		btnPhoto3 = findViewById(R.id.btnPhoto3);
		btnPhoto4 = findViewById(R.id.btnPhoto4);
		tvHelp = findViewById(R.id.tvHelp);

		imageView = findViewById(R.id.eraser_image);
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// The first photo gets the "not editable" hint whatever its path state, since the merge
		// only ever reads masks 1 to 3.
		btnPhoto1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				photoNumber = 0;
				createAndConfigurePreview(photoNumber, originalFileNames.get(photoNumber), true);
				tvHelp.setText(R.string.hint_image_is_not_editable);
				tvHelp.setVisibility(View.VISIBLE);
			}
		});

		btnPhoto2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				photoNumber = 1;
				createAndConfigurePreview(photoNumber, originalFileNames.get(photoNumber), true);
				if(imageView.isPathEmpty(photoNumber)) {					
					tvHelp.setText(R.string.hint_start_drawing_to_select_object);
					tvHelp.setVisibility(View.VISIBLE);
				} else {
					tvHelp.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		btnPhoto3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				photoNumber = 2;
				createAndConfigurePreview(photoNumber, originalFileNames.get(photoNumber), true);
				if(imageView.isPathEmpty(photoNumber)) {					
					tvHelp.setText(R.string.hint_start_drawing_to_select_object);
					tvHelp.setVisibility(View.VISIBLE);
				} else {
					tvHelp.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		btnPhoto4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				photoNumber = 3;
				createAndConfigurePreview(photoNumber, originalFileNames.get(photoNumber), true);
				if(imageView.isPathEmpty(photoNumber)) {					
					tvHelp.setText(R.string.hint_start_drawing_to_select_object);
					tvHelp.setVisibility(View.VISIBLE);
				} else {
					tvHelp.setVisibility(View.INVISIBLE);
				}
			}
		});


		// Each touch on the image re-runs the preview for the current photo with selected=true,
		// then updates the hint from whether a path has been drawn for that photo.
		imageView.setOnImageTouchListener(new ImageSelectView.OnImageTouchListener() {
			@Override
			public void onImageTouch() {
				createAndConfigurePreview(photoNumber, originalFileNames.get(photoNumber), true);
				if(imageView.isPathEmpty(photoNumber)) {
					tvHelp.setText(R.string.hint_start_drawing_to_select_object);
					tvHelp.setVisibility(View.VISIBLE);
				} else {
					tvHelp.setVisibility(View.INVISIBLE);
				}
			}
		});

		// Each tap starts a new CombinePhotosTask; its onPreExecute shows the lock overlay while
		// the merge runs.
		findViewById(R.id.imgSaveHdr).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				(new CombinePhotosTask()).execute();
			}
		});

		Intent callingIntent = getIntent();
		Parcelable[] uris  = callingIntent.getParcelableArrayExtra(INTENT_PARAM_URIS);	
		returnToCameraActivity = callingIntent.getBooleanExtra("start_from_camera", false);
		originalFileNames = new ArrayList<String>();
		originalFileTypes = new ArrayList<Boolean>();
		if(uris != null){	
			String[] proj = { MediaStore.Images.Media.DATA };
			for(Parcelable item : uris){
				Uri uri = (Uri)item;
				// Queries the MediaStore DATA column for a file path. With a cursor, the first
				// row's value is used; without one, the code falls back to the URI's own path.
				Cursor cursor = managedQuery(uri, proj, null, null, null);
				if(cursor != null){
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(column_index);
					originalFileNames.add(path);
					originalFileTypes.add(false);
				} else {
					originalFileNames.add(uri.getPath());
					originalFileTypes.add(true);
				}
			}
		} else {
			// With no URI extra, the paths saved by an earlier saveOriginalFilePath call are
			// restored. A null result leaves the list empty.
			List<String> tmpPathes = getOriginalFilePathes();
			if(tmpPathes != null) {
				for(int i = 0; i < tmpPathes.size(); i++) {
					originalFileNames.add(tmpPathes.get(i));
					originalFileTypes.add(false);
				}
			}
		}
			
		// Each thumbnail button is shown only when its index exists, so with three photos
		// btnPhoto4 keeps its layout visibility.
		int lastPosition = originalFileNames.size();
		
		if(lastPosition > 0) {
			btnPhoto1.setVisibility(View.VISIBLE);
			btnPhoto1.setImageBitmap(Utils.getThumbnailFromPath(originalFileNames.get(0), 125, 125));
		}
		
		if(lastPosition > 1) {
			btnPhoto2.setVisibility(View.VISIBLE);
			btnPhoto2.setImageBitmap(Utils.getThumbnailFromPath(originalFileNames.get(1), 125, 125));
		}
		
		if(lastPosition > 2) {
			btnPhoto3.setVisibility(View.VISIBLE);
			btnPhoto3.setImageBitmap(Utils.getThumbnailFromPath(originalFileNames.get(2), 125, 125));
		}
		
		if(lastPosition > 3) {
			btnPhoto4.setVisibility(View.VISIBLE);
			btnPhoto4.setImageBitmap(Utils.getThumbnailFromPath(originalFileNames.get(3), 125, 125));
		}
		
        // From here on the code assumes at least two paths: get(0) and get(1) throw
        // IndexOutOfBoundsException when the list is shorter.
        Log.d("steps", "BackgroundManualEraserActivity show: " + originalFileNames.get(0));

        // Persisting the list here lets a later launch without the URI extra restore the same
        // photos.
        saveOriginalFilePath(originalFileNames);
        
		// Photos 0, 2 and 3 load unselected first. Photo 1 loads last with selected=true, so it
		// ends up as the active image and matches photoNumber = 1.
		createAndConfigurePreview(0, originalFileNames.get(0), false);
		
		if(originalFileNames.size() > 2) {
			createAndConfigurePreview(2, originalFileNames.get(2), false);
		}
		if(originalFileNames.size() > 3) {
			createAndConfigurePreview(3, originalFileNames.get(3), false);
		}
		createAndConfigurePreview(1, originalFileNames.get(1), true);
		btnPhoto2.setBackgroundColor(Color.rgb(0, 124, 162));
		// This loads an ad on every creation when ads are not hidden; showPromo can request
		// another on the first onStart.
		if(!IsAdsHidden()){
			displayInterstitialAd("video");				
		}
	}

	/**
	 * Only requests the ad; loadListener shows it once loaded. Any Throwable from the SDK is
	 * swallowed, so an ad failure never stops the screen.
	 */
	public void displayInterstitialAd(String interstitialPlacementId) {
		try {
			//Fullscreen Ad
			UnityAds.load(interstitialPlacementId, loadListener);
		} catch (Throwable throwable) {
		}
	}

	private IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {
		@Override
		public void onUnityAdsAdLoaded(String placementId) {
			// Shows the interstitial as soon as it has loaded, using self() because inside the
			// listener "this" is the listener, not the activity.
			UnityAds.show(self(), placementId, new UnityAdsShowOptions(), showListener);

		}

		@Override
		public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {

		}
	};

	private IUnityAdsShowListener showListener = new IUnityAdsShowListener() {
		@Override
		public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
		}

		@Override
		public void onUnityAdsShowStart(String placementId) {
		}

		@Override
		public void onUnityAdsShowClick(String placementId) {
		}

		@Override
		public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
		}
	};
	 
	/**
	 * Writes the bitmap as PNG, a lossless format, so the quality argument of 100 has no effect.
	 * Try-with-resources closes the stream; errors are only printed, so the caller goes on even if
	 * the file was not written.
	 */
	private void saveBitmap(Bitmap bitmap, String filePath) {
		try (OutputStream stream = new FileOutputStream(filePath)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			stream.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * operandNumber is the zero-based photo index, and selected decides whether the view makes it
	 * the active photo and whether the button highlights change. If decoding returns null, the
	 * view and the highlights stay as they were.
	 */
	private void createAndConfigurePreview(int operandNumber, String fileName, boolean selected) {

		try {
			// Create a preview bitmap image and redraw the view
			if(mBitmap != null && !mBitmap.isRecycled())
	        {
	            mBitmap.recycle();
	        }		    
			
		    int imageWidth = imageView.getWidth(); 
		    int imageHeight = imageView.getHeight();
		    
		    // fall back to the display size if the view isn't laid out yet
	        if(imageWidth <= 0) imageWidth = getDisplayWidth();
	        if(imageHeight <= 0) imageHeight = getDisplayHeight();
	        
	        // Decoded at the largest power-of-2 sample size that still covers the display, so a large
	        // camera photo fits in memory. The display, not the view, sets it: the view has no size
	        // yet when onCreate loads the photos, and every photo must keep one size for its outline
	        // and masks to match photo 1.
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        // The first pass reads only the dimensions into options.outWidth and outHeight without
	        // allocating pixels.
	        options.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(fileName, options);
	        // Example: a 4000x3000 photo on a 1080x1920 display gives max(4000/1080, 3000/1920) =
	        // max(3, 1) = 3. BitmapFactory rounds this down to 2, so the bitmap decodes at
	        // 2000x1500. Images smaller than the display give a ratio of 0, which max(1, ...)
	        // turns into full size.
	        options.inSampleSize = Math.max(1, Math.max(options.outWidth / getDisplayWidth(), options.outHeight / getDisplayHeight()));
	        options.inJustDecodeBounds = false;
	        mBitmap = BitmapFactory.decodeFile(fileName, options);
	        if(mBitmap != null) {

	            if(selected == true)
	            {
	            	// Only one button keeps the highlight colour; the other three are cleared to
	            	// colour 0, which is fully transparent.
	            	if(operandNumber == 0) {
						btnPhoto1.setBackgroundColor(Color.rgb(0, 124, 162));
						btnPhoto2.setBackgroundColor(0);
						btnPhoto3.setBackgroundColor(0);
						btnPhoto4.setBackgroundColor(0);
	            	}
	            	
	            	if(operandNumber == 1) {
						btnPhoto2.setBackgroundColor(Color.rgb(0, 124, 162));
						btnPhoto1.setBackgroundColor(0);
						btnPhoto3.setBackgroundColor(0);
						btnPhoto4.setBackgroundColor(0);
	            	}

	            	if(operandNumber == 2) {
						btnPhoto3.setBackgroundColor(Color.rgb(0, 124, 162));
						btnPhoto1.setBackgroundColor(0);
						btnPhoto2.setBackgroundColor(0);
						btnPhoto4.setBackgroundColor(0);
	            	}

	            	if(operandNumber == 3) { 
						btnPhoto4.setBackgroundColor(Color.rgb(0, 124, 162));
						btnPhoto1.setBackgroundColor(0);
						btnPhoto2.setBackgroundColor(0);
						btnPhoto3.setBackgroundColor(0);
	            	}
	            }
		        imageView.setImageBitmap(operandNumber, mBitmap, selected);
		        imageView.invalidate();
	        }
			
		} catch (Exception e) {
			e.printStackTrace();
			// Besides printing the stack trace, the exception is passed to the library's
			// ExceptionHandler under a fixed tag.
			new ExceptionHandler(e, "CreateAndConfigurePreviewError");
		}
	}

	// display height
	public int getDisplayHeight()
	{
	    return getWindowManager().getDefaultDisplay().getHeight();
	}
	
	// display width
	public int getDisplayWidth()
	{
	    return getWindowManager().getDefaultDisplay().getWidth();
	}	
	
	@Override
	protected int getPortraitLayout() {
		return R.layout.activity_background_manual_eraser;
	}

	@Override
	protected int getLandscapeLayout() {
		return R.layout.activity_background_manual_eraser;
	}

	@Override
	protected int getRootLayout() {
		return R.layout.activity_background_manual_eraser;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		if(IsAdsHidden()){
			hideAds();
		}

		rate();
		showPromo();
	}

	/**
	 * When the stored promo counter equals 2 on the first start, it is decremented to 1 and saved.
	 * In both branches the interstitial load depends on the same first-start, banner-flag and
	 * ads-not-hidden conditions.
	 */
	private void showPromo() {		
        int displaysNumber = MarketingHelper.getPromoDisplaysNumber(this, isFirstTime);
        
		if(isFirstTime && displaysNumber == 2){
			Log.d("test", "show promo");
			displaysNumber--;
			MarketingHelper.setPromoDisplaysNumber(getApplicationContext(), displaysNumber);
			if(isFirstTime && getResources().getBoolean(R.bool.use_admob_banner) && IsAdsHidden() == false){
				displayInterstitialAd("video");
			}
		} else {
			if(isFirstTime && getResources().getBoolean(R.bool.use_admob_banner) && IsAdsHidden() == false){
				displayInterstitialAd("video");
			}
		}
		isFirstTime = false;
	}
	
	/**
	 * updateRateCondition is called before showRate(10) so the helper's counters are current. A
	 * positive result goes through showDialog, which reaches onCreateDialog with Dialogs.RATE.
	 */
	private void rate(){
		try {
			if(marketingHelper != null) {
	            marketingHelper.updateRateCondition();
	            if(marketingHelper.showRate(10)) {
	            	showDialog(Dialogs.RATE);
	            }
			}
		} catch (Throwable e) {
    		e.printStackTrace();
    		new ExceptionHandler(e, "ShowRate");
    	}
	}
	
    /**
     * Static, so it is shared by every instance of this activity and replaced by each onCreate.
     */
    private static MarketingHelper marketingHelper;
    
	@Override
    protected Dialog onCreateDialog(int id) {
        // Any id other than RATE, or RATE with no helper, falls through to return null.
        switch(id) {
            case Dialogs.RATE:
                if(marketingHelper != null) {
                	return marketingHelper.createRateDialog(getString(R.string.rateTitle), getPackageName());
                }
        }
        return null;
    }
                         
    private final class Dialogs {
        private static final int RATE = 1;
    }
    
    /**
     * Gives anonymous listeners and the inner task a reference to the activity itself.
     */
    public Activity self() {
		return this;
	}

    /**
     * onPreExecute runs on the UI thread and reads the masks from the view there, before
     * doInBackground touches them. onPostExecute then leaves this screen for
     * ChooseProcessingActivity.
     */
    class CombinePhotosTask extends AsyncTask<Object, Void, Void> {
    	private String outFileName;
    	private Bitmap bitmapMask1;
    	private Bitmap bitmapMask2;
    	private Bitmap bitmapMask3;
    	private int filesCount;
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		
    		// Lock Screen
    		lockScreen();
    		
    		Log.d("CombinePhotos", "1");		
    		// get an out file name
    		outFileName = getProcessedFileName();
    		
    		Log.d("CombinePhotos", "2");
    		bitmapMask1 = imageView.getBitmapMask(1);
    		
    		Log.d("CombinePhotos", "3");
    		
    		// The photo count starts at 2. It rises to 3 when a third photo is loaded, and to 4
    		// only if it is already 3 and a fourth photo is loaded, so the masks are taken in
    		// order.
    		filesCount = 2;
    		Log.d("CombinePhotos", "4");
    		if(imageView.getOperandBitmap(2) != null) {
    			filesCount = 3;    		
        		Log.d("CombinePhotos", "5");
        		bitmapMask2 = imageView.getBitmapMask(2);
        		Log.d("CombinePhotos", "6");
    		}
    		
    		if(imageView.getOperandBitmap(3)!= null && filesCount == 3) {
    			filesCount = 4;
    			Log.d("CombinePhotos", "7");
    			bitmapMask3 = imageView.getBitmapMask(3);
        		Log.d("CombinePhotos", "8");
    		}
    		Log.d("CombinePhotos", "9");
    	}

    	@Override
    	protected Void doInBackground(Object... params) {
    		String outFolder = Utils.getFolderPath(self(), getString(R.string.photoFolder)) + "/";
    		String filePath1 = originalFileNames.get(0);
    		String filePath2 = originalFileNames.get(1);
    		String filePath3, filePath4;
    		String mask1FilePath, mask2FilePath, mask3FilePath;
    		
    		// Mask files are numbered one-based after the photo they belong to, so view mask 1
    		// (the second photo) is written to ".mask2.png". The leading dot gives them hidden
    		// names in the photo folder.
    		mask1FilePath = outFolder + ".mask2.png";
    		saveBitmap(bitmapMask1, mask1FilePath);
    		// Unused photo and mask slots are passed as empty strings, and the combine routine
    		// gets filesCount to tell how many are valid.
    		mask2FilePath = "";
    		mask3FilePath = "";
    		filePath3 = "";
    		filePath4 = "";
    		
    		if(filesCount >= 3) {
	    		filePath3 = originalFileNames.get(2);
	    		mask2FilePath = outFolder + ".mask3.png";
	    		saveBitmap(bitmapMask2, mask2FilePath);
    		}
    		
    		if(filesCount >= 4) {
	    		filePath4 = originalFileNames.get(3);
	    		mask3FilePath = outFolder + ".mask4.png";
	    		saveBitmap(bitmapMask3, mask3FilePath);
    		}    		
    		
        	ImageProcessing.combineClonePhotos(filesCount, filePath1, filePath2, filePath3, filePath4, 
        										mask1FilePath, mask2FilePath, mask3FilePath, outFileName);
    		return null;
    	}

    	@Override
    	protected void onPostExecute(Void result) {
    		super.onPostExecute(result);
    		
    		// Unlock Screen
    		unlockScreen();
    		
    		Intent startIntent = new Intent(BackgroundManualEraserActivity.this, ChooseProcessingActivity.class);
			List<Uri> urisList = new ArrayList<Uri>();
			// The output path is a plain file path parsed into a Uri. The next screen gets it
			// through the same "uris" extra this activity reads, with start_from_camera set to
			// true.
			urisList.add(Uri.parse(outFileName));
					
			startIntent.putExtra(INTENT_PARAM_URIS, 
						urisList.toArray(new Uri[urisList.size()]));
			startIntent.putExtra("start_from_camera", true);
			startActivity(startIntent);
			BackgroundManualEraserActivity.this.finish();
    	}
    }
    
	private void hideAds(){
	}

	@Override
	public void onInitializationComplete() {
		IUnityAdsLoadListener adsListener = new IUnityAdsLoadListener() {
			@Override
			public void onUnityAdsAdLoaded(String placementId) {
				SettingsHelper.setBoolean(self(), placementId, true);
			}

			@Override
			public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {

			}
		};
		SettingsHelper.setBoolean(self(), "back", false);
		SettingsHelper.setBoolean(self(), "save", false);
		SettingsHelper.setBoolean(self(), "share", false);

		UnityAds.load("back", adsListener);
		UnityAds.load("save", adsListener);
		UnityAds.load("share", adsListener);
	}

	@Override
	public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String s) {

	}

	@Override
	public void onBackPressed() {
		if(returnToCameraActivity){
			startActivity(new Intent(BackgroundManualEraserActivity.this, CameraPreviewActivity.class));
			this.finish();
		} else {
			startActivity(new Intent(BackgroundManualEraserActivity.this, SplashActivity.getHomeScreenClass(getApplicationContext())));
			this.finish();
		}
	}    

    /**
     * getIdentifier returns 0 when no bool resource named "samsung_store" exists, and then the
     * result is false.
     */
    public boolean isSamsungStoreVersion()
    {
    	int id;
    	id = getResources().getIdentifier("samsung_store", "bool", getPackageName());
    	if(id == 0)
    		return false;
    	else
    		return getResources().getBoolean(id);
    }
    
    /**
     * Stores the count under "pathCount" and each entry under "path"+index, with commit writing
     * synchronously. Entries past a smaller new count remain stored but are never read, because
     * reads stop at the count.
     */
    public void saveOriginalFilePath(List<String> fileLst) {
		SharedPreferences prefs = getSharedPreferences("originalfilepath", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("pathCount", fileLst.size());
		for (int i = 0; i < fileLst.size(); i++) {
			editor.putString("path" + i, fileLst.get(i));
		}
		editor.commit();
    }
    
    /**
     * Returns null, not an empty list, when nothing is stored; a missing entry comes back as "".
     */
    public List<String> getOriginalFilePathes() {
		SharedPreferences prefs = getSharedPreferences("originalfilepath", Context.MODE_PRIVATE);		
		int size = prefs.getInt("pathCount", 0);
		if(size == 0) return null;
		List<String> result = new ArrayList<String>();		
		for (int i = 0; i < size; i++) {
			result.add(prefs.getString("path" + i, ""));
		}
		return result;
    }
	
    /**
     * Uses the same count-plus-indexed-keys scheme as the path storage, under its own preferences
     * file.
     */
    public void setProductIds(List<String> productIds) {
		SharedPreferences prefs = getSharedPreferences("productIds", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("ProductIdsCount", productIds.size());
		for (int i = 0; i < productIds.size(); i++) {
			editor.putString("productId" + i, productIds.get(i));
		}
		editor.commit();
    }
    
    /**
     * Rewrites the whole list with the new id appended; duplicates are not filtered.
     */
    public void addProductId(String productId) {
    	List<String> list = getProductIds();
    	list.add(productId);
    	setProductIds(list);
    }
    
    public List<String> getProductIds() {
		SharedPreferences prefs = getSharedPreferences("productIds", Context.MODE_PRIVATE);		
		List<String> result = new ArrayList<String>();
		int count = prefs.getInt("ProductIdsCount", 0);
		for (int i = 0; i < count; i++) {
			result.add(prefs.getString("productId" + i, ""));
		}
		return result;    	
    }
    
    public void showBuyDialog(List<String> productIdsList) {    	
    	// The cast requires the list to be an ArrayList; any other List implementation throws
    	// ClassCastException. The result comes back to onActivityResult with BUY_DIALOG_CODE.
    	startActivityForResult(new Intent(self(), FacebookActivity.class).putStringArrayListExtra("productIds", (ArrayList<String>)productIdsList), BUY_DIALOG_CODE);
    }
    
	/**
	 * Ads are hidden when the show_ads resource is false. Otherwise they are hidden when any of
	 * the full-version, remove-ads purchase, trial or promo-app checks holds, and finally when any
	 * product id has been stored.
	 */
	public boolean IsAdsHidden() {		
		// flag on ads
		boolean isHidden = !getResources().getBoolean(R.bool.show_ads);		
		
		if(!isHidden)
		{
			// paid full version, purchase, trial or promo app
			isHidden = (isFullVersion())
					|| isItemPurchased(this, REMOVE_ADS_PUCHASE_ID)
					|| MarketingHelper.isTrialPeriod(self())
					|| isPromoAppInstalled();
			
			if(!isHidden) {
				List<String> list = getProductIds();
				isHidden = (list.size() > 0);
			}
		}
		return isHidden;
	}
	
	/**
	 * A stored true result is checked first, so once the promo app has been seen installed this
	 * keeps returning true. The package name comes from an optional string resource; a missing or
	 * empty name gives false.
	 */
	public boolean isPromoAppInstalled() {
		if(isPromoAppAlreadyChecked()) return true;
		
		int id = getResources().getIdentifier("promo_app_packagename", "string", getPackageName());
		if(id == 0)
			return false;
		else {
			String promoAppPackageName = getResources().getString(id);
			if(promoAppPackageName != null && !promoAppPackageName.equals("")) {
				PackageManager pm = getPackageManager();
			    // getLaunchIntentForPackage returns null when the package is not installed or has
			    // no launcher activity, and both cases count as not installed.
			    Intent app = pm.getLaunchIntentForPackage(promoAppPackageName);
			    boolean installed = app != null;
			    if(installed) {
			    	SharedPreferences prefs = getSharedPreferences("promo_app", Context.MODE_PRIVATE);
			    	SharedPreferences.Editor editor = prefs.edit();
			    	editor.putBoolean("promo_app_installed", true);
			    	editor.commit();			    	
			    }
			    return installed;
			} else 
				return false;
		}
	}
	
	public boolean isPromoAppAlreadyChecked() {
    	SharedPreferences prefs = getSharedPreferences("promo_app", Context.MODE_PRIVATE);
    	return prefs.getBoolean("promo_app_installed",false);
	}
    
    /**
     * Shows the overlay image and progress bar that cover the screen while the merge runs.
     */
    public void lockScreen() {
    	imgLockScreen.setVisibility(View.VISIBLE);
    	pbLockScreen.setVisibility(View.VISIBLE);
    }
    
    public void unlockScreen() {
    	imgLockScreen.setVisibility(View.INVISIBLE);
    	pbLockScreen.setVisibility(View.INVISIBLE);
    }
     
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);

    	// Only a successful result from the buy screen started by showBuyDialog triggers hideAds.
    	if(requestCode == BUY_DIALOG_CODE && resultCode == RESULT_OK) {
    		try {
    			Log.d("ads", "hideAds on ActivityResult");
    			hideAds();
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    } 
    
    public String getProcessedFileName() {
    	// Always the same result.jpg in the photo folder, so each merge overwrites the previous
    	// output.
    	return Utils.getFolderPath(BackgroundManualEraserActivity.this, getString(R.string.photoFolder)) + "/result.jpg";
    }
    
}
