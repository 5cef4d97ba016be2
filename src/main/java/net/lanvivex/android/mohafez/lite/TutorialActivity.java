/*
 * Shows a swipeable series of tutorial images, one page for each drawable name passed in the
 * DRAWABLES_NAMES_EXTRA string array. A circle indicator tracks the current page.
 * TutorialPagerAdapter builds a TutorialPageFragment for each page and hands it the name. The
 * tablet string resource decides between a fixed-size landscape window and portrait.
 * Helper.isNotArabic decides whether the indicator starts on the first or the last page.
 */
package net.lanvivex.android.mohafez.lite;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;

import com.viewpagerindicator.CirclePageIndicator;

import net.lanvivex.android.mohafez.lite.helpers.Helper;

public class TutorialActivity extends FragmentActivity {
	
	public static final String DRAWABLES_NAMES_EXTRA = "drawables";
	ViewPager tutorialPager;
	CirclePageIndicator indicator;
	String[] drawables;
	/**
	 * Stays 0 until the extra is read, so the adapter reports no pages at first.
	 */
	int pages = 0;
	
	@Override
	protected void attachBaseContext(Context newBase) {
		if(Build.VERSION.SDK_INT > 25){
			super.attachBaseContext(Helper.loadLocale(newBase, getApplication()));
		}else {
			super.attachBaseContext(newBase);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
		Helper.loadLocale(getApplicationContext(), getApplication()); // check locale

		
		// tablet setup
		Resources res = getResources();
		// The tablet flag is a string resource compared with "1".
		if(getString(R.string.tablet).equals("1")) {
			
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			WindowManager.LayoutParams params = getWindow().getAttributes();
			// getDimension returns pixels as a float; the cast truncates the fraction.
			params.height = (int)res.getDimension(R.dimen.tutorial_dialog_height);
			params.width = (int)res.getDimension(R.dimen.tutorial_dialog_width);
			getWindow().setAttributes(params);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		tutorialPager = (ViewPager) findViewById(R.id.tutorial_pager);
		TutorialPagerAdapter adapter = new TutorialPagerAdapter(getSupportFragmentManager());
		tutorialPager.setAdapter(adapter);
		indicator = (CirclePageIndicator) findViewById(R.id.tutorial_indicator);
		drawables = getIntent().getStringArrayExtra(DRAWABLES_NAMES_EXTRA);
		if(drawables!=null){
			pages = drawables.length;
			// The adapter was attached before pages was set, so the pager is told the count
			// changed.
			adapter.notifyDataSetChanged();
		}
		// When isNotArabic returns false, the indicator starts on the last page. For example, 5
		// names start on index 4; otherwise it starts on index 0.
		if(!Helper.isNotArabic(getApplicationContext()))
			indicator.setViewPager(tutorialPager, pages-1); 
		else
			indicator.setViewPager(tutorialPager);
	}
	
	private class TutorialPagerAdapter extends FragmentStatePagerAdapter {

		public TutorialPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int page) {
			// The name goes into the arguments and to setDrawableName; the fragment's view uses
			// the value given to setDrawableName.
			TutorialPageFragment fragment = new TutorialPageFragment();
			Bundle bundle = new Bundle();
			bundle.putString(TutorialPageFragment.ARG_DRAWABLE_NAME, 
					drawables[page]);
			fragment.setArguments(bundle);
			fragment.setDrawableName(drawables[page]);
			return fragment;
		}

		@Override
		public int getCount() {
			// Equals the number of drawable names, or 0 when the extra is absent.
			return pages;
		}
		
	}
}
