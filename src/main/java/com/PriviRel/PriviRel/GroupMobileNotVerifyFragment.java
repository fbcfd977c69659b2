/*
 * Shows the screen for a user without a verified mobile number. The verify button opens
 * MobileVerify, and the hide-tab icon asks HomeActivity to show or hide its tab.
 */
package com.PriviRel.PriviRel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

public class GroupMobileNotVerifyFragment extends Fragment
{
    private ImageView hidetab;
    private Button verify;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.error_no_mobile_verify_page, container, false);
        verify = (Button) view.findViewById(R.id.verify);
        hidetab = (ImageView) view.findViewById(R.id.hide_tab);
        verify.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity().getApplicationContext(), MobileVerify.class);
                // The flag goes in as the string "1", for MobileVerify to read.
                intent.putExtra("hideSkip", "1");
                getActivity().startActivity(intent);
            }
        });
        
        hidetab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A null check on the cast result means a click while the fragment is detached
                // does nothing.
                HomeActivity homeActivity = (HomeActivity) getActivity();
                if(homeActivity!=null)
                {
                    homeActivity.showHideTab();
                }
            }
        });
        
        return view;
    }


}
