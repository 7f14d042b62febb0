/*
 * Searches circles by name or ID. Each edit that inserts characters into the title fragment's
 * search box sends a findSocsBySocNameOrSocId request with the current user id and the whole box
 * text. The embedded list fragment shows the results as circle rows (view type 0); a tap opens
 * MainSociatyInfoActivity with the chosen circle. No delete is offered.
 */
package com.runner.org.sociaty;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.runner.org.R;
import com.runner.org.sociaty.fragment.ListFragment;
import com.runner.org.sociaty.fragment.TitleSearchFragment;
import com.runner.org.util.base.BaseActivity;

public class MainSociatySearchActivity extends BaseActivity
{
	private TitleSearchFragment titleSearchFragment;
	private ListFragment listFragment;
	private FragmentManager manager;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_soc_search);
		manager = getSupportFragmentManager();
		initTitleFragment();
		initListFragment();
	}

	private void initTitleFragment()
	{
		titleSearchFragment = (TitleSearchFragment) manager.findFragmentById(R.id.titleSearchFragment);
		titleSearchFragment.initData("请输入圈子名称或者ID进行搜索");
		// search_content is the fragment's public text field, so the fragment's view must already
		// exist when this runs.
		titleSearchFragment.search_content.addTextChangedListener(filterTextWatcher);
	}

	private void initListFragment()
	{
		 listFragment = (ListFragment) manager.findFragmentById(R.id.listFragment);
	}
	
	/**
	 * A field initializer, so the watcher exists before onCreate attaches it in initTitleFragment.
	 */
	private TextWatcher filterTextWatcher = new TextWatcher()
	{
		@Override
		public void afterTextChanged(Editable s)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// count is the number of characters just inserted, so pure deletions send nothing. For
			// example, clearing "run" to empty leaves the last results on screen.
			if (count > 0)
			{
				// htmlEncode escapes &, <, > and quotes so typed text cannot break the XML-like
				// request, e.g. a<b is sent as a&lt;b.
				listFragment.getListData(0, MainSociatyInfoActivity.class, 
						"<opType>findSocsBySocNameOrSocId</opType><userId>" + getUserInfo().getUserId() + "</userId><str>"
								+ TextUtils.htmlEncode(s.toString()) + "</str>",
								false, "", false, new Sociaty());
			}
		}
	};
	
}
