package com.renvevel.aiproforremote.appinterface;

import androidx.fragment.app.FragmentActivity;

/* Owner of a MainFragmentManager: gives the activity whose page container it fills. */
public interface MainFragmentManagerInterface {
    FragmentActivity getActivity();
}
