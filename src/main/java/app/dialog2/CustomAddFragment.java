/*
 * Shows one promotional image from a CustomAddModel passed in the arguments, and opens a related
 * link when the image is tapped. onCreateView reads the model from the "DATA" argument and loads
 * its image URL into a NetworkImageView through the shared image loader. It also sets a click
 * listener on the whole root view. On a tap, the thumbnail URL gets a partner query parameter
 * appended and is handed to whichever app handles ACTION_VIEW for it. The model must be set before
 * the view is built, because both the image and the click handler read it.
 */
package app.dialog2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.NetworkImageView;
import com.zalratec.astrologer.R;
import com.zalratec.astrologer.application.VartaAstrologerApplication;
import com.zalratec.astrologer.model.CustomAddModel;

import app.listeners.BaseActivity;
import app.network.ImageLoaderManager;
import app.textutil.StringHelper;

public class CustomAddFragment extends Fragment {

    public View rootView;
    public String imageUrl;
    public NetworkImageView slideImage;
    public CustomAddModel customAddModel;
    public Bundle args;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VartaAstrologerApplication vartaApplication = (VartaAstrologerApplication) getActivity().getApplicationContext();
        int languageCode = vartaApplication.languageIndex;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.custom_add_layout, container, false);
        args = getArguments();
        String screen = "";
        if (args != null) {
            // Bundle.get returns Object, so the extra under "DATA" is cast here. It must hold a
            // CustomAddModel, or the cast throws ClassCastException.
            customAddModel = (CustomAddModel) args.get("DATA");
            screen = (String) args.get("SCREEN_NAME");
        }

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String appendPartnerId = "";
                String imgUrl = customAddModel.getImgthumbnailurl();
                if (imgUrl == null)
                    appendPartnerId = "";
                else {
                    // The separator depends on whether the URL already has a query part: "a/b?x=1"
                    // gets "&" and "a/b" gets "?", and the partner parameter follows. A null
                    // thumbnail leaves the string empty, and that empty URI is still launched.
                    if (imgUrl.contains("?") || imgUrl.contains("&"))
                        appendPartnerId = StringHelper.concatTwo(imgUrl, "&");
                    else
                        appendPartnerId = StringHelper.concatTwo(imgUrl, "?");
                    appendPartnerId = StringHelper.concatTwo(appendPartnerId, "prtnr_id=S0IND");
                }
                Log.e("appendPartnerId", appendPartnerId);
                Activity activity = (BaseActivity) getActivity();
                // If no app can view the URI, ActivityNotFoundException is caught and only
                // printed, so the tap has no visible effect.
                try {
                    Uri uri = Uri.parse(appendPartnerId);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setData(uri);
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        slideImage = (NetworkImageView) rootView.findViewById(R.id.imgSlides);
        ProgressBar pBar = (ProgressBar) rootView.findViewById(R.id.pBar);
        // imageUrl is replaced only when the model's image URL is non-null and non-empty.
        // Otherwise the field keeps its previous value, which is null on a freshly created
        // fragment.
        if (customAddModel.getImgurl() != null && !customAddModel.getImgurl().isEmpty())
            imageUrl = customAddModel.getImgurl();
        slideImage.setImageUrl(imageUrl, ImageLoaderManager.getInstance(getActivity()).imageLoader);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
