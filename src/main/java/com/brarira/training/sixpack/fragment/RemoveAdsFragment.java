/*
 * Shows the remove-ads screen: onCreate inflates the layout once and wires the button, whose click
 * handler only plays the click sound when a SoundManager instance exists. onCreateView returns
 * that same view, and onResume passes the class name to MainActivity.updateActionBar.
 */
package com.brarira.training.sixpack.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brarira.training.sixpack.R;
import com.brarira.training.sixpack.mainscreen.MainActivity;
import com.brarira.training.sixpack.util.SoundManager;
import com.rey.material.widget.Button;

public class RemoveAdsFragment extends Fragment {

    private Button removeAdsButton;
    private View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(rootView == null) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            rootView = inflater.inflate(R.layout.fragment_remove_ads, null, false);
            // Inflating with a null parent drops the root's layout_ attributes, so full-size
            // params are set by hand.
            rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            removeAdsButton = (Button) rootView.findViewById(R.id.btRemoveAds);
            removeAdsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(SoundManager.getInstance() != null)
                        SoundManager.getInstance().playSound(R.raw.audioclick);
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns the view made in onCreate, so onCreate must have run first.
        return rootView;
    }

    /**
     * The class name string lets MainActivity set the action bar for this screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).updateActionBar(RemoveAdsFragment.class.toString());
    }
}
