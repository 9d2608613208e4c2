/*
 * Shows the ride-confirmation screen: a map of the trip, a horizontal list of car types and the
 * booking controls. The car types load once from the server, the route length and duration come
 * from a drive-route search (for day hire, type "7", they come from intent extras), and a quote is
 * requested for the selected car type. Two background threads wait until mCarIndex is set and then
 * post to a main-thread Handler, which prices only once mKm and mMinutes are both nonzero. Booking
 * checks the input, asks the user to log in or pick a contact when needed, checks for a duplicate
 * order, runs a night or peak-hour check, saves the order and opens ConfirmOrderActivity.
 */
package com.galriro.maitexi.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.route.DrivePath;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galriro.maitexi.R;
import com.galriro.maitexi.adapter.CarAdapter;
import com.galriro.maitexi.bean.CarBean;
import com.galriro.maitexi.bean.CityBean;
import com.galriro.maitexi.bean.OrderBean;
import com.galriro.maitexi.bean.UserView;
import com.galriro.maitexi.http.Flight;
import com.galriro.maitexi.http.HttpASPNETRequest;
import com.galriro.maitexi.http.Location;
import com.galriro.maitexi.http.Passenger;
import com.galriro.maitexi.http.Position;
import com.galriro.maitexi.http.ServerCallback;
import com.galriro.maitexi.http.Train;
import com.galriro.maitexi.maptool.JRouteSearch;
import com.galriro.maitexi.util.Data;
import com.galriro.maitexi.util.DateUtil;
import com.galriro.maitexi.util.FileUtils;
import com.galriro.maitexi.util.IntentUtils;
import com.galriro.maitexi.util.PassengerSelector;
import com.galriro.maitexi.util.PathUtil;
import com.galriro.maitexi.util.SystemUtil;
import com.galriro.maitexi.util.TextUtil;
import com.galriro.maitexi.util.TimeSelector;
import com.galriro.maitexi.view.DeleteLineTextView;
import com.galriro.maitexi.view.HorizontalListView;
import com.galriro.maitexi.view.TitleBar;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmCallCarActivity extends BaseActivity implements
		View.OnClickListener, JRouteSearch.OnSuccessDriveRouteSearched {
	/**
	 * Request code for OtherBookActivity; onActivityResult matches it to read back the chosen
	 * contact.
	 */
	private static final int LAUNCHER_OTHER_BOOK_ACTIVITY = 12347;
	private Button mBtnCancel, mBtnAgree;
	private ImageView mImg;
	private TextView mTvTitle, mTvMessage;
	private RelativeLayout mRlNightTip;
	private TitleBar titleBar;
	private AMap mAMap;
	private MapView mMapView;
	private UiSettings mUiSettings;
	private String mTimeType = "0";// 0即刻呼车 1预约用车
	private String mIsLogin = "0";
	/** Volatile: the threads that wait for the car types read it while the main thread sets it. */
	private volatile String mCarIndex;
	/**
	 * Quote results from getPrice; mPrice and mTotalFee are later sent unchanged to saveOrder.
	 */
	private String mType, mDiscount, mDiscountRate, mPrice,
			mPriceDiscount, mTotalFee;
	private CarBean mCarTypeBean;
	/**
	 * Trip length in kilometres, rounded to one decimal by onDriverPath. Zero means no route yet,
	 * and both the Handler and getPrice treat zero as "not ready".
	 */
	private double mKm = 0;
	/**
	 * Trip duration in whole minutes; like mKm, zero means the route is not known yet and blocks
	 * pricing.
	 */
	private int mMinutes = 0;
	private String mPriceCost = "0.0";
	private HorizontalListView mLvCarType;
	private List<CarBean> mData;
	private String mTime;
	private String mNumber = "";
	/**
	 * Fallbacks used when the user profile has no area code or country; onCreate and the contact
	 * and login results overwrite them.
	 */
	private String mAreaCode = "86", mAreaName = "China";
	/**
	 * "1" when the start and end provinces held in Data are equal, else "0"; onCreate sets it.
	 */
	private String isOneCity = "1";
	private TextView mTvSelectTime, mNow, mTvContact, mReserve, mAirport,
			mTvTime, mTvTip, mTvDesc, mTrain;
	private TextView mTvPrice, mTvKm;
	private TextView mTvAreaCode;
	private DeleteLineTextView mTvPriceDiscount;
	private LinearLayout mLaySelectTime, mLaySelectContact;
	private ImageView next;
	private Button mBtnBook;
	private String otherName, otherPhone;
	private TimeSelector timeSelector;
	private SimpleDateFormat sdf;
	private String defaultTime;
	private JRouteSearch jRouteSearch;
	/**
	 * Trip start and end from the "Begin" and "End" extras. getPrice and orderSave read both, so
	 * both extras must be present even for day hire.
	 */
	private LatLonPoint mBeginPoint, mEndPoint;
	private RecyclerView mRecyclerView;
	private CarAdapter mRecyclerViewAdapter;
	private ImageView down_btn, up_btn;
	private String comefrom = "android";
	private EditText mEtNum;
	private PassengerSelector passengerSelector;
	private String mNowTime;
	/**
	 * Kept as a string so it can go straight to saveOrder; CarCount parses it with Integer.valueOf
	 * to compare with the seat count.
	 */
	private String mPassengerCount = "1";
	private TextView mTvPassengerName, mTvPassengerCount;
	private String mCity = "";
	/**
	 * Day count from the "days" extra, default 0, passed through to saveOrder.
	 */
	private double mDays = 0;// 天数

	/**
	 * Static callback run from onDestroy with the final service type, the entered flight or train
	 * number and the shown time text.
	 */
	public interface OnFinishListener {
		void finish(String type, String number, String time);
	}

	/**
	 * Static, so it outlives any one screen and is shared by all instances; the last call to the
	 * setter wins.
	 */
	private static OnFinishListener mListener;


	/**
	 * Static callback told the server's data_type when saving an order returns a non-zero
	 * data_type and the user acknowledges the dialog.
	 */
	public interface OnFailListener {
		void serviceType(String type);
	}

	private static OnFailListener mFailListener;

	/**
	 * Replaces any earlier listener; passing null turns the onDestroy callback off.
	 */
	public static void setOnFinishListener(OnFinishListener mListener) {
		ConfirmCallCarActivity.mListener = mListener;
	}

	public static void setOnFailListener(OnFailListener mFailListener) {
		ConfirmCallCarActivity.mFailListener = mFailListener;
	}

	/**
	 * Order matters here: the views, title bar and map must exist before the extras are read, and
	 * the route search needs mAMap from initMap. initData starts the car-type request before the
	 * waiting thread starts, and that thread only ends once initData's response sets mCarIndex.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_call_car);
		IntentUtils.addActivity(this);

		ServiceSettings.getInstance().setLanguage("en"); //设置高德MAP语言


		initView();
		initTitleBar();
		initMap(savedInstanceState);
		// Plain String.equals, so a null Data.province would throw here.
		if (Data.province.equals(Data.end_province)) {
			isOneCity = "1";
		} else {
			isOneCity = "0";
		}

		// Stays disabled until getPrice gets a successful quote with a known route.
		mBtnBook.setEnabled(false);

		// Empty profile values fall back to the field defaults, so the area code view is never
		// left blank at start.
		mAreaCode = TextUtil.isEmpty(mUser.getAreaCode()) ? "86" : mUser.getAreaCode();
		mTvAreaCode.setText(mAreaCode);
		mAreaName = TextUtil.isEmpty(mUser.getCountry()) ? "China" : mUser.getCountry();

		// 时间选择器初始化
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		// The picker range runs from the current minute to a string built by appending "-12-31
		// 00:00" to DateUtil.format2Year of now.
		String beginTimeStr = sdf.format(new Date(System.currentTimeMillis()));
		timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
			@Override
			public void handle(String time) {
				// Picking a time saves it in mTime and prices again with the current car type;
				// mCarIndex may still be null if the car list has not arrived.
				mTvSelectTime.setText(time);
				mTime = time;

				showProgressDialog(getString(R.string.loading));
				mTvPrice.setText(getString(R.string.calculating));
				mTvPriceDiscount.setText(getString(R.string.calculating));

				getPrice(mCarIndex, Data.province, mTime);

			}
		}, beginTimeStr, DateUtil.format2Year(System.currentTimeMillis()) + "-12-31 00:00");

		// 乘车人数选择器初始化
		passengerSelector = new PassengerSelector(this, 5, new PassengerSelector.ResultHandler() {
			@Override
			public void handle(String count) {
				// Only keeps the chosen count and shows it; no new price is requested, since the
				// count is not part of the quote call.
				mPassengerCount = count;
				mTvPassengerCount.setText(count + getString(R.string.people));
			}
		});

		// Starts empty and is filled in place by initData, so the adapter's list and mData stay
		// the same object.
		mData = new ArrayList<>();
		mRecyclerViewAdapter = new CarAdapter(mContext, mData);
		mRecyclerView.setAdapter(mRecyclerViewAdapter);
		// Marks row 0 as selected to match index = 0 and the initially disabled up arrow.
		mRecyclerViewAdapter.setDefSelect(0);

		mBeginPoint = getIntent().getParcelableExtra("Begin");
		mEndPoint = getIntent().getParcelableExtra("End");
		// A "reserve" extra is mapped to service type "6"; any other value is used as given. The
		// switch below needs a non-null type, because switching on a null String throws.
		mType = "reserve".equals(getIntent().getStringExtra("type")) ? "6"
				: getIntent().getStringExtra("type");
		mDays = getIntent().getDoubleExtra("days",0);
		// mTime keeps changing with the picker, while defaultTime keeps the value passed in.
		mTime = getIntent().getStringExtra("time");
		defaultTime = getIntent().getStringExtra("time");
		// Missing or empty "num" becomes "", so mEtNum.setText and later checks never get null.
		mNumber = TextUtil.isEmpty(getIntent().getStringExtra("num")) ? ""
				: getIntent().getStringExtra("num");

		// Route results arrive later through onDriverPath, which this screen implements.
		jRouteSearch = new JRouteSearch(this, mAMap);
		jRouteSearch.setOnSuccessDriveRouteSearched(this);
		// The progress dialog shown in initData stays up until a quote response or an error
		// dismisses it.
		initData();

		// For type "7", mKm and mMinutes come from the intent extras, so this post can price at
		// once. For other types, both are still zero until onDriverPath runs, so the handler
		// ignores this post. Like the route's thread, it stops waiting if the screen closes.
		new Thread() {
			public void run() {
				/**
				 * 等待车型加载完成后获取价格
				 */
				boolean isLoop = true;
				while (isLoop && !isFinishing()) {
					if (!TextUtil.isEmpty(mCarIndex)) {
						Message message = handler.obtainMessage();
						message.what = 1;
						handler.sendMessage(message);
						isLoop = false;
					}
				}
			}

		}.start();

		// Day hire skips the route search: distance and duration come from the extras, and only a
		// start marker is drawn.
		if ("7".equals(mType)) {//包车
			Intent intent = getIntent();
			mKm = intent.getDoubleExtra("km", 0);

			mTvKm.setText(getString(R.string.baoche_km) + " " + mKm + getString(R.string.km));
			mMinutes = intent.getIntExtra("alltime", 0);
			// Integer division gives whole hours; for example, 150 minutes shows as 2.
			mTvTime.setText(mMinutes / 60
					+ getString(R.string.h) + " " + getString(R.string.bao_che_hou));
			// The camera moves to the start point while keeping the zoom level of 17 set in
			// initMap.
			LatLng latLng = new LatLng(
					mBeginPoint.getLatitude(), mBeginPoint.getLongitude());
			mAMap.addMarker(new MarkerOptions().position(latLng).icon(
					BitmapDescriptorFactory.fromResource(R.mipmap.route_start)));
			CameraUpdate update = CameraUpdateFactory.changeLatLng(latLng);
			mAMap.moveCamera(update);


		} else {
			// The result comes back through onDriverPath; until then mKm and mMinutes are zero.
			jRouteSearch.calculateDriveRouteAsyn(mBeginPoint, mEndPoint);
		}


		// 按服务类型设置界面
		switch (mType) {
			// An empty type is shown as a reservation (time row visible, mTimeType "1") but is
			// then stored and sent as type "0".
			case "":
				if (!TextUtil.isEmpty(mTime)) {
					mTvSelectTime.setText(mTime);
				}
				mLaySelectTime.setVisibility(View.VISIBLE);
				mTimeType = "1";
				mBtnBook.setText(getString(R.string.home_menu_reserve));
				// After this, mType is "0" for later pricing and saving, while mTimeType stays
				// "1".
				mType = "0";
				break;
			// Types "0" and "5" are immediate rides: no time row, and mTimeType stays "0".
			case "0":
				mTimeType = "0";
				break;
			// Types "1" and "2" show the flight-number field and tip; CarCount refuses to book
			// while that field is empty.
			case "1":
				if (!TextUtil.isEmpty(mTime)) {
					mTvSelectTime.setText(mTime);
				}
				mLaySelectTime.setVisibility(View.VISIBLE);
				mTvTip.setVisibility(View.VISIBLE);
				mEtNum.setVisibility(View.VISIBLE);
				mEtNum.setText(mNumber);
				mTvTip.setText(getString(R.string.airport_flight_tip));
				mEtNum.setHint(getString(R.string.airport_flight));
				mTimeType = "1";

				break;
			case "2":
				if (!TextUtil.isEmpty(mTime)) {
					mTvSelectTime.setText(mTime);
				}
				mLaySelectTime.setVisibility(View.VISIBLE);
				mTvTip.setVisibility(View.VISIBLE);
				mEtNum.setVisibility(View.VISIBLE);
				mEtNum.setText(mNumber);
				mTvTip.setText(getString(R.string.airport_flight_tip));
				mEtNum.setHint(getString(R.string.airport_flight));
				mTimeType = "1";
				break;
			// Types "3" and "4" use the same layout with train wording; CarCount requires a train
			// number for them.
			case "3":
				if (!TextUtil.isEmpty(mTime)) {
					mTvSelectTime.setText(mTime);
				}
				mLaySelectTime.setVisibility(View.VISIBLE);
				mTvTip.setVisibility(View.VISIBLE);
				mEtNum.setVisibility(View.VISIBLE);
				mEtNum.setText(mNumber);
				mTvTip.setText(getString(R.string.train_flight_tip));
				mEtNum.setHint(getString(R.string.train_flight));
				mTimeType = "1";
				break;
			case "4":
				if (!TextUtil.isEmpty(mTime)) {
					mTvSelectTime.setText(mTime);
				}
				mLaySelectTime.setVisibility(View.VISIBLE);
				mTvTip.setVisibility(View.VISIBLE);
				mEtNum.setVisibility(View.VISIBLE);
				mEtNum.setText(mNumber);
				mTvTip.setText(getString(R.string.train_flight_tip));
				mEtNum.setHint(getString(R.string.train_flight));
				mTimeType = "1";
				break;
			// Type "5" prices at the current minute in every car-type handler, instead of at
			// mTime.
			case "5":
				mTimeType = "0";
				break;
			// Types "6" and "7" show the time row and relabel the book button; the mType
			// assignments repeat the value already matched.
			case "6":
				if (!TextUtil.isEmpty(mTime)) {
					mTvSelectTime.setText(mTime);
				}
				mLaySelectTime.setVisibility(View.VISIBLE);
				mTimeType = "1";
				mBtnBook.setText(getString(R.string.home_menu_reserve));
				mType = "6";
				break;
			// Day hire; CarCount also requires its start time to be at least 1440 minutes away.
			case "7"://包车
				if (!TextUtil.isEmpty(mTime)) {
					mTvSelectTime.setText(mTime);
				}
				mLaySelectTime.setVisibility(View.VISIBLE);
				mTimeType = "1";
				mBtnBook.setText(getString(R.string.home_menu_reserve));
				mType = "7";
				break;
			default:
				break;
		}

		 /*
		 * 点击车型时
		 */
		mRecyclerViewAdapter
				.setOnItemClickListener(new CarAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						// Keeps the arrows in step with the tapped row: row 0 disables up, the
						// last row disables down, and every other row enables both.
						if (position == 0) {
							up_btn.setEnabled(false);
							down_btn.setEnabled(true);
						} else if (position > 0) {
							down_btn.setEnabled(true);
							up_btn.setEnabled(true);
							if (position == mData.size() - 1) {
								down_btn.setEnabled(false);
							}
						}
						// Shared with the arrow handlers and the peak-hour cancel button, which
						// all move from this position.
						index = position;
						mRecyclerViewAdapter.setDefSelect(position);
						final CarBean bean = mData.get(position);
						// Writing mCarIndex also releases either waiting thread if it is still
						// spinning.
						mCarIndex = bean.getC() + "";
						mCarTypeBean = bean;

						showProgressDialog(getString(R.string.loading));
						mTvPrice.setText(getString(R.string.calculating));
						mTvPriceDiscount.setText(getString(R.string.calculating));

						// The same time rule as the arrow buttons: type "5" is priced at now,
						// every other type at mTime.
						if ("5".equals(mType)) {
							getPrice(bean.getC(), Data.province, DateUtil.format(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm"));
						} else {
							getPrice(bean.getC(), Data.province, mTime);
						}



					}
				});

	}

	/**
	 * Opens the URL and decodes the stream on the calling thread, so it blocks and must not run on
	 * the main thread. It returns null on a malformed URL, an I/O error or an undecodable image.
	 */
	public Bitmap getHttpBitmap(String url) {
		Bitmap bitmap = null;
		try {
			InputStream is = new URL(url).openStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Scans the whole list and keeps the last match, so with duplicate codes the later entry's
	 * image URL wins; it returns "" when no code matches.
	 */
	private String getImageUrl2Cach(List<CarBean> data, String index) {
		String url = "";
		for (CarBean p : data) {
			if (p.getC().equals(index)) {
				url = p.getI();
			}
		}
		return url;
	}

	/**
	 * Maps a province name to the city name the server expects: an empty input gives "Beijing", a
	 * non-Chinese locale gives the input unchanged, and a Chinese locale searches the cached city
	 * list.
	 */
	private String checkCity(String province) {
		String city = "Beijing";
		//目的地取中文然后获取到英文
		if (TextUtil.isEmpty(province)) {
			city = "Beijing";
		} else if (SystemUtil.isZh(mContext)) {
			String cityJson = mMCTPreferences.getString("MCT_CONFIG_CITY", "[]");
			List<CityBean> cList = new Gson().fromJson(cityJson, new TypeToken<List<CityBean>>() {
			}.getType());
			// The first cached city whose name occurs anywhere in the province text wins, and its
			// pinyin is returned; entry order decides when several names match.
			for (CityBean c : cList) {
				if (province.contains(c.getName())) {
					city = c.getPinyin();
					return city;
				}
			}
			// No match gives "", which initData treats as "this city has no service".
			city = "";
		} else {
			// In a non-Chinese locale the province is assumed to already be in the server's form.
			city = province;
		}
		return city;
	}

	/**
	 * Loads the car types for the start city and fills mData. Setting mCarIndex at the end is what
	 * lets the waiting threads post their price request.
	 */
	private void initData() {
		this.showProgressDialog(getString(R.string.loading));
		// The cached car config supplies image URLs by car code; without it the screen cannot show
		// car images, so it asks the app to reload the config and closes.
		String carJson = mMCTPreferences.getString("MCT_CONFIG_CAR", "");
		if (TextUtil.isEmpty(carJson)) {
			mApp.reloadConfig();
			showToast(getString(R.string.toast_fail));
			finish();
		} else {
			final List<CarBean> carList = new Gson().fromJson(carJson, new TypeToken<List<CarBean>>() {
			}.getType());
			//目的地取中文然后获取到英文
			if (!TextUtil.isEmpty(checkCity(Data.province))) {
				// checkCity is evaluated twice with the same input, first as the test and then as
				// the request argument.
				HttpASPNETRequest.getInstence().vehicle(checkCity(Data.province), mContext, mType, new ServerCallback<String>() {
					@Override
					public void onSuccess(String response) {
						System.out.print(response);
						final List<CarBean> list = new ArrayList<>();
						try {
							JSONObject object = new JSONObject(response);
							// Only code 1 is handled; with any other code the list stays empty and
							// mCarIndex stays unset.
							if (object.getInt("code") == 1) {
								JSONArray jsonArray = object.getJSONArray("data");
								if (jsonArray.length() > 0) {

									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject o = (JSONObject) jsonArray.get(i);
										CarBean bean = new CarBean();
										bean.setC(o.getString("code"));
										// The image URL is looked up by car code in the cached
										// config, and the bitmap is read from the local file "car"
										// + code + ".png" in the app's image path.
										bean.setI(getImageUrl2Cach(carList, bean.getC()));
										// For example, code "3" reads the file car3.png.
										bean.setBitmap(FileUtils.getBitmap(PathUtil.getImagePath(mContext),
												"car" + bean.getC() + ".png"));
										bean.setName(o.getString("name"));
										bean.setCountPeople(o.getString("site_count"));
										bean.setAdvance_time(o.getInt("advance_time"));
										bean.setSite_count(o.getInt("site_count"));
										list.add(bean);
									}

									// The first car type becomes the default selection, matching
									// setDefSelect(0) and index 0.
									if (list.size() > 0) {
										mData.addAll(list);
										mRecyclerViewAdapter.notifyDataSetChanged();
										mCarIndex = mData.get(0).getC() + "";
										mCarTypeBean = mData.get(0);
									}

								} else {
									// An empty list from the server closes the screen with a
									// no-service message.
									showToast(getString(R.string.toast_city_no_service));
									finish();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						System.out.print(ex.toString());
						dismissProgressDialog();
						showToast(getString(R.string.toast_fail));
						finish();
					}
				});
			} else {
				// Reached when checkCity finds no cached city in the province name.
				showToast(getString(R.string.toast_city_no_service));
				finish();
			}

		}

	}

	/**
	 * Binds the views and wires the arrow buttons. Both arrows change index by one, select that
	 * row, scroll to it and request a new price.
	 */
	private void initView() {
		mMapView = (MapView) findViewById(R.id.call_map_view);
		titleBar = (TitleBar) findViewById(R.id.title_bar);

		mLvCarType = (HorizontalListView) findViewById(R.id.hlv_car_type);
		mRecyclerView = (RecyclerView) findViewById(R.id.recycler_car_type);
		// Horizontal layout so the car types scroll sideways under the arrows.
		LinearLayoutManager layoutmanager = new LinearLayoutManager(this);
		layoutmanager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecyclerView.setLayoutManager(layoutmanager);

		mTvTip = (TextView) findViewById(R.id.tv_tip);
		mTvPriceDiscount = (DeleteLineTextView) findViewById(R.id.tv_price_discount);
		mNow = (TextView) findViewById(R.id.now);
		mTvDesc = (TextView) findViewById(R.id.tv_desc);
		mReserve = (TextView) findViewById(R.id.reserve);
		mAirport = (TextView) findViewById(R.id.airport);
		mTvPassengerName = (TextView) findViewById(R.id.tv_name);
		mTvPassengerName.setOnClickListener(this);
		mTvPassengerCount = (TextView) findViewById(R.id.tv_count);
		mTvPassengerCount.setOnClickListener(this);
		mTrain = (TextView) findViewById(R.id.trian);
		mTvPrice = (TextView) findViewById(R.id.tv_price);
		mTvKm = (TextView) findViewById(R.id.tv_route_km);
		mEtNum = (EditText) findViewById(R.id.et_num);
		mTvTime = (TextView) findViewById(R.id.tv_route_time);
		mTvAreaCode = (TextView) findViewById(R.id.tv_area_code);

		mTvSelectTime = (TextView) findViewById(R.id.tv_reserve_time);
		mLaySelectTime = (LinearLayout) findViewById(R.id.time_la);
		mTvSelectTime.setOnClickListener(this);
		mTvContact = (TextView) findViewById(R.id.tv_other_book);
		mLaySelectContact = (LinearLayout) findViewById(R.id.select_other_book);
		mLaySelectContact.setOnClickListener(this);
		next = (ImageView) findViewById(R.id.next);

		mBtnBook = (Button) findViewById(R.id.book);

		down_btn = (ImageView) findViewById(R.id.down_btn);
		down_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read on every click, so rows added later by initData are counted.
				int length = mData.size();

				// Moves only while a next row exists. For example, with 3 rows and index 1, index
				// becomes 2 and down is disabled because 1 == 3 - 2.
				if (index < length - 1) {
					up_btn.setEnabled(true);
					if (index == length - 2) {
						down_btn.setEnabled(false);
					}
					index++;
					mRecyclerView.scrollToPosition(index);
					mRecyclerViewAdapter.setDefSelect(index);

					mTvPrice.setText(getString(R.string.calculating));
					mTvPriceDiscount.setText(getString(R.string.calculating));
					showProgressDialog(getString(R.string.loading));
					mCarTypeBean = mData.get(index);
					mCarIndex = mData.get(index).getC() + "";

					if ("5".equals(mType)) {
						getPrice(mCarIndex, Data.province, DateUtil.format(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm"));
					} else {
						getPrice(mCarIndex, Data.province, mTime);
					}
				}

			}
		});
		up_btn = (ImageView) findViewById(R.id.up_btn);
		// Starts disabled because the selection starts at row 0.
		up_btn.setEnabled(false);
		up_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				down_btn.setEnabled(true);
				// Down is enabled on every press; up turns off when the move lands on row 0, that
				// is when index was 1.
				if (index > 0) {
					if (index == 1) {
						up_btn.setEnabled(false);
					}
					index--;
					mRecyclerView.scrollToPosition(index);
					mRecyclerViewAdapter.setDefSelect(index);

					mTvPrice.setText(getString(R.string.calculating));
					mTvPriceDiscount.setText(getString(R.string.calculating));
					showProgressDialog(getString(R.string.loading));
					mCarTypeBean = mData.get(index);
					mCarIndex = mData.get(index).getC() + "";

					if ("5".equals(mType)) {
						getPrice(mCarIndex, Data.province, DateUtil.format(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm"));
					} else {
						getPrice(mCarIndex, Data.province, mTime);
					}
				}

			}
		});

		// Matches the default mPassengerCount of "1".
		mTvPassengerCount.setText("1" + getString(R.string.people));

		// Night and peak-hour overlay filled by doBookOrder from the server's code-2 response.
		mRlNightTip = (RelativeLayout) findViewById(R.id.rl_night_tip);
		mImg = (ImageView) findViewById(R.id.img);
		mTvTitle = (TextView) findViewById(R.id.title);
		mTvMessage = (TextView) findViewById(R.id.message);
		mBtnCancel = (Button) findViewById(R.id.cancel);
		mBtnAgree = (Button) findViewById(R.id.agree);
	}

	/**
	 * Converts dp to pixels with the display density; on a density of 2.0, 10 dp gives 20 px.
	 */
	public static float dpToPx(Context context, float dp) {
		return TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * Uses isImmersive from BaseActivity; the back arrow finishes the screen, which runs onDestroy
	 * and its listener.
	 */
	private void initTitleBar() {
		titleBar.setImmersive(isImmersive);
		titleBar.setBackgroundColor(getResources().getColor(
				R.color.title_bar_bg));
		titleBar.setTitleColor(Color.BLACK);
		titleBar.setTitle(getString(R.string.activity_confirm_a_call));
		titleBar.setLeftImageResource(R.mipmap.back_btn);
		titleBar.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * MapView.onCreate must get the saved state before getMap is used. The null check keeps an
	 * existing AMap instance and its settings.
	 */
	private void initMap(Bundle savedInstanceState) {
		mMapView.onCreate(savedInstanceState);
		if (mAMap == null) {
			mAMap = mMapView.getMap();
			mAMap.setMapLanguage("en");//英文
			mUiSettings = mAMap.getUiSettings();// 实例化UiSettings类
			mUiSettings.setZoomControlsEnabled(false);
			mUiSettings.setLogoPosition(-50);
			// Zoom level 17; the type "7" path later moves the camera without changing this zoom.
			mAMap.moveCamera(CameraUpdateFactory.zoomTo(17));
			mAMap.getUiSettings().setMyLocationButtonEnabled(false);
			// Turns on the location layer; the style below locates once and hides the icon and
			// accuracy circle.
			mAMap.setMyLocationEnabled(true);// 是否可触发定位并显示定位层
		}

		// Applied on every call, outside the null check, so the style is always set even when
		// mAMap already existed.
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(null);
		myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
		myLocationStyle.radiusFillColor(android.R.color.transparent);
		myLocationStyle.strokeColor(android.R.color.transparent);
		mAMap.setMyLocationStyle(myLocationStyle);
	}

	/**
	 * Runs after onActivityResult when returning from another screen, so isLoginBack set there is
	 * visible here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the user and contact details each time the screen comes back, including after
		// login.
		getUserInfo();
		mMapView.onResume();

		// Prices again only after a login return and only once the route is known; otherwise the
		// waiting threads and user actions do the pricing.
		if (isLoginBack && mMinutes != 0 && mKm != 0) {
			if ("5".equals(mType)) {
				//重新获取价格
				getPrice(mCarIndex, Data.province, DateUtil.format(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm"));
			} else {
				getPrice(mCarIndex, Data.province, mTime);
			}
		}

	}

	/**
	 * MapView needs its lifecycle calls forwarded; without onPause the map keeps rendering in the
	 * background.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	/**
	 * Releases the map, unregisters from IntentUtils and reports the final type, number and time
	 * text. Any exception here is caught and printed, so closing never crashes.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {

			if (mMapView != null) {
				mMapView.onDestroy();
				mMapView = null;
			}
			IntentUtils.removeActivity(this);
			// The number comes from the text field, not mNumber, so text typed but never submitted
			// is still reported.
			if (mListener != null) {
				final String number = mEtNum.getText().toString();
				mListener.finish(mType, number, mTvSelectTime.getText().toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the time row, passenger name and count, and the contact row; the arrow buttons have
	 * their own listeners.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_reserve_time:
				// The earliest selectable time moves to the current minute each time the picker
				// opens.
				timeSelector.setStartCalendar(sdf.format(new Date(
						System.currentTimeMillis())));
				timeSelector.show();
				// Makes the next CarCount call return early once, without booking.
				isSelectTime = true;
				break;
			// The name view and the contact row open the same contact screen with the same extras.
			case R.id.tv_name:
				Intent intent1 = new Intent(ConfirmCallCarActivity.this,
						OtherBookActivity.class);
				intent1.putExtra("str", mTvContact.getText().toString());
				intent1.putExtra("areacode", mTvAreaCode.getText().toString());
				intent1.putExtra("country", mAreaName);
				startActivityForResult(intent1, LAUNCHER_OTHER_BOOK_ACTIVITY);
				break;
			case R.id.tv_count:
				// The count resets to 1 on open, and the picker is capped by the current car
				// type's seat count; before any car type loads it does not open.
				passengerSelector.setStartCount("1");
				if (mCarTypeBean!=null){
					passengerSelector.show(mCarTypeBean.getSite_count());
				}
				break;
			case R.id.select_other_book:
				Intent intent2 = new Intent(ConfirmCallCarActivity.this,
						OtherBookActivity.class);
				intent2.putExtra("str", mTvContact.getText().toString());
				intent2.putExtra("areacode", mTvAreaCode.getText().toString());
				intent2.putExtra("country", mAreaName);

				startActivityForResult(intent2, LAUNCHER_OTHER_BOOK_ACTIVITY);
				break;
			default:
				break;
		}
	}

	/**
	 * Route callback from JRouteSearch: stores distance and duration, updates the labels, and
	 * starts the second wait-then-price thread.
	 */
	@Override
	public void onDriverPath(DrivePath path) {
		// 计算距离和时间，距离保留一位小数
		double distance = path.getDistance();
		long time = path.getDuration();
		// Distance comes in metres; dividing by 1000 gives kilometres.
		mKm = distance / 1000;
		BigDecimal bd = new BigDecimal(mKm);
		// Half-even rounding on the exact binary value: 12345 m gives 12.345, shown as 12.3, and
		// 12250 m gives exactly 12.25, which rounds to the even 12.2.
		bd = bd.setScale(1, BigDecimal.ROUND_HALF_EVEN);
		mKm = bd.doubleValue();
		mTvKm.setText(mKm + getString(R.string.km));
		// Duration comes in seconds and is cut to whole minutes: 1799 s gives 29.
		mMinutes = (int) (time / 60);
		mTvTime.setText(mMinutes + getString(R.string.minutes));

		// Spins until initData has set mCarIndex from the vehicle list, then posts to the handler
		// so getPrice runs on the main thread. For routed trips this post, made after mKm and
		// mMinutes are set, is the one that can get past the handler's zero check. It ends if the
		// screen closes first.
		new Thread() {
			public void run() {
				/**
				 * 等待车型加载完成后获取价格
				 */
				boolean isLoop = true;
				while (isLoop && !isFinishing()) {
					if (!TextUtil.isEmpty(mCarIndex)) {
						Message message = handler.obtainMessage();
						message.what = 1;
						handler.sendMessage(message);
						isLoop = false;
					}
				}
			}

		}.start();

	}

	/**
	 * Created while the activity is being constructed on the main thread, so handleMessage and
	 * getPrice run there even though the messages come from the waiting threads.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Drops any post that arrives before the route is known. Unlike the click paths, it
			// prices at mTime for every type, including "5".
			if (mMinutes != 0 && mKm != 0) {
				getPrice(mCarIndex, Data.province, mTime);
			}

			super.handleMessage(msg);
		}
	};
	/**
	 * Set when the time picker opens and cleared by the next CarCount call.
	 */
	boolean isSelectTime = false;

	/**
	 * Requests a quote for car type mIndex and updates the price views, the discount views and the
	 * book button. The province argument sets the quote's city, while the start and end locations
	 * always use the province values held in Data.
	 */
	private void getPrice(String mIndex, String province, String time) {
		// Each location carries the city name from checkCity, the encoded address text and a
		// Position built with longitude first, then latitude.
		final Location startPosi = new Location(checkCity(Data.province), Uri.encode(Data.start_location_str, "UTF-8"),
				new Position(mBeginPoint.getLongitude(), mBeginPoint.getLatitude()));
		final Location endPosi = new Location(checkCity(Data.end_province), Uri.encode(Data.end_location_str, "UTF-8"),
				new Position(mEndPoint.getLongitude(), mEndPoint.getLatitude()));


		// mKm and mMinutes are read when the request is built, and the currency is fixed at "usd".
		HttpASPNETRequest.getInstence().quote_new(mIndex, mUser.getMemberId(), mContext, mType,
				mKm, mMinutes, checkCity(province), time, "usd", startPosi, endPosi, new ServerCallback<String>() {
					@Override
					public void onSuccess(String response) {
						System.out.println(response);
						try {
							JSONObject object = new JSONObject(response);
							// Code 1 with a known route enables booking. Code 1 before the route
							// is known only resets the labels, and any other code disables booking
							// and shows the server message.
							if (object.getInt("code") == 1) {
								JSONObject dataObject = object.getJSONObject("data");
								// Checked again in the response because a quote sent from a click
								// can come back before onDriverPath has run.
								if (mMinutes != 0 && mKm != 0) {
									mBtnBook.setEnabled(true);
									dismissProgressDialog();

									// total_currency_fee is shown and later sent as the price, and
									// total_fee as the total fee; origin_currency_fee is the
									// struck-through price.
									mPrice = dataObject.getString("total_currency_fee");//折扣打折之后的价格
									mTotalFee = dataObject.getString("total_fee");
									mPriceDiscount = dataObject.getString("origin_currency_fee");
									mDiscountRate = dataObject.getString("discountDesc");

									// An empty discountDesc hides the struck-through price and the
									// description.
									if (TextUtil.isEmpty(mDiscountRate)) {
										mTvPriceDiscount.setVisibility(View.GONE);
										mTvDesc.setVisibility(View.GONE);
									} else {
										mTvPriceDiscount.setVisibility(View.VISIBLE);
										mTvDesc.setVisibility(View.VISIBLE);
										// Square brackets mark the text to highlight: "Save [10%]"
										// becomes "Save <font color='#da2420'>10%</font>" before
										// it is rendered as HTML.
										if (mDiscountRate.contains("[") || mDiscountRate.contains("]")) {
											String reverse_color = mDiscountRate.replace("[", "<font color='#da2420'>").replace("]", "</font>");
											mTvDesc.setText(Html.fromHtml(reverse_color));
										} else {
											mTvDesc.setText(mDiscountRate);
										}
										// The original price gets a "$" prefix here, while mPrice
										// is shown as the server sends it.
										mTvPriceDiscount.setText("$" + mPriceDiscount);

									}

									mTvPrice.setText(mPrice);
								} else {
									// The button state is left as it was; only the labels go back
									// to "calculating".
									dismissProgressDialog();
									mTvPrice.setText(getString(R.string.calculating));
									mTvPriceDiscount.setText(getString(R.string.calculating));
								}

							} else {
								// On any rejected quote, failed parse or failed request, booking
								// is disabled so a stale price cannot be submitted.
								dismissProgressDialog();
								mBtnBook.setEnabled(false);
								showToast(object.getString("message"));
								mTvPrice.setText(getString(R.string.calculating));
								mTvPriceDiscount.setText(getString(R.string.calculating));
							}
						} catch (JSONException e) {
							dismissProgressDialog();
							e.printStackTrace();
							mBtnBook.setEnabled(false);
							mTvPrice.setText(getString(R.string.calculating));
							mTvPriceDiscount.setText(getString(R.string.calculating));
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						// A network failure is treated like a rejected quote: no price, booking
						// disabled.
						dismissProgressDialog();
						mBtnBook.setEnabled(false);
						mTvPrice.setText(getString(R.string.calculating));
						mTvPriceDiscount.setText(getString(R.string.calculating));
						showToast(getString(R.string.toast_fail));
					}
				});
	}

	/**
	 * Handles two results: the contact picker, which fills the contact fields, and the login
	 * screen (request 4321), which sets isLoginBack for onResume and getUserInfo.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == LAUNCHER_OTHER_BOOK_ACTIVITY
				&& resultCode == RESULT_OK) {
			// Reads the extras without a null check on data; RESULT_OK from the contact screen is
			// expected to carry them.
			otherName = data.getStringExtra("otherName");
			otherPhone = data.getStringExtra("otherPhone");
			mAreaCode = data.getStringExtra("areaCode");
			mTvAreaCode.setText(data.getStringExtra("areaCode"));
			mAreaName = data.getStringExtra("areaName");
			// Stored as "name/phone"; orderSave splits on "/" to rebuild the passenger.
			mTvContact.setText(otherName + "/" + otherPhone);
			mTvPassengerName.setText(otherName);
			next.setVisibility(View.VISIBLE);


		} else if (requestCode == 4321
				&& resultCode == RESULT_OK) {
			// Never reset in this class, so once set it stays true while this screen lives.
			isLoginBack = true;
		}
	}

	/**
	 * Position of the selected car type; the row tap, the arrows and the peak-hour cancel button
	 * all read and write it.
	 */
	int index = 0;

	/**
	 * Set only by a successful login result.
	 */
	private boolean isLoginBack = false;

	/**
	 * Checks everything needed to book, then calls orderSave or opens the login or contact screen.
	 * Only the seat check uses the bean parameter; the time checks read mCarTypeBean.
	 */
	private void CarCount(CarBean bean) {
		// One call after the time picker opens is swallowed: it clears the flag and books nothing.
		if (isSelectTime){
			isSelectTime = false;
			return;
		}

		// If the chosen count is more than the car's seats, the count resets to 1 and the picker
		// reopens with the seat limit. For example, 5 people with a 4-seat car.
		if (Integer.valueOf(mPassengerCount)>bean.getSite_count()){
			mTvPassengerCount.setText("1" + getString(R.string.people));
			passengerSelector.setStartCount("1");
			passengerSelector.show(mCarTypeBean.getSite_count());
		}else{

			mAreaCode = mTvAreaCode.getText().toString();
			mNumber = mEtNum.getText().toString();

			// Flight types "1" and "2" and train types "3" and "4" need a number; the other types
			// pass without one.
			switch (mType) {
				case "1":
				case "2":
					if (TextUtil.isEmpty(mNumber)) {
						showToast(getString(R.string.toast_input_flight_number));
						return;
					}
					break;
				case "3":
				case "4":
					if (TextUtil.isEmpty(mNumber)) {
						showToast(getString(R.string.toast_input_train_number));
						return;
					}
					break;

				default:
					break;
			}

			// A non-empty member cid means logged in.
			if (!TextUtil.isEmpty(mUser.getMemberCid())) {//已登录
				// 未填写预订人
				if (TextUtil.isEmpty(mTvContact.getText().toString())) {
					// With no contact chosen, the contact screen opens prefilled with the user's
					// own phone, area code and country.
					Intent intent = new Intent(ConfirmCallCarActivity.this,
							OtherBookActivity.class);
					intent.putExtra("phone", mUser.getMobileNoarea());
					intent.putExtra("areacode", mUser.getAreaCode());
					intent.putExtra("country", mUser.getCountry());
					startActivityForResult(intent, LAUNCHER_OTHER_BOOK_ACTIVITY);

				} else {

					final String contactStr = mTvContact.getText().toString();

					// Immediate rides (type "5") skip the time check.
					if ("5".equals(mType)) {
						orderSave(contactStr);
					} else {
						if ("7".equals(mType)) {
							// 预约时间必须在一天之后
							Date time = DateUtil.parse(mTime, "yyyy-MM-dd HH:mm");//用户选择的时间
							Date nowTime = new Date(System.currentTimeMillis());//当前时间
							// Each time is cut to whole minutes before subtracting, so a chosen
							// time of next day 09:30 at 10:00 now gives 1410 minutes.
							long min = time.getTime() / 1000 / 60 - nowTime.getTime() / 1000 / 60;//转换为分钟计算时间差值
							// Day hire needs at least 1440 minutes, one day; the example's 1410
							// fails and shows the localized message.
							if ((int) min < 1440) {//一天之后
								String currentLanguage = getDefaultLanguage(mContext);
								if ("en".equals(currentLanguage)) {
									showToast("Please book day use car at least " + DateUtil.formatMin(1440) + " earlier.");
								} else if ("ja".equals(currentLanguage)) {
									showToast("お出かけした" + DateUtil.formatMin(1440) + " 前に " + mCarTypeBean.getName() + " ーを予約していてください");
								} else if ("ko".equals(currentLanguage)) {
									showToast("여행 " + DateUtil.formatMin(1440) + " 전에 " + mCarTypeBean.getName() + " 예약해 주세요.");
								} else if ("TW".equals(currentLanguage)) {
									showToast("請提前" + DateUtil.formatMin(1440) + " 預訂 " + mCarTypeBean.getName() + " 車型.");
								} else if ("zh".equals(currentLanguage)) {
									showToast("请提前" + DateUtil.formatMin(1440) + " 预订 " + mCarTypeBean.getName() + " 车型.");
								} else {
									showToast("Please book day use car at least " + DateUtil.formatMin(1440) + " earlier.");
								}
								dismissProgressDialog();

							} else {
								orderSave(contactStr);
							}

						} else {//普通情况 非包车
							//校验预约时间
							Date time = DateUtil.parse(mTime, "yyyy-MM-dd HH:mm");//用户选择的时间
							Date nowTime = new Date(System.currentTimeMillis());//当前时间
							// The same whole-minute difference, compared with the selected car
							// type's advance_time instead of a fixed day.
							long min = time.getTime() / 1000 / 60 - nowTime.getTime() / 1000 / 60;//转换为分钟计算时间差值
							// An earlier time than the car's advance_time is refused with a
							// message in the saved language; an unknown language gets the English
							// text.
							if ((int) min < mCarTypeBean.getAdvance_time()) {

								String currentLanguage = getDefaultLanguage(mContext);
								if ("en".equals(currentLanguage)) {
									showToast("Please book day use car at least " + DateUtil.formatMin(mCarTypeBean.getAdvance_time()) + " earlier.");
								} else if ("ja".equals(currentLanguage)) {
									showToast("お出かけした" + DateUtil.formatMin(mCarTypeBean.getAdvance_time()) + " 前に " + mCarTypeBean.getName() + " ーを予約していてください");
								} else if ("ko".equals(currentLanguage)) {
									showToast("여행 " + DateUtil.formatMin(mCarTypeBean.getAdvance_time()) + " 전에 " + mCarTypeBean.getName() + " 예약해 주세요.");
								} else if ("TW".equals(currentLanguage)) {
									showToast("請提前" + DateUtil.formatMin(mCarTypeBean.getAdvance_time()) + " 預訂 " + mCarTypeBean.getName() + " 車型.");
								} else if ("zh".equals(currentLanguage)) {
									showToast("请提前" + DateUtil.formatMin(mCarTypeBean.getAdvance_time()) + " 预订 " + mCarTypeBean.getName() + " 车型.");
								} else {
									showToast("Please book day use car at least " + DateUtil.formatMin(mCarTypeBean.getAdvance_time()) + " earlier.");
								}
								dismissProgressDialog();

							} else {
								orderSave(contactStr);
							}

						}
					}
				}
			} else {
				// 如果未登录，跳转登陆页面
				Intent intent = new Intent(mContext, LoginActivity.class);
				// Request 4321 is the code onActivityResult checks to set isLoginBack.
				startActivityForResult(intent, 4321);

			}
		}


	}

	/**
	 * Book action entry; passes mCarTypeBean, which is only set after initData's car list arrives.
	 */
	public void onCall(View view) {
		CarCount(mCarTypeBean);
	}

	/**
	 * Reads the "language" key from the "LanguageSetting" preferences, defaulting to "en";
	 * CarCount matches "en", "ja", "ko", "TW" and "zh".
	 */
	private String getDefaultLanguage(Context context) {
		String language = "en";
		SharedPreferences languageSettings = context.getSharedPreferences("LanguageSetting", MODE_PRIVATE);
		if (languageSettings != null) {
			language = languageSettings.getString("language", "en");

		}
		return language;
	}

	/**
	 * Checks for a duplicate order first, asks for confirmation if one exists, then hands the
	 * built order parts to doBookOrder.
	 */
	private void orderSave(String contactStr) {
		showProgressDialog(getString(R.string.submit));
		final Location startPosi = new Location(checkCity(Data.province), Uri.encode(Data.start_location_str, "UTF-8"),
				new Position(mBeginPoint.getLongitude(), mBeginPoint.getLatitude()));

		final Location endPosi = new Location(checkCity(Data.end_province), Uri.encode(Data.end_location_str, "UTF-8"),
				new Position(mEndPoint.getLongitude(), mEndPoint.getLatitude()));

		// The same number and time go into both the flight and train objects; only one is relevant
		// to a given type.
		final Flight flight = new Flight(mNumber, mTime, mTime);
		final Train train = new Train(mNumber, mTime, mTime);

		// The contact must contain "/": "Name/5550100" with area code "1" gives the name "Name"
		// and the phone "15550100". Without a "/", index 1 does not exist and this throws.
		final Passenger passenger = new Passenger(
				contactStr.split("/")[0],
				mAreaCode + contactStr.split("/")[1], mUser.getEmail());

		// The repeat check runs before any order is created; a failure here stops the booking with
		// a toast.
		HttpASPNETRequest.getInstence().repeat(mUser.getMemberId(), mContext,
				new ServerCallback<String>() {
					@Override
					public void onSuccess(String response) {
						try {
							JSONObject object = new JSONObject(response);
							if (object.getInt("code") == 1) {
								String data = object.getString("data");
								// Compared case-insensitively, so "True" also counts as a
								// duplicate.
								if ("true".equals(data.toLowerCase())) {
									AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
									builder.setCancelable(false);
									builder.setInverseBackgroundForced(false);

									builder.setMessage(R.string.tip_text_copy_order)
											.setNegativeButton(R.string.tip_text_copy_order_cancel, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													dismissProgressDialog();
												}
											}).
											setPositiveButton(R.string.tip_text_copy_order_next, new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {

													dialog.dismiss();

													doBookOrder(startPosi, endPosi, flight, train, passenger);

												}
											}).show();
								} else {
									// No duplicate, so booking goes ahead at once with the
									// progress dialog still showing.
									doBookOrder(startPosi, endPosi, flight, train, passenger);
								}

							} else {
								// Any other code stops booking and shows the server message.
								dismissProgressDialog();
								showToast(object.getString("message"));
							}
						} catch (JSONException e) {
							dismissProgressDialog();
							showToast(getString(R.string.toast_fail));
							e.printStackTrace();
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						dismissProgressDialog();
						showToast(getString(R.string.toast_fail));
					}
				});
	}

	/**
	 * Asks the server whether the trip falls in a night or peak period before saving. Code 1 saves
	 * at once, code 2 shows the overlay and waits for the user, and other codes only close the
	 * dialog.
	 */
	private void doBookOrder(Location startPosi, Location endPosi, Flight flight, Train train, Passenger passenger) {
		// Only the type, car code, time and start location go to this check.
		HttpASPNETRequest.getInstence().createNewNight(mContext, mType, mCarIndex, mTime, startPosi, new ServerCallback<String>() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject object = new JSONObject(response);
					if (object.getInt("code") == 1) {
						HttpASPNETRequest.getInstence().saveOrder(mUser.getMemberId(), mUser.getMemberCid(), mType,
								mTime, mKm, mMinutes, mCarIndex, startPosi, endPosi, passenger, mPassengerCount, flight, train, mTotalFee, mPrice,
								"usd", mContext, mDays, new ServerCallback<String>() {

									@Override
									public void onSuccess(
											String response) {
										System.out.print(response);
										dismissProgressDialog();
										final OrderBean bean = new OrderBean();
										try {
											JSONObject object = new JSONObject(response);
											if (object.getInt("code") == 1) {
												JSONObject dataObject = object.getJSONObject("data");
												// data_type 0 means the order was created; any other
												// value is a service problem, shown with the
												// server's message.
												final int data_type = dataObject.getInt("data_type");
												// The order summary mixes server fields with local
												// ones (mType, mNumber and the address text) before
												// opening the confirmation screen.
												if (data_type == 0) {
													bean.setCarType(dataObject.getString("vehicle"));
													bean.setDate(dataObject.getString("start_time"));
													bean.setFlightStartDate(dataObject.getString("start_time"));
													bean.setServerTypeText(dataObject.getString("use_type"));
													bean.setServerType(mType);
													bean.setDays(dataObject.getString("days"));
													bean.setFlightNo(mNumber);
													bean.setStart(Data.start_location_str);
													bean.setEnd(Data.end_location_str);
													bean.setPrice(dataObject.getString("total_currency_fee"));
													bean.setTotalFee(dataObject.getString("total_fee"));
													bean.setOrderNum(dataObject.getString("order_number"));

													Intent intent = new Intent(mContext, ConfirmOrderActivity.class);
													intent.putExtra("order", bean);
													startActivity(intent);
												} else {
													// The dialog cannot be dismissed by back or by
													// tapping outside, only by its button.
													AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
													builder.setCancelable(false);
													builder.setMessage(dataObject.getString("data_type_message"))
															.setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
																public void onClick(DialogInterface dialog, int id) {
																	//客户端处理
																	if (!TextUtil.isEmpty(data_type + "")) {
																		// data_type + "" is never empty, so the button
																		// always takes this path; with no fail listener set,
																		// the screen stays open.
																		if (mFailListener != null) {
																			mFailListener.serviceType(data_type + "");
																			finish();
																		}
																	} else {
																		dialog.dismiss();
																	}

																}
															}).show();


												}
											} else {
												dismissProgressDialog();
												// Code 9 logs the user out; any other non-1 code
												// shows the server message.
												if (object.getInt("code") == 9) {
													IntentUtils
															.logout(mApp, mContext, "1");
												} else {
													showToast(object.getString("message"));
												}
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onError(Throwable ex,
														boolean isOnCallback) {
										dismissProgressDialog();
										showToast(getString(R.string.toast_fail));
									}
								});

					} else {
						dismissProgressDialog();

						// Code 2 shows the overlay with title, message and button texts from the
						// server. Identification "0" shows the night image and "1" the peak image.
						if (object.getInt("code") == 2) {//夜间弹框
							mRlNightTip.setVisibility(View.VISIBLE);
							JSONObject dataObject = object.getJSONObject("data");
							String title = dataObject.getString("title");
							String message = dataObject.getString("message");
							String buttonNo = dataObject.getString("buttonNo");
							String buttonYes = dataObject.getString("buttonYes");
							final String Identification = dataObject.getString("Identification");

							if ("0".equals(Identification)) {
								mImg.setImageResource(R.mipmap.night_tip);
							} else if ("1".equals(Identification)) {
								mImg.setImageResource(R.mipmap.gaofeng_tip);
							}

							mTvTitle.setText(title);
							mTvMessage.setText(message);
							mBtnCancel.setText(buttonNo);
							mBtnAgree.setText(buttonYes);

							// The listeners are replaced each time the overlay is shown, so they
							// always use this call's locations, passenger and Identification.
							mBtnAgree.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mRlNightTip.setVisibility(View.GONE);

									// 确认后继续下单
									showProgressDialog(getString(R.string.submit));
									// Confirming saves the order with the same arguments and
									// response handling as the code-1 path above.
									HttpASPNETRequest.getInstence().saveOrder(mUser.getMemberId(), mUser.getMemberCid(), mType,
											mTime, mKm, mMinutes, mCarIndex, startPosi, endPosi, passenger, mPassengerCount, flight, train, mTotalFee, mPrice,
											"usd", mContext, mDays, new ServerCallback<String>() {

												@Override
												public void onSuccess(String response) {
													System.out.print(response);
													dismissProgressDialog();
													final OrderBean bean = new OrderBean();
													try {
														JSONObject object = new JSONObject(response);
														if (object.getInt("code") == 1) {
															JSONObject dataObject = object.getJSONObject("data");
															final int data_type = dataObject.getInt("data_type");
															if (data_type == 0) {
																bean.setCarType(dataObject.getString("vehicle"));
																bean.setDate(dataObject.getString("start_time"));
																bean.setFlightStartDate(dataObject.getString("start_time"));
																bean.setServerTypeText(dataObject.getString("use_type"));
																bean.setServerType(mType);
																bean.setDays(dataObject.getString("days"));
																bean.setFlightNo(mNumber);
																bean.setStart(Data.start_location_str);
																bean.setEnd(Data.end_location_str);
																bean.setPrice(dataObject.getString("total_currency_fee"));
																bean.setTotalFee(dataObject.getString("total_fee"));
																bean.setOrderNum(dataObject.getString("order_number"));

																Intent intent = new Intent(mContext, ConfirmOrderActivity.class);
																intent.putExtra("order", bean);
																startActivity(intent);
															} else {
																AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
																builder.setCancelable(false);
																builder.setMessage(dataObject.getString("data_type_message"))
																		.setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
																			public void onClick(DialogInterface dialog, int id) {
																				//客户端处理
																				if (!TextUtil.isEmpty(data_type + "")) {
																					if (mFailListener != null) {
																						mFailListener.serviceType(data_type + "");
																						finish();
																					}
																				} else {
																					dialog.dismiss();
																				}

																			}
																		}).show();


															}
														} else {
															dismissProgressDialog();
															if (object.getInt("code") == 9) {
																IntentUtils
																		.logout(mApp, mContext, "1");
															} else {
																showToast(object.getString("message"));
															}
														}
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}

												@Override
												public void onError(Throwable ex,
																	boolean isOnCallback) {
													dismissProgressDialog();
													showToast(getString(R.string.toast_fail));
												}
											});
								}
							});


							// Cancelling only hides the overlay, except during peak time, when it
							// also moves to the next car type and prices it, as the down arrow
							// does.
							mBtnCancel.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mRlNightTip.setVisibility(View.GONE);

									// Nothing moves when the last car type is already selected.
									if ("1".equals(Identification)) {//高峰期
										int length = mData.size();

										if (index < length - 1) {
											up_btn.setEnabled(true);
											if (index == length - 2) {
												down_btn.setEnabled(false);
											}
											index++;
											mRecyclerView.scrollToPosition(index);
											mRecyclerViewAdapter.setDefSelect(index);

											mTvPrice.setText(getString(R.string.calculating));
											mTvPriceDiscount.setText(getString(R.string.calculating));
											showProgressDialog(getString(R.string.loading));
											mCarTypeBean = mData.get(index);
											mCarIndex = mData.get(index).getC() + "";

											if ("5".equals(mType)) {
												getPrice(mCarIndex, Data.province, DateUtil.format(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm"));
											} else {
												getPrice(mCarIndex, Data.province, mTime);
											}
										}
									}


								}
							});

						}
					}
				} catch (JSONException e) {
					dismissProgressDialog();
					showToast(getString(R.string.toast_fail));
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				dismissProgressDialog();
				showToast(getString(R.string.toast_fail));
			}
		});
	}


	/**
	 * Refreshes the local user from the app, then fetches profile details when logged in and fills
	 * an empty contact with the user's own name and number.
	 */
	private void getUserInfo() {
		mUser = mApp.getUserView();
		// With no member cid the contact fields are left as they are.
		if (TextUtil.isEmpty(mUser.getMemberCid())) {
			return;
		}
		// 调用接口，获取个人信息
		HttpASPNETRequest.getInstence().memberDetails(mUser.getMemberId(),
				mContext, mUser.getMemberCid(),
				new ServerCallback<String>() {
					// Success, a non-1 code and a network error all end by filling an empty
					// contact; success uses the fresh profile, the others use the cached user.
					@Override
					public void onSuccess(String response) {
						System.out.println(response);
						JSONObject object;
						try {
							object = new JSONObject(response);
							if (object.getInt("code") == 1) {
								JSONObject dataObject = object
										.getJSONObject("data");
								JSONObject phoneObject = dataObject
										.getJSONObject("phone");

								UserView user = new UserView();
								user.setAreaCode(phoneObject
										.getString("area"));
								user.setMobileNoarea(phoneObject
										.getString("number"));
								user.setCountry(dataObject
										.getString("nationality"));
								user.setName(dataObject.getString("fullname"));
								// Stored as "+" followed by the area and the number, for example
								// area "1" and number "5550100" give "+15550100".
								user.setPhone("+" + phoneObject.getString("area") + phoneObject.getString("number"));
								user.setAvatarUrl(dataObject.getString("face"));
								user.setGender(dataObject.getString("gender"));
								user.setEmail(dataObject.getString("email"));
								// mUser keeps the older object here unless isLoginBack is set
								// below.
								mApp.updateUser(user);

								mAreaCode = user.getAreaCode();

								// Only after a login return are the area code view and country
								// replaced, and only when no contact has been chosen yet.
								if (isLoginBack) {
									mUser = mApp.getUserView();
									if (TextUtil.isEmpty(mTvContact.getText().toString())) {
										mTvAreaCode.setText(mUser.getAreaCode());
										mAreaName = mUser.getCountry();
									}
								}


								// A contact already chosen is kept; an empty one gets the user's
								// name and number, and without a name the next arrow is hidden.
								if (TextUtil.isEmpty(mTvContact.getText().toString())) {
									if (!TextUtil.isEmpty(user.getName())) {
										mTvContact.setText(user.getName() + "/" + user.getMobileNoarea());
										mTvPassengerName.setText(user.getName());
										next.setVisibility(View.VISIBLE);
									} else {
										next.setVisibility(View.GONE);
									}
								}


							} else {
								// A non-1 code falls back to the user cached in the app.
								mUser = mApp.getUserView();


								if (isLoginBack) {

									if (TextUtil.isEmpty(mTvContact.getText().toString())) {
										mTvAreaCode.setText(mUser.getAreaCode());
										mAreaName = mUser.getCountry();
									}
								}


								if (TextUtil.isEmpty(mTvContact.getText().toString())) {
									if (!TextUtil.isEmpty(mUser.getName())) {
										mTvContact.setText(mUser.getName() + "/" + mUser.getMobileNoarea());
										mTvPassengerName.setText(mUser.getName());
										next.setVisibility(View.VISIBLE);
									} else {
										next.setVisibility(View.GONE);
									}
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						System.out.println(ex.toString());

						// A failed request also falls back to the cached user, so the contact can
						// still be filled offline.
						mUser = mApp.getUserView();

						if (isLoginBack) {
							if (TextUtil.isEmpty(mTvContact.getText().toString())) {
								mTvAreaCode.setText(mUser.getAreaCode());
								mAreaName = mUser.getCountry();
							}
						}


						if (TextUtil.isEmpty(mTvContact.getText().toString())) {
							if (!TextUtil.isEmpty(mUser.getName())) {
								mTvContact.setText(mUser.getName() + "/" + mUser.getMobileNoarea());
								mTvPassengerName.setText(mUser.getName());
								next.setVisibility(View.VISIBLE);
							} else {
								next.setVisibility(View.GONE);
							}
						}

					}
				});
	}
}
