/*
 * Sets the playback details layout as the screen's content; initView has no body.
 */
package com.solromex.tjnm;

import android.os.Bundle;

public class ProgramPlayActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_dianbo_details_play);
        initView();
    }

    private void initView(){

    }
}
