/*
 * Shows a five-page swipeable tutorial of phone images with a matching tip image below, and lets
 * the user leave by skipping, after a confirmation dialog, or by a get-started button on the last
 * page. A ViewPager fed by the inner adapter and a RadioGroup of page indicators drive each other.
 * Checking a radio button moves the pager, and selecting a page checks its radio button, swaps the
 * tip and, on entering or leaving the last page, trades the skip button for the get-started button
 * with slide animations. Analytics sessions open in onStart and close in onStop.
 */
package com.calvavik.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;

public class HelpActivity extends Activity {

        private ViewPager viewPager;
        private RadioGroup pageIndexer;
        private ImageView skipButton;
        private ImageView getStarted;
        private ImageView tipsText;
        /**
         * Last selected pager position, starting at 0 to match the first page and tip set up in
         * onCreate; onPageSelected compares against it to detect leaving page 4.
         */
        private int page = 0;
		
		/** Called when the activity is first created. */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.help_layout);
			
			skipButton = (ImageView) findViewById(R.id.buttonSkip);
			// The activity finishes only after the user confirms in the dialog; the negative
			// button just closes the dialog and leaves the tutorial on its current page.
			skipButton.setOnClickListener(new View.OnClickListener(){

				public void onClick(View view) {
					//show warning:
					
					AlertDialog.Builder builder = new AlertDialog.Builder(HelpActivity.this)
		            .setMessage("Are you sure you wish to skip the tutorial? " +
		            		"You can always access this screen again by going to Settings -> Help.")
		            .setCancelable(true)
		            .setPositiveButton("     Yes I'll skip     ", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int id) {
		                	dialog.dismiss();
		                	HelpActivity.this.finish();
		                }
		            	})
		            .setNegativeButton("No, I want to read it", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int id) {
		                	dialog.dismiss();
		                	}
		            	});
		            AlertDialog alert = builder.create();
		            alert.show();
				}
				
			});
			
			getStarted = (ImageView) findViewById(R.id.buttonGetStarted);
			getStarted.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					HelpActivity.this.finish();
				}
			});
			// Hidden until the last page is selected, when onPageSelected reveals it through
			// showGetStartedButton.
			getStarted.setVisibility(View.GONE);
			
			tipsText = (ImageView) findViewById(R.id.textTip);
			// Set here because the page-change listener only changes the tip when a page is
			// selected.
			tipsText.setImageResource(R.drawable.bottom_01);
			
			viewPager = (ViewPager) findViewById(R.id.viewPager);
			viewPager.setAdapter(new ImagesPageAdapter());
			
			pageIndexer = (RadioGroup) findViewById(R.id.pageIndexer);
			// Each radio button captures its own index in page_nr, so checking the i-th button
			// moves the pager to page i. The group needs at least five children, because
			// onPageSelected looks up a child for each of the adapter's five positions.
			for(int i=0;i<pageIndexer.getChildCount();i++) {
				RadioButton index = (RadioButton) pageIndexer.getChildAt(i);
				final int page_nr = i;
				index.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked) viewPager.setCurrentItem(page_nr);
					}
				});
			}
	
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				// Checking the matching radio button keeps the indicator in step with swipes; its
				// listener then routes back to the same page that is already selected.
				public void onPageSelected(int position) {
					RadioButton index = (RadioButton) pageIndexer.getChildAt(position);
					index.setChecked(true);
					// Reset to visible on every selection; for position 4 the switch below hides
					// it again, so skip shows on pages 0 to 3 only.
					skipButton.setVisibility(View.VISIBLE);
					
					// leaving the last page: swap the get started button back for skip
					if(page == 4 && position != 4) {
						hideGetStartedButton();
						showSkipButton();
					}
					
					// Updated before the switch so the next call compares against this position;
					// for example, moving from 4 to 3 runs the swap above, while moving from 2 to
					// 3 does not.
					page = position;
					
					/** decode which tip to use */
					switch(position) {
						case 0:
							tipsText.setImageResource(R.drawable.bottom_01);
							break;
						case 1:
							tipsText.setImageResource(R.drawable.bottom_02);
							break;
						case 2:
							// Position 2 uses the fifth tip, paired with phone_05 in the adapter;
							// this switch and the adapter's switch must change together to keep
							// image and tip matched.
							tipsText.setImageResource(R.drawable.bottom_5);
							break;
						case 3:
							tipsText.setImageResource(R.drawable.bottom_03);
							break;
						case 4:
							tipsText.setImageResource(R.drawable.bottom_04);
							// Entering the last page swaps skip for get started; leaving it is
							// handled by the page == 4 check above.
							hideSkipButton();
							showGetStartedButton();
							break;
						default:
							break;
					}
				}
				
				public void onPageScrolled(int arg0, float arg1, int arg2) { }
				
				public void onPageScrollStateChanged(int arg0) { }
			});
		}
		
		@Override
		protected void onStart() {
			super.onStart();
		    // Slides the skip button in each time the activity becomes visible, including on
		    // return to it.
		    showSkipButton();
		    // Each session opened here is closed in onStop, so starts and stops stay paired.
		    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		    EasyTracker.getInstance(this).activityStart(this);
		}
		
		private void showSkipButton() {
			// setup the animation for visible button:
		    Animation anim = new TranslateAnimation(100.0f, 0.0f, 0.0f, 0.0f);
		    anim.setDuration(700L);
		    anim.setInterpolator(new BounceInterpolator());
		    // Clearing first cancels any slide still running, such as a hide started just before a
		    // quick swipe back.
		    skipButton.clearAnimation();
		    skipButton.startAnimation(anim);
		}
		
		private void hideSkipButton() {
			// setup the animation for not visible button:
		    Animation anim = new TranslateAnimation(0.0f, 100.0f, 0.0f, 0.0f);
		    anim.setDuration(700L);
		    anim.setInterpolator(new BounceInterpolator());
		    skipButton.clearAnimation();
		    skipButton.startAnimation(anim);
		    // the slide still shows; the button stays gone after it
		    skipButton.setVisibility(View.GONE);
		}
		
		private void showGetStartedButton() {
			// setup the animation for visible button:
		    Animation anim = new TranslateAnimation(0.0f, 0.0f, -200.0f, 0.0f);
		    anim.setDuration(700L);
		    getStarted.setVisibility(View.VISIBLE);
		    getStarted.clearAnimation();
		    getStarted.startAnimation(anim);
		}
		
		private void hideGetStartedButton() {
			// setup the animation for invisible button:
		    Animation anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, -200.0f);
		    anim.setDuration(700L);
		    // Unlike hideSkipButton, visibility becomes GONE only when the slide up ends, so the
		    // button stays on screen while it moves.
		    anim.setAnimationListener(new Animation.AnimationListener() {
				
				public void onAnimationStart(Animation animation) { }
				
				public void onAnimationRepeat(Animation animation) { }
				
				public void onAnimationEnd(Animation animation) {
					getStarted.setVisibility(View.GONE);
				}
			});
		    getStarted.clearAnimation();
		    getStarted.startAnimation(anim);
		}
		
		@Override
		protected void onStop() {
			super.onStop();
		    FlurryAgent.onEndSession(this);
		    EasyTracker.getInstance(this).activityStop(this);
		}
		
		/** ViewPager Adapter, similar to Adapters used for ListView*/
		private class ImagesPageAdapter extends PagerAdapter {
			/**
			 * Fixed at five pages; the tip switch, the position-4 checks and the indicator group
			 * all rely on this count.
			 */
			public int getCount() {
				return 5;
			}

			/**
			 * Builds a fresh full-size ImageView for the position, adds it to the pager and
			 * returns the view itself as the page key, which isViewFromObject compares by
			 * identity.
			 */
			public Object instantiateItem(View collection, int position) {
				ImageView image = new ImageView(getBaseContext());
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(
						ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT);
				image.setLayoutParams(margin);
				
				image.setImageBitmap(null);
				image.destroyDrawingCache();
				
				switch(position) {
					case 0:
						image.setImageResource(R.drawable.phone_01);
						break;
					case 1:
						image.setImageResource(R.drawable.phone_02);
						break;
					case 2:
						image.setImageResource(R.drawable.phone_05);
						break;
					case 3:
						image.setImageResource(R.drawable.phone_03);
						break;
					case 4:
						image.setImageResource(R.drawable.phone_04);
						break;
					default:
						break;
				}
				((ViewPager) collection).addView(image);
				return image;
			}

			/**
			 * Removes exactly the view that instantiateItem returned as the key for this position.
			 */
			public void destroyItem(View collection, int position, Object view) {
				((ViewPager) collection).removeView((ImageView) view);
			}

			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		}
	}
