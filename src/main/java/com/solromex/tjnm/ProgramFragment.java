/*
 * Hosts two pages in a ViewPager, ProgramDianboFragment at index 0 and ProgramPreviewFragment at
 * index 1, with two action bar buttons acting as tabs. Tapping a button and swiping the pager both
 * end in setSelected, which marks the matching button, moves the pager and shows the search
 * checkbox only on page 1. The search checkbox swaps the navigation buttons for a search field and
 * back, and handles focus and the soft keyboard. onCreateView must store the root in mView before
 * findView runs, because findView calls setSelected, which looks up views through mView.
 */
package com.solromex.tjnm;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.solromex.tjnm.util.UIUtil;
import com.solromex.tjnm.widgets.AutoClearEditText;

import java.util.ArrayList;
import java.util.List;

/**节目
 */
public class ProgramFragment extends Fragment {

    /**
     * The index in this array is the page index: button 0 selects the first page and button 1 the
     * second.
     */
    private int[] actionbarNavigationIds = {R.id.actionbar_center_navigation_0,
                               R.id.actionbar_center_navigation_1
    };
    private View mView;
    private ViewPager mViewPager;
    public ProgramFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View programLayout = inflater.inflate(R.layout.program_layout, container, false);
        initActionBar(programLayout);
        mView = programLayout;
        findView(programLayout);
        return programLayout;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Finds which button was tapped by comparing its id with each entry, and the matching
            // index is the page to show.
            for(int i=0; i<actionbarNavigationIds.length; i++){
                if(id == actionbarNavigationIds[i]){
                    setSelected(i);
                    break;
                }
            }
        }
    };
    private void initActionBar(View view){
        for(int i=0; i<actionbarNavigationIds.length; i++){
            view.findViewById(actionbarNavigationIds[i]).setOnClickListener(mOnClickListener);
        }

        final CheckBox actionbar_search = (CheckBox) view.findViewById(R.id.actionbar_search);
        actionbar_search.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When checked, the search field replaces the navigation buttons, the box becomes
                // a cancel button without its icon, and the field takes focus with the keyboard
                // open.
                if(isChecked){
                    view.findViewById(R.id.actionbar_center_navigation).setVisibility(View.GONE);
                    view.findViewById(R.id.actionbar_center_search).setVisibility(View.VISIBLE);
                    buttonView.setText("取消");
                    buttonView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                    // The search field is looked up through the activity, not through this
                    // fragment's inflated view.
                    AutoClearEditText actionbar_center_search_content = (AutoClearEditText) getActivity().findViewById(R.id.actionbar_center_search_content);
                    actionbar_center_search_content.setFocusable(true);
                    actionbar_center_search_content.setFocusableInTouchMode(true);
                    actionbar_center_search_content.requestFocus();
                    UIUtil.showSoftInput(getActivity(), true);
                }else{
                    view.findViewById(R.id.actionbar_center_navigation).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.actionbar_center_search).setVisibility(View.GONE);
                    buttonView.setText("");

                    AutoClearEditText actionbar_center_search_content = (AutoClearEditText) getActivity().findViewById(R.id.actionbar_center_search_content);
                    actionbar_center_search_content.setText("");
                    buttonView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_search_big, 0, 0, 0);

                    //隐藏输入法
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(imm!=null)
                        imm.hideSoftInputFromWindow(actionbar_center_search_content.getWindowToken(), 0);
                }
            }
        });
    }
    private void findView(View view){
        List<Fragment> fragments = new ArrayList<Fragment>();
        // The order of these pages sets their indices, which must match actionbarNavigationIds.
        fragments.add(new ProgramDianboFragment());
        fragments.add(new ProgramPreviewFragment());

        mViewPager = (ViewPager) view.findViewById(R.id.program_content);
        // Child fragment manager, as in ProgramPreviewFragment, so the pages are rebuilt with this
        // fragment's view.
        FragmentAdapter adapter = new FragmentAdapter(getChildFragmentManager(), fragments);
        mViewPager.setAdapter(adapter);
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
        // A limit of 2 with only two pages keeps both fragments alive while the user swipes.
        mViewPager.setOffscreenPageLimit(2);

        // Starts on the first page, which also hides the search checkbox.
        setSelected(0);
    }
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
        @Override
        public void onPageSelected(int position) {
            // Keeps the action bar buttons in step when the user swipes instead of tapping.
            setSelected(position);
        }
        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    /**
     * Marks only the button at index as selected, clears the others, and then moves the pager, so
     * for index 1 button 0 is cleared and page 1 is shown.
     */
    private void setSelected(int index){
        for(int i=0; i<actionbarNavigationIds.length; i++){
            if(index == i){
                mView.findViewById(actionbarNavigationIds[i]).setSelected(true);
            }else{
                mView.findViewById(actionbarNavigationIds[i]).setSelected(false);
            }
        }
        mViewPager.setCurrentItem(index);

        if(index == 0){
            //点播隐藏搜索框
            mView.findViewById(R.id.actionbar_search).setVisibility(View.GONE);
        }else if(index == 1){
            //直播显示搜索框
            mView.findViewById(R.id.actionbar_search).setVisibility(View.VISIBLE);
        }
    }
    private class FragmentAdapter extends FragmentPagerAdapter {
        /**
         * Pages in display order; getItem returns these same instances rather than creating new
         * ones.
         */
        private List<Fragment> fragments;
        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }
        /**
         * The constructor used here, whose list supplies both getItem and getCount.
         */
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
