/*
 * Builds one page of an intro slide pager. The page index comes from the argument bundle set by
 * newInstance. onCreate fills three lists (image, header, description) that are indexed by that
 * page. onCreateView then shows whichever of the three entries exist for the page. A missing or
 * null entry leaves that view as the layout defines it.
 */
package com.blogspot.fentevo.gps.location.saver;

import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class IntroSlideFragment extends Fragment
{
	/**
	 * Used only as the log tag in onCreateView.
	 */
	final String TAG = "IntroInfoScreenSlidePageFragment";
	/**
	 * Zero-based page index into the three lists, read back from the "page" argument in onCreate.
	 */
	private int pageNumber;
	/**
	 * The three lists run in parallel: index n holds the content of page n, and a null entry means
	 * that part is left unset.
	 */
	ArrayList<String> headers;
	ArrayList<String> descriptions;
	ArrayList<Integer> imageIds;

	/**
	 * The index travels in the argument bundle rather than a field, so the framework keeps it when
	 * it re-creates the fragment; onCreate reads it back under the same "page" key.
	 */
	public static IntroSlideFragment newInstance
		(int pageNumber)
	{
		IntroSlideFragment fragment = new IntroSlideFragment();
		Bundle args = new Bundle();
		args.putInt("page", pageNumber);
		fragment.setArguments(args);
		return(fragment);
	}

	@Override
	public void onCreate
	(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// getArguments is only filled when the fragment was built by newInstance, so other
		// construction paths would have no bundle here.
		this.pageNumber = getArguments().getInt("page");
		Resources resources = getResources();
		imageIds = new ArrayList<>();
		headers = new ArrayList<>();
		descriptions = new ArrayList<>();
		// Page 0 is the welcome page with no image; the null keeps imageIds aligned with headers,
		// so page 1 gets the first image.
		imageIds.add(null);
		String header = resources.getString(R.string.WelcomeNewUser);
		headers.add(header);
		String description = resources.getString(R.string.FollowTheseStepsToGetStartedWithTheApp);
		descriptions.add(description);
		imageIds.add(R.drawable.introimage1b);
		header = resources.getString(R.string.Step) + " 1: " + resources.getString(R.string.EnableGPS);
		headers.add(header);
		// Step 1 has no description text; adding null still advances the list so that page 2 reads
		// index 2.
		description = null;
		descriptions.add(description);
		imageIds.add(R.drawable.introimage2b);
		header = resources.getString(R.string.Step) + " 2: " + resources.getString(R.string.RecieveGPSSignals);
		headers.add(header);
		description = resources
			.getString(R.string.WaitForGPSSignalsBeOutsideToGetGPSSignals);
		descriptions.add(description);
		imageIds.add(R.drawable.introimage3b);
		header = resources.getString(R.string.Step) + " 3: " + resources.getString(R.string.StartSaveAndStop);
		headers.add(header);
		description = resources
			.getString(R.string.WhenGPSSignalsAreOkYouSreReadyToRecord);
		descriptions.add(description);
		imageIds.add(R.drawable.introimage4b);
		header = resources.getString(R.string.Step) + " 4: "
			+
			resources.getString(R.string.ViewYourTrackOrPosition);
		headers.add(header);
		description = resources
			.getString(R.string.SelectYourRecordedTrackOrPositionToViewSummary);
		descriptions.add(description);
		// From here on no descriptions are added, so descriptions ends with five entries while
		// headers and imageIds reach seven.
		imageIds.add(R.drawable.introimage5);
		header = resources.getString(R.string.Step) + " 5: " + resources.getString(R.string.GetSummaryOfYourSavedTrackOrPosition);
		headers.add(header);
		imageIds.add(R.drawable.introimage6b);
		header = resources.getString(R.string.Step) + " 6: " + resources.getString(R.string.Customize);
		headers.add(header);
	}

	@Override
	public View onCreateView
	(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout resource that'll be returned
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_intro_info_screen_slide_page,
														  container, false);

		Logger.logDebug(TAG, "onCreateView(...), 1, mPageNumber: " + pageNumber);

		// Show the page's image, if it has one.
		ImageView imageView = ((ImageView) rootView.findViewById(R.id.introImage));

		// The size checks let lists of different length coexist: for page 6, descriptions.size()
		// is 5, so its text view is skipped instead of throwing.
		if (pageNumber < imageIds.size())
		{
			if (imageIds.get(pageNumber) != null)
			{
				imageView.setImageResource(imageIds.get(pageNumber));
				imageView.setVisibility(View.VISIBLE);
			}
		}

		if (pageNumber < headers.size())
		{
			if (headers.get(pageNumber) != null)
			{
				((TextView) rootView.findViewById(R.id.headerText))
					.setText(headers.get(pageNumber));
			}
		}

		if (pageNumber < descriptions.size())
		{
			if (descriptions.get(pageNumber) != null)
			{
				((TextView) rootView.findViewById(R.id.descriptionText))
					.setText(descriptions.get(pageNumber));
			}
		}

		return (rootView);
	}
}
