package com.telnonor.carmaintenance;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonor.navigation.GenFragment;

/**
 * Feedback section: opens the rating prompt, whose answers are kept as the prompt at start keeps them.
 */
public class FeedbackFragment extends GenFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTag(6);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_feedback, container, false);
        MainNewActivity.showRatingPrompt(getActivity(),
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit());
        return rootView;
    }
}
