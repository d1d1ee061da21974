// Stand-in for the camera screen (a device): an empty screen, opened by the editor's back.
package com.zentenia.app_photoeditor;

import android.app.Activity;

public class CameraPreviewActivity extends Activity {
}
