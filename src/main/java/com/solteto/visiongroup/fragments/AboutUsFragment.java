/*
 * Shows the app name from resources and the versionName the package manager reports for this
 * install, read each time the view is built. The context comes through newInstance into a static
 * field. So newInstance must have run in the current process before onCreateView reads it.
 */
package com.solteto.visiongroup.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solteto.visiongroup.R;

/**
 * About screen: the app's name and its installed version.
 */
public class AboutUsFragment extends Fragment {

    static Context context;

    public static AboutUsFragment newInstance(Context appContext) {
        context = appContext;
        return new AboutUsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about_us, container, false);
        ((TextView) rootView.findViewById(R.id.textViewAppName)).setText(R.string.app_name);
        try {
            // Flags 0 asks only for basic package info. If the lookup throws
            // NameNotFoundException, the version line keeps whatever text the layout gave it.
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            ((TextView) rootView.findViewById(R.id.textViewVersion)).setText("Version " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return rootView;
    }
}
