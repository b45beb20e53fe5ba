/*
 * Hosts a web chat page in a WebView and connects the page's file-upload requests to Android. When
 * the page asks for a file, the WebChromeClient opens a chooser that holds a content picker plus
 * photo and/or video capture intents. Each capture intent writes into a new file in the app's
 * external pictures directory. The pending ValueCallback and the capture file URIs are kept in
 * fields so that onActivityResult can answer the page with picked URIs, a capture file or a saved
 * camera bitmap, then clear the callback. Write-storage permission is checked before each chooser;
 * without it the request is declined and the permission is asked for.
 */
package com.zalratec.astrologer.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zalratec.astrologer.R;

import app.listeners.HideViewRunnable;
import app.textutil.StringHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * JavaScript is enabled in onCreate, so the lint warning for it is silenced for the whole class.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ChatSupportActivity extends Activity {

    public WebView webView = null;
    /**
     * Callback of the upload request in progress. It is set when a chooser opens and cleared once
     * onActivityResult answers it, so the page can start another request.
     */
    public ValueCallback<Uri[]> filePathCallback;
    public final static int defaultFlag = 0;

    /**
     * "file:" plus the absolute path of the photo capture file, or of the video file when no
     * photo option is offered. It is used as the result when the camera returns no data of its own.
     */
    public String cameraFileUri = null;
    /** "file:" plus the absolute path of the video capture file of the current chooser. */
    private String videoFileUri = null;
    public ProgressBar progressBar;

    /**
     * Keeps every navigation inside this WebView and schedules a HideViewRunnable each time a page
     * finishes loading.
     */
    public class ChatWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps links inside this WebView instead of
            // passing them to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs for every finished page, redirects included, so several delayed runnables can
            // be queued.
            showPleaseWaite();
        }
    }

    private void showPleaseWaite() {
        // The Handler binds to the calling thread's looper, which is the main thread when this is
        // called from onPageFinished; the runnable runs 3000 ms later.
        new Handler().postDelayed(new HideViewRunnable(this), 3000);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public String chatUrl = "https://service.example/tawkapi.jsp?uname=username&upho=userphone";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_support);
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        // JavaScript, content URLs and DOM storage are switched on before the chat page is loaded.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setDomStorageEnabled(true);
        // The client is set before loadUrl so the first navigation already goes through it.
        webView.setWebViewClient(new ChatWebViewClient());
        webView.loadUrl(chatUrl);
        webView.requestFocus(View.FOCUS_DOWN);

        // Builds and launches a chooser for each upload request; returning true promises the
        // callback will be answered in onActivityResult.
        webView.setWebChromeClient(new WebChromeClient() {
            //For Android 5.0+
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePath, FileChooserParams fileChooserParams) {
                // When permission is missing, checkForPermission asks for it and returns false.
                // The method then returns false, so the callback is not kept and this upload
                // request ends.
                final boolean bTrue = checkForPermission(ChatSupportActivity.this);
                if (bTrue && Build.VERSION.SDK_INT >= 21) {
                    filePathCallback = filePath;
                    // Cleared so a video path from an earlier chooser cannot be picked up in
                    // onActivityResult.
                    videoFileUri = null;
                    boolean includeImg = false;
                    boolean includeVideo = false;
                    for (String acceptTypes : fileChooserParams.getAcceptTypes()) {
                        boolean isFound = true;
                        while (isFound) {
                            String[] split = acceptTypes.split(", ?+");
                            isFound = false;
                            for (String acceptType : split) {
                                switch (acceptType) {
                                    case "*/*":
                                        includeImg = true;
                                        includeVideo = true;
                                        isFound = false;
                                        break;
                                    case "file/*":
                                        break;
                                    case "image/*":
                                        includeImg = true;
                                        break;
                                    case "video/*":
                                        includeVideo = true;
                                        break;
                                }
                            }
                        }
                    }
                    if (fileChooserParams.getAcceptTypes().length == 0 || (fileChooserParams.getAcceptTypes().length == 1 && fileChooserParams.getAcceptTypes()[0].isEmpty())) {
                        // No accept types given: offer both camera options
                        includeImg = true;
                        includeVideo = true;
                    }

                    Intent takePictureIntent = null;
                    if (includeImg) {
                        // If no app can handle this intent, it stays in place without an output
                        // file.
                        takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                            // Create the File where the photo should go
                            File photoFile = null;
                            try {
                                photoFile = createImageFile(ChatSupportActivity.this);
                                takePictureIntent.putExtra("PhotoPath", cameraFileUri);
                            } catch (IOException ex) {
                                // Error occurred while creating the File
                            }
                            // Continue only if the File was successfully created
                            if (photoFile != null) {
                                // Saved after the file exists, for example "file:" followed by the
                                // absolute path of img_<stamp>_<random>.jpg.
                                cameraFileUri = StringHelper.newBuilder("file:").append(photoFile.getAbsolutePath()).toString();/*file:path*/
                                // The camera writes into photoFile, which is why onActivityResult
                                // falls back to cameraFileUri when the result carries no data.
                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                            } else {
                                // A photo intent with no output file is dropped from the chooser.
                                takePictureIntent = null;
                                cameraFileUri = null;
                            }
                        }
                    }

                    Intent takeVideoIntent = null;
                    if (includeVideo) {
                        takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
                            File videoFile = null;
                            try {
                                videoFile = createVideoFile(ChatSupportActivity.this);
                            } catch (IOException ex) {

                            }

                            if (videoFile != null) {
                                // When both image and video are allowed, the video path is kept
                                // apart, so cameraFileUri still names the photo file.
                                videoFileUri = StringHelper.newBuilder("file:").append(videoFile.getAbsolutePath()).toString();
                                if (takePictureIntent == null) {
                                    // With no photo option, the fallback in onActivityResult must
                                    // read the video file, so cameraFileUri points at it.
                                    cameraFileUri = videoFileUri;
                                }
                                takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(videoFile));
                            } else {
                                takeVideoIntent = null;
                                // The photo path stays in place when only the video file failed.
                                if (takePictureIntent == null) {
                                    cameraFileUri = null;
                                }
                            }
                        }
                    }

                    // The picker always accepts any type, whatever the page's accept types were.
                    Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    contentSelectionIntent.setType("*/*");

                    Intent[] intentArray;
                    // The capture intents that survived go into the chooser as extra options
                    // beside the picker.
                    if (takePictureIntent != null && takeVideoIntent != null) {
                        intentArray = new Intent[]{takePictureIntent, takeVideoIntent};
                    } else {
                        if (takePictureIntent != null) {
                            intentArray = new Intent[]{takePictureIntent};
                        } else if (takeVideoIntent != null) {
                            intentArray = new Intent[]{takeVideoIntent};
                        } else {
                            intentArray = new Intent[0];
                        }
                    }

                    Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                    chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                    chooserIntent.putExtra(Intent.EXTRA_TITLE, "File chooser");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                    // onActivityResult does not check this request code, so any result it receives
                    // is treated as this chooser's.
                    startActivityForResult(chooserIntent, 1);

                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Names the file from a second-precision timestamp. File.createTempFile inserts random digits
     * before ".jpg", so two calls in the same second still get distinct files. If
     * getExternalFilesDir returns null, createTempFile uses the system temp directory. IOException
     * propagates to the caller.
     */
    public static File createImageFile(ChatSupportActivity activity) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = StringHelper.concatThree("img_", timeStamp, "_");
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        return imageFile;
    }

    /**
     * Creates a ".3gp" file in the same directory as photos, with the same temp-file naming, and
     * throws IOException on failure.
     */
    public static File createVideoFile(ChatSupportActivity activity) throws IOException {
        // Create a video file name
        String timeStamp = new SimpleDateFormat("yyyy_mm_ss").format(new Date());
        String imageFileName = StringHelper.concatThree("file_", timeStamp, "_");
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File videoFile = File.createTempFile(imageFileName, ".3gp", storageDir);
        return videoFile;
    }

    /**
     * Maps the chooser's outcome to the URI array the page expects and always clears
     * filePathCallback afterwards.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (Build.VERSION.SDK_INT >= 21) {
            // A null answer ends the page's request so it can open another chooser.
            if (resultCode == Activity.RESULT_CANCELED) {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallback = null;
                return;
            }
            Uri[] results = null;
            //Check if response is positive
            if (resultCode == Activity.RESULT_OK) {
                // Without a pending request there is nothing to answer.
                if (null == filePathCallback) {
                    return;
                }
                ClipData clipData;
                String stringData;
                // The intent can be null when the camera wrote straight into the output file; the
                // catch turns that into "no data".
                try {
                    clipData = intent.getClipData();
                    stringData = intent.getDataString();
                } catch (Exception e) {
                    clipData = null;
                    stringData = null;
                }
                if ((clipData == null && stringData == null) && cameraFileUri != null) {
                    String capturedUri = cameraFileUri;
                    // When both captures were offered, an empty or missing photo file means the
                    // user recorded video. For example, a 0-byte photo file selects videoFileUri.
                    if (videoFileUri != null && new File(Uri.parse(cameraFileUri).getPath()).length() == 0) {
                        // The photo file stayed empty, so the video capture was the one used.
                        capturedUri = videoFileUri;
                    }
                    results = new Uri[]{Uri.parse(capturedUri)};
                } else {
                    // Multi-select returns a ClipData, which gives one URI per item.
                    if (clipData != null) {
                        // checking if multiple files selected or not
                        final int numSelectedFiles = clipData.getItemCount();
                        results = new Uri[numSelectedFiles];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            results[i] = clipData.getItemAt(i).getUri();
                        }
                    } else {
                        // A camera thumbnail in the "data" extra is saved to the media store, and
                        // its URI string replaces stringData. If the extras or bitmap are missing,
                        // the exception is swallowed and stringData keeps the picked URI from
                        // getDataString.
                        try {
                            Bitmap bitmap = (Bitmap) intent.getExtras().get("data");
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                            stringData = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
                        } catch (Exception e) {

                        }
                        results = new Uri[]{Uri.parse(stringData)};
                    }
                }
            }
            // results is still null for result codes other than OK and CANCELED, so the page
            // receives null then.
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        }
    }

    /**
     * Below API 23, permissions are granted at install time, so the check passes. Otherwise only
     * write storage is checked, while camera is requested together with it.
     */
    private boolean checkForPermission(Activity context) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(context,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA}, 1);
                return false;
            } else {
                return true;
            }

        } else {
            return true;
        }
    }
}
