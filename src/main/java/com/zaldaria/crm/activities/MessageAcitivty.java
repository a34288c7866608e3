/*
 * Message centre with a right-side drawer of five categories: all messages, visit, hetong,
 * after-sales and no-task reminders. Each drawer button swaps one of five prebuilt fragments into
 * the content frame and then closes the drawer. currentTab tracks the category on show, so
 * reselecting it commits nothing. Badge counts reach onCountChanged through MessageCountListener,
 * and only the mixed list fragment is registered as a source here. onCreate builds the views, then
 * the fragments, then simulates a click on the all-messages button to show the first list.
 */
package com.zaldaria.crm.activities;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldaria.crm.R;
import com.zaldaria.crm.activities.base.BaseActivity;
import com.zaldaria.crm.messages.ContractListFragment;
import com.zaldaria.crm.messages.FollowListFragment;
import com.zaldaria.crm.messages.MessageCountListener;
import com.zaldaria.crm.messages.MixedMessageListFragment;
import com.zaldaria.crm.messages.SalesAfterListFragment;
import com.zaldaria.crm.messages.TaskListFragment;

import org.json.JSONObject;

public class MessageAcitivty extends BaseActivity implements OnClickListener, MessageCountListener {
	
	private ImageButton rightButton;
	private ImageButton backButton;
	private TextView titleView;
	private DrawerLayout drawerLayout;
	private Button visitRemindButton;
	private Button hetongRemindButton;
	private Button saleAfterRemindButton;
	private Button noTaskRemindButton;
	private Button allMessageButton;
	private RelativeLayout rightLayout;
	private TextView visitRemindCount;
	private TextView saleAfterRemindCount;
	private TextView noTaskRemindCount;
	private TextView hetongRemindCount;
	private FollowListFragment visitRemindFragment;
	private SalesAfterListFragment saleAfterRemindFragment;
	private MixedMessageListFragment allMessageFragment;
	private TaskListFragment noTaskRemindFragment;
	private ContractListFragment hetongRemindFragment;
	/**
	 * Index of the fragment now shown: 0 all, 1 visit, 2 hetong, 3 after-sales, 4 no-task.
	 * Starting at -1 guarantees that the first selection commits a transaction.
	 */
	private int currentTab = -1;
	private android.support.v4.app.FragmentManager fragmentManager;
	
	/**
	 * <p>Title: initViews</p>
	 * <p>Description: 初始化界面</p>
	 */
	private void initViews() {
		rightButton = (ImageButton) findViewById(R.id.right_btn);
		backButton = (ImageButton) findViewById(R.id.back_btn);
		titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText(R.string.all_message);
		rightButton.setImageResource(R.drawable.icon_head_mune);
		backButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		
		drawerLayout = (DrawerLayout) findViewById(R.id.message_drawer_layout);
		DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        rightLayout = (RelativeLayout) findViewById(R.id.right_layout);
        LayoutParams params = rightLayout.getLayoutParams();
        // The drawer panel is the screen width minus width/3.5, which leaves about 29% of the
        // screen uncovered. On a 1080 px display, 1080/3.5 = 308.57 truncates to 308, so the panel
        // is 772 px wide.
        params.width = displayMetrics.widthPixels - (int)(displayMetrics.widthPixels / 3.5);
        rightLayout.setLayoutParams(params);
        
        visitRemindButton = (Button) findViewById(R.id.visit_remind);
        visitRemindCount = (TextView) findViewById(R.id.visit_remind_count);
        hetongRemindButton = (Button) findViewById(R.id.hetong_remind);
        hetongRemindCount = (TextView) findViewById(R.id.hetong_remind_count);
        saleAfterRemindButton = (Button) findViewById(R.id.saleafter_remind);
        saleAfterRemindCount = (TextView) findViewById(R.id.saleafter_remind_count);
        noTaskRemindButton = (Button) findViewById(R.id.notask_remind);
        noTaskRemindCount = (TextView) findViewById(R.id.notask_remind_count);
        // allMessageButton has no badge view; only the four reminder categories show counts.
        allMessageButton = (Button) findViewById(R.id.all_message);
        visitRemindButton.setOnClickListener(this);
        hetongRemindButton.setOnClickListener(this);
        saleAfterRemindButton.setOnClickListener(this);
        noTaskRemindButton.setOnClickListener(this);
        allMessageButton.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);
		initViews();
		// The fragments and fragmentManager must exist before the simulated click below replaces
		// the content; reversing these two lines would dereference nulls.
		initFragments();
		// Calling onClick directly sets the title and commits the all-messages fragment, just as a
		// user tap would.
		onClick(allMessageButton);
	}
	
	/**
	 * This screen sends no requests of its own, so both network callbacks are left empty.
	 */
	@Override
	public void onError(int requestCode, int errorCode) {
	}

	@Override
	public void onSuccess(int requestCode, JSONObject obj) {
	}

	@Override
	public void onCountChanged(int type, int count) {
		// Type 1 updates the visit badge, 2 hetong, 3 after-sales, and any other value the no-task
		// badge.
		switch (type) {
		case 1:
			// A count of zero or less hides the badge. INVISIBLE keeps its layout space, so
			// neighbouring views do not shift.
			if (count > 0) {
				visitRemindCount.setText(String.valueOf(count));
				visitRemindCount.setVisibility(View.VISIBLE);
			} else visitRemindCount.setVisibility(View.INVISIBLE);
			break;
		
		case 2:
			if (count > 0) {
				hetongRemindCount.setText(String.valueOf(count));
				hetongRemindCount.setVisibility(View.VISIBLE);
			} else hetongRemindCount.setVisibility(View.INVISIBLE);
			break;

		case 3:
			if (count > 0) {
				saleAfterRemindCount.setText(String.valueOf(count));
				saleAfterRemindCount.setVisibility(View.VISIBLE);
			} else saleAfterRemindCount.setVisibility(View.INVISIBLE);
			break;

		// The default branch catches every type outside 1 to 3, not only a dedicated no-task type.
		default:
			if (count > 0) {
				noTaskRemindCount.setText(String.valueOf(count));
				noTaskRemindCount.setVisibility(View.VISIBLE);
			} else noTaskRemindCount.setVisibility(View.INVISIBLE);
			break;
		}
	}
	
	/**
	 * <p>Title: initFragments</p>
	 * <p>Description: 初始化fragment</p>
	 */
	public void initFragments() {
		fragmentManager = getSupportFragmentManager();
		allMessageFragment = new MixedMessageListFragment();
		// Only the mixed list is given this activity as its count listener; the other four
		// fragments are created without one.
		allMessageFragment.setCountListener(this);
		visitRemindFragment = new FollowListFragment();
		saleAfterRemindFragment = new SalesAfterListFragment();
		noTaskRemindFragment = new TaskListFragment();
		// Each fragment is created once and reused. Replace removes the one on show and adds the
		// chosen instance again.
		hetongRemindFragment = new ContractListFragment();
	}

	@Override
	public void onClick(View v) {
		android.support.v4.app.FragmentTransaction transaction;
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;

		case R.id.right_btn:
			// The right header button toggles the drawer open or closed.
			if (drawerLayout.isDrawerOpen(rightLayout))
        		drawerLayout.closeDrawer(rightLayout);
			else drawerLayout.openDrawer(rightLayout);
			break;
			
		case R.id.visit_remind:
			// The title is set on every tap, but the transaction is committed only when a
			// different category is chosen.
			titleView.setText(R.string.visit_remind);
			if (currentTab != 1) {
				currentTab = 1;
				transaction = fragmentManager.beginTransaction();
				transaction.replace(R.id.content_frame, visitRemindFragment);
				transaction.commit();
			}
			// The drawer is closed after any choice while it is open, even when the category was
			// already on show.
			if (drawerLayout.isDrawerOpen(rightLayout))
        		drawerLayout.closeDrawer(rightLayout);
			break;
			
		case R.id.hetong_remind:
			titleView.setText(R.string.hetong_remind);
			if (currentTab != 2) {
				currentTab = 2;
				transaction = fragmentManager.beginTransaction();
				transaction.replace(R.id.content_frame, hetongRemindFragment);
				transaction.commit();
			}
			if (drawerLayout.isDrawerOpen(rightLayout))
        		drawerLayout.closeDrawer(rightLayout);
			break;
			
		case R.id.saleafter_remind:
			titleView.setText(R.string.saleafter_remind);
			if (currentTab != 3) {
				currentTab = 3;
				transaction = fragmentManager.beginTransaction();
				transaction.replace(R.id.content_frame, saleAfterRemindFragment);
				transaction.commit();
			}
			if (drawerLayout.isDrawerOpen(rightLayout))
        		drawerLayout.closeDrawer(rightLayout);
			break;
			
		case R.id.notask_remind:
			titleView.setText(R.string.notask_remind);
			if (currentTab != 4) {
				currentTab = 4;
				transaction = fragmentManager.beginTransaction();
				transaction.replace(R.id.content_frame, noTaskRemindFragment);
				transaction.commit();
			}
			if (drawerLayout.isDrawerOpen(rightLayout))
        		drawerLayout.closeDrawer(rightLayout);
			break;
			
		case R.id.all_message:
			titleView.setText(R.string.all_message);
			// Tab 0 matches the selection made in onCreate, so after startup a tap here only sets
			// the title and closes the drawer.
			if (currentTab != 0) {
				currentTab = 0;
				transaction = fragmentManager.beginTransaction();
				transaction.replace(R.id.content_frame, allMessageFragment);
				transaction.commit();
			}
			if (drawerLayout.isDrawerOpen(rightLayout))
        		drawerLayout.closeDrawer(rightLayout);
			break;

		default:
			break;
		}
		
	}
}
