/*
 * Lets the user pick either one date or a start-and-end range on a calendar fragment, and returns
 * the choice to the calling activity. The mode comes from the "state" extra. TICKET and EMERGENCY
 * take one date, and any other value takes a range. EMERGENCY accepts only dates not after the
 * start of today, while the other modes accept only dates from today on. Taps reach the listener
 * set in onCreate, which whitens the dates kept in preDates, updates mStartDate and mEndDate, and
 * calls setDates to repaint. Confirmation arrives through the handler given to the fragment, which
 * puts the dates into the intent, sets the result and finishes.
 */
package io.agora.report.ui.index;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import io.agora.openvcall.R;
import io.agora.report.common.Common;
import io.agora.report.common.DateUtil;
import io.agora.report.view.caldroid.CaldroidFragment;
import io.agora.report.view.caldroid.CaldroidListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 日历单选/范围选择
 */
@SuppressLint("SimpleDateFormat")
public class CaldroidActivity extends FragmentActivity {
	/**
	 * The calendar placed in R.id.calendar1; setDates and setTodayStyle style its dates, and its
	 * state is saved and restored under the CALDROID_SAVED_STATE key.
	 */
	private CaldroidFragment caldroidFragment;
	private CaldroidFragment dialogCaldroidFragment;
	private Date mStartDate = null, mEndDate = null;// 选中的起止日期
	/**
	 * Every date currently painted as selected; setDates appends to it, and the next tap resets
	 * these dates to a white background and black text before starting a new list.
	 */
	private ArrayList<Date> preDates = new ArrayList<>();
	/**
	 * Mode codes compared with the "state" extra: TICKET and EMERGENCY select a single date, while
	 * HOTEL, like any other value, selects a range.
	 */
	public static int TICKET = 0, HOTEL = 1, EMERGENCY = 2;
	/**
	 * Stays TICKET when the caller passes no "state" extra.
	 */
	private int selectState = TICKET;

	/**
	 * Acts only on a message whose trimmed "msg" value equals the fixed confirm string; any other
	 * message is ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			// Appending "" turns a missing value into the text "null" instead of throwing, so the
			// equals check simply fails.
			String val = data.get("msg") + "";
			val = val.trim();
			if (val.equals("32156520")) {
				// Single-date modes need only the start date, whose presence is tested through
				// Common.isNotNull on its formatted text; the result carries it as a
				// year-month-day string.
				if (Common.isNotNull(DateUtil.convertDateToString(mStartDate)) && (selectState == TICKET || selectState == EMERGENCY)) {
					Intent i = getIntent();
					i.putExtra("startDate", DateUtil.convertDateToStringOnlyYMD(mStartDate));
					setResult(552140, i);
					finish();
				} else if (Common.isNotNull(DateUtil.convertDateToString(mStartDate)) && Common.isNotNull(DateUtil.convertDateToString(mEndDate))) {
					// Any exception in this block is printed and the activity stays open without a
					// result.
					try {
						int numDays = DateUtil.daysBetween(mStartDate, mEndDate);				
						Intent i = getIntent();
						i.putExtra("startDate", DateUtil.convertDateToString(mStartDate, "MM-dd"));
						i.putExtra("endDate", DateUtil.convertDateToString(mEndDate, "MM-dd"));
						i.putExtra("arrivalDate", DateUtil.convertDateToLong(mStartDate));
						i.putExtra("departureDate", DateUtil.convertDateToLong(mEndDate));
						i.putExtra("dayNum", numDays);
						setResult(552140, i);
						finish();
					} catch (Exception e) { e.printStackTrace(); }
				} else {
					// Reached while a required date is still missing, so the activity stays open
					// for another choice.
					Common.showToast("请选择日期");
				}
			}
		};
	};

	// 第一个日期不早于第二个日期时返回true
	private boolean isFristBig(Date date1, Date date2) {
		// Equal instants count as not earlier, so tapping the current start again in range mode
		// keeps it as the start rather than making a one-day range.
		long dateSpace = date1.getTime() - date2.getTime();
		if (dateSpace >= 0) {
			return true;
		} else {
			return false;
		}
	}

	// 判断选择的日期是否大于今天
	private boolean isTodayAfter(Date date) {
		// Today is rebuilt by formatting now and parsing the leading year-month-day with a
		// yyyy-MM-dd pattern, so d1 is the start of that day and the time of day is dropped.
		String today = DateUtil.convertDateToString(new Date());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date d1 = null;
		try {
			d1 = format.parse(today);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A negative gap means the date is after the start of today: tomorrow at midnight gives
		// minus one day and returns true, and today at midnight gives zero and returns false.
		long dateSpace = d1.getTime() - date.getTime();
		if (dateSpace < 0) {
			return true;
		} else {
			return false;
		}
	}
	
	// 判断选择的日期是否小于今天
	private boolean isTodayBefore(Date date) {
		String today = DateUtil.convertDateToString(new Date());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date d1 = null;
		try {
			d1 = format.parse(today);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A positive gap means the date is before the start of today: yesterday at midnight gives
		// one day and returns true, and today at midnight gives zero and passes.
		long dateSpace = d1.getTime() - date.getTime();
		if (dateSpace > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * In single-date modes only a lone date1 is painted. In range mode a lone date1 gets the start
	 * image, and a pair paints every day from date1 to date2. Each painted date is recorded in
	 * preDates, and the fragment is redrawn at the end.
	 */
	private void setDates(Date date1, Date date2) {
		// Today is styled first, so a selected date that falls on today is painted over it.
		setTodayStyle();// 刷新今天的样式
		if (selectState == TICKET || selectState == EMERGENCY) {
			if ((date1 != null) && (date2 == null)) {
				preDates.add(date1);
				if (caldroidFragment != null) {
					caldroidFragment.setBackgroundResourceForDate(R.mipmap.date_normal, date1);
					caldroidFragment.setTextColorForDate(android.R.color.white, date1);
				}
			}
		} else {
			if ((date1 != null) && (date2 == null)) {
				preDates.add(date1);
				if (caldroidFragment != null) {
					caldroidFragment.setBackgroundResourceForDate(R.mipmap.date_frist, date1);
					caldroidFragment.setTextColorForDate(android.R.color.white, date1);
				}
			} else if ((date1 != null) && (date2 != null)) {
				// Whole days between the two ends, found by integer division of milliseconds. The
				// 3rd to the 6th at midnight gives 3, so four days are painted, with i 0 as the
				// start and i 3 as the end.
				long nval = (date2.getTime() - date1.getTime()) / (24 * 60 * 60 * 1000);
				for (int i = 0; i <= nval; i++) {
					// Each day adds i calendar days to date1, so every painted date keeps date1's
					// time of day.
					Calendar c = Calendar.getInstance();
					c.setTime(date1);
					c.add(Calendar.DATE, i);
					Date oneDate = c.getTime();
					preDates.add(oneDate);
					if (caldroidFragment != null) {
						if (i == 0) {
							caldroidFragment.setBackgroundResourceForDate(R.mipmap.date_frist, oneDate);
							caldroidFragment.setTextColorForDate(android.R.color.white, oneDate);
						} else if (i == nval) {
							caldroidFragment.setBackgroundResourceForDate(R.mipmap.date_end, oneDate);
							caldroidFragment.setTextColorForDate(android.R.color.white, oneDate);
						} else {
							caldroidFragment.setBackgroundResourceForDate(R.mipmap.date_normal, oneDate);
							caldroidFragment.setTextColorForDate(android.R.color.white, oneDate);
						}
					}
				}
			}
		}
		caldroidFragment.refreshView();
	}

	/**
	 * Runs before every repaint, because onSelectDate whitens the previously painted dates, and
	 * those may include today.
	 */
	private void setTodayStyle() {
		Calendar c1 = Calendar.getInstance();
		c1.add(Calendar.DATE, 0);
		Date toDay = c1.getTime();
		if (caldroidFragment != null) {
			caldroidFragment.setBackgroundResourceForDate(R.mipmap.date_today, toDay);
			caldroidFragment.setTextColorForDate(R.color.caldroid_black, toDay);
		}
	}
	
	/**
	 * Finishes without calling setResult, so the caller gets the default cancelled result and no
	 * dates.
	 */
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.caldroid_activity_main);
		// Read before any painting, since setDates below branches on it.
		selectState = getIntent().getIntExtra("state", TICKET);
		// Setup caldroid fragment
		caldroidFragment = new CaldroidFragment();
		caldroidFragment.setHandler(handler);//内置监听
		// After recreation the fragment restores its own saved state; only a fresh start sets the
		// opening month, year and swipe options.
		if (savedInstanceState != null) {
			caldroidFragment.restoreStatesFromKey(savedInstanceState, "CALDROID_SAVED_STATE");
		} else {
			Bundle args = new Bundle();
			Calendar cal = Calendar.getInstance();
			// Calendar.MONTH counts from 0, so one is added; March gives 2 and is passed as 3.
			args.putInt("month", cal.get(Calendar.MONTH) + 1);
			args.putInt("year", cal.get(Calendar.YEAR));
			args.putBoolean("enableSwipe", true);
			args.putBoolean("sixWeeksInCalendar", false);
			caldroidFragment.setArguments(args);
		}
		// 获取已有日期，用于回显
		Intent intent = getIntent();
		// Dates from the caller are shown again only if both are present and parse as yyyy-MM-dd.
		// In TICKET or EMERGENCY mode, setDates paints only today for a pair, though mStartDate is
		// still set.
		if (Common.isNotNull(intent.getStringExtra("startDate"))
				&& Common.isNotNull(intent.getStringExtra("endDate"))) {
			try {
				mStartDate = DateUtil.str2Date("yyyy-MM-dd", intent.getStringExtra("startDate"));
				mEndDate = DateUtil.str2Date("yyyy-MM-dd", intent.getStringExtra("endDate"));	
				setDates(mStartDate, mEndDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			setTodayStyle();// 刷新今天的样式
		}
		// The styling above is applied to the fragment before this transaction attaches it.
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		t.replace(R.id.calendar1, caldroidFragment);
		t.commit();
		final CaldroidListener listener = new CaldroidListener() {
			@Override
			public void onSelectDate(Date date, View view) {
				// Every tap first resets all dates painted last time; a fresh list is then started
				// so setDates records only the new selection.
				int size1 = preDates.size();
				for (int i = 0; i < size1; i++) { // 将存入到集合中的日期去除背景
					if (caldroidFragment != null) {
                        caldroidFragment.setBackgroundResourceForDate(R.color.white, preDates.get(i));
						caldroidFragment.setTextColorForDate(R.color.caldroid_black, preDates.get(i));
					}
				}
				preDates = new ArrayList<Date>();// 重新实例化
				// A rejected EMERGENCY tap only shows a toast, leaving mStartDate and mEndDate
				// unchanged.
				if (selectState == EMERGENCY) {
					if (isTodayAfter(date)) {
						Common.showToast("所选日期不能大于今天！");
					} else {
						mStartDate = date;
						mEndDate = null;
						setDates(date, null);
					}
					return;
				} else {
					if (isTodayBefore(date)) {
						Common.showToast("所选日期不能小于今天！");
					} else {
						if (selectState == TICKET) {
							mStartDate = date;
							mEndDate = null;
							setDates(date, null);
							return;
						}
						// A tap after a complete range starts a new one. With only a start, a tap
						// on or before it moves the start, and a later tap becomes the end. For
						// example, with the start on the 5th, tapping the 3rd moves the start, and
						// then tapping the 8th gives the range 3rd to 8th.
						if (mStartDate != null && mEndDate != null) {
							mStartDate = date;
							mEndDate = null;
							setDates(date, null);
						} else {
							if (mStartDate != null) {
								if(isFristBig(mStartDate, date)){
									mStartDate = date;
									setDates(date, null);
								}else{
									mEndDate = date;
									setDates(mStartDate, date);
								}
							} else {
								mStartDate = date;
								setDates(date, null);
							}
						}
					}
				}
			}

			@Override
			public void onChangeMonth(int month, int year) {
			}

			@Override
			public void onLongClickDate(Date date, View view) {
			}

			@Override
			public void onCaldroidViewCreated() {
				caldroidFragment.getLeftArrowButton();
			}
		};
		caldroidFragment.setCaldroidListener(listener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same key that onCreate restores from.
		if (caldroidFragment != null) {
			caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
		}
		if (dialogCaldroidFragment != null) {
			dialogCaldroidFragment.saveStatesToKey(outState, "DIALOG_CALDROID_SAVED_STATE");
		}
	}
}
