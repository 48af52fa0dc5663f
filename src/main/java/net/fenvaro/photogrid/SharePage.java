/*
 * Shows the finished image in a zoomable, rotatable view with a share button, reusing one static
 * instance. getInstance stores the image URI in the arguments, onCreate reads it, and onCreateView
 * builds the page through initView. Pressing share opens a chooser and sets a flag; the next
 * onResume clears it and tells the host activity, which must implement OnSharePageGoHomeListener,
 * that a share happened.
 */
package net.fenvaro.photogrid;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alexvasilkov.gestures.views.GestureImageView;
import com.bumptech.glide.Glide;

import java.lang.reflect.Field;

public class SharePage extends Fragment implements View.OnClickListener {
    private static final String IMAGE_DATA_EXTRA = "extra_image_data";

    /**
     * One instance is reused across calls until it is destroyed. getInstance replaces its
     * arguments each time, so the latest URI is the one onCreate reads.
     */
    private static SharePage sharePageInstance;

    private static final String TAG = "SharePage";

    private Button mShareBtn;
    private ImageView mEditResult;
    private View mContainer;

	private String mImageUri;
	/**
	 * Set right after the share chooser is launched and consumed by the next onResume.
	 */
	private boolean mIsShared = false;
	private OnSharePageGoHomeListener mListener;
	private TextView shareTitleTv;
	private ImageView shareBackBtn;
    private LinearLayout shareTitleBar;
    private View marginView;

    /**
     * The only call in this class passes true, made on the first resume after a share.
     */
    public interface OnSharePageGoHomeListener {
        void onSharePageReturn(boolean isShared);
    }

    public static SharePage getInstance(String imageUri) {
		if (sharePageInstance == null) {
			sharePageInstance = new SharePage();
		}

		// A new bundle each call replaces the previous one, so only the latest URI is kept.
		Bundle b = new Bundle();
		b.putString(IMAGE_DATA_EXTRA, imageUri);
		sharePageInstance.setArguments(b);
		return sharePageInstance;
	}

    @Override
    public void onDetach() {
        super.onDetach();

        // After detaching, the platform Fragment's private mChildFragmentManager field is set to
        // null through reflection; if the field is missing or cannot be written, the error is
        // rethrown unchecked and detaching fails.
        try {
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the URI stays null, and initView then skips loading the image.
		mImageUri = getArguments() != null ? getArguments().getString(
				IMAGE_DATA_EXTRA) : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContainer = inflater.inflate(R.layout.share_page, null);
        initView();
		return mContainer;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must implement the listener; any other activity fails here with a
			// ClassCastException carrying this message.
			mListener = (OnSharePageGoHomeListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					"Attach activity must implements OnSharePageGoHomeListener");
		}
	}

    @Override
    public void onResume() {
        super.onResume();
        // Reports the return from sharing once per share. The flag is cleared here, so later
        // resumes report nothing.
        if (mIsShared) {
            mIsShared = false;
            if (mListener != null) {
                mListener.onSharePageReturn(true);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The destroyed page holds its host and views; the next getInstance makes a new one.
        sharePageInstance = null;
    }

    @Override
	public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share_btn: {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                Uri u = Uri.parse(mImageUri);
                intent.putExtra(Intent.EXTRA_STREAM, u);
                // The chooser title is the fragment's tag.
                startActivity(Intent.createChooser(intent, getTag()));
				// Set after the chooser starts so the resume that follows the return from sharing
				// reports it.
				mIsShared = true;
            }
                break;
		default:
			break;
		}
	}
    

    private void initView() {
        if (mContainer != null) {
            mShareBtn = (Button) mContainer.findViewById(R.id.share_btn);
            mEditResult = (ImageView) mContainer.findViewById(R.id.edit_result);
            shareTitleBar = (LinearLayout) mContainer
                    .findViewById(R.id.share_title_bar);
            shareBackBtn = (ImageView) mContainer.findViewById(R.id.share_back_btn);
            marginView = mContainer.findViewById(R.id.margin_view);

            // Below KitKat the margin view is hidden.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                marginView.setVisibility(View.GONE);
            }

            // The back button casts the host to HomeActivity, so this page only works inside that
            // activity.
            shareBackBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((HomeActivity) getActivity()).removeShare();
                }
            });

            // The result view must be a GestureImageView: zoom runs from 0.05x to 5x with pan,
            // double tap and restricted rotation enabled and the image filling the viewport.
            shareTitleTv = (TextView) mContainer.findViewById(R.id.share_title_tv);
            ((GestureImageView) mEditResult)
                    .getController()
                    .getSettings()
                    .setMinZoom(0.05f)
                    .setMaxZoom(5)
                    .enableGestures()
                    .setPanEnabled(true)
                    .setZoomEnabled(true)
                    .setDoubleTapEnabled(true)
                    .setRotationEnabled(true)
                    .setRestrictRotation(true)
                    .setFillViewport(true);

            mShareBtn.setOnClickListener(this);
            // Clicks on the image reach onClick but match no case, so they do nothing.
            mEditResult.setOnClickListener(this);

            if (mImageUri != null) {
                // If Glide throws while starting the load, the home activity is opened instead.
                try {
                    Glide.with(this).load(mImageUri).into(mEditResult);
                } catch (Exception e) {
                    startActivity(new Intent(PhotoGridApp.getContext(),
                            HomeActivity.class));
                }
            }
        }
    }
}
