/*
 * Shows three channel pages, ProgramChannelFragment instances created with 1, 2 and 3, in a
 * ViewPager under three tab buttons. A button tap goes through onClick and a swipe goes through
 * onPageSelected, and both call setSelected, which marks one button and moves the pager.
 * channelIds, the fragment list and the onClick cases share one order, so indices 0 to 2 refer to
 * the same channel group in all three.
 */
package com.solromex.tjnm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**节目 频道
 */
public class ProgramPreviewFragment extends Fragment implements View.OnClickListener{


    /**
     * The order here is the page order and must match the fragment list built in findView.
     */
    private int[] channelIds = {R.id.program_allchannel,
                               R.id.program_hdchannel,
                               R.id.program_sdchannel};
    private View mView;
    private ViewPager mViewPager;
    public ProgramPreviewFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View programLayout = inflater.inflate(R.layout.program_layout_preview, container, false);
        // Stored before findView because setSelected, called at the end of findView, looks up the
        // buttons through mView.
        mView = programLayout;
        findView(programLayout);
        return programLayout;
    }
    private void findView(View view){
        view.findViewById(R.id.program_allchannel).setOnClickListener(this);
        view.findViewById(R.id.program_hdchannel).setOnClickListener(this);
        view.findViewById(R.id.program_sdchannel).setOnClickListener(this);

        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(ProgramChannelFragment.newInstance(1));
        fragments.add(ProgramChannelFragment.newInstance(2));
        fragments.add(ProgramChannelFragment.newInstance(3));

        mViewPager = (ViewPager) view.findViewById(R.id.program_content);
        // Uses the child fragment manager, so the channel pages belong to this fragment rather
        // than to the activity.
        FragmentAdapter adapter = new FragmentAdapter(getChildFragmentManager(), fragments);
        mViewPager.setAdapter(adapter);
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
        // A limit of 3 with three pages keeps every page alive once it has been created.
        mViewPager.setOffscreenPageLimit(3);

        setSelected(0);
    }
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
        @Override
        public void onPageSelected(int position) {
            setSelected(position);
        }
        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Ids other than the three buttons fall through with no effect.
        switch (id){
            case R.id.program_allchannel:
                setSelected(0);
                break;
            case R.id.program_hdchannel:
                setSelected(1);
                break;
            case R.id.program_sdchannel:
                setSelected(2);
                break;
        }
    }
    /**
     * For index 1, button 1 is selected, buttons 0 and 2 are cleared, and the pager shows page 1.
     */
    private void setSelected(int index){
        for(int i=0; i<channelIds.length; i++){
            if(index == i){
                mView.findViewById(channelIds[i]).setSelected(true);
            }else{
                mView.findViewById(channelIds[i]).setSelected(false);
            }
        }
        mViewPager.setCurrentItem(index);
    }
    private class FragmentAdapter extends FragmentPagerAdapter {
        /**
         * Pages in display order; they are returned as given, not recreated.
         */
        private List<Fragment> fragments;
        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }
        public FragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
