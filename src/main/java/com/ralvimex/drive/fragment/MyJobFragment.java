/*
 * Loads the driver's shift trips from the server and shows them in two tabs, one for completed
 * trips and one for upcoming trips. Tapping a trip requests its details and hands them to the host
 * activity. A resume or a refresh calls getMyShiftDetails, and processMyShiftsResponse sorts the
 * trip rows into two ";"-joined strings. Those strings are stored in shared preferences under
 * MYSHIFTCOMPLETED and MYSHIFTSINCOMPLETED, then a new pager adapter is installed. Each
 * TripListFragment page reads its string back in LoadDatalist, so the preferences must be written
 * before the pages are built. Static fields such as preference, newhelper, GpsdataElements and
 * LoginOTpData carry state between the outer and nested classes.
 */
package com.ralvimex.drive.fragment;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.lorralin.rydecaptain.R;
import com.ralvimex.drive.adapter.MyJobsListAdapter;
import com.ralvimex.drive.farecomponent.data.GetFareComponent;
import com.ralvimex.drive.farecomponent.placeholder.FareholderContent;
import com.ralvimex.drive.farecomponent.viewmodel.AddExpenseViewModel;
import com.ralvimex.drive.firebase.FirebaseUtility;
import com.ralvimex.drive.fragment.placeholder.PlaceholderContent;
import com.ralvimex.drive.helper.Helper;
import com.ralvimex.drive.interfaces.ApiResponseInterface;
import com.ralvimex.drive.interfaces.MessageReceived;
import com.ralvimex.drive.model.EmsRowItems;
import com.ralvimex.drive.model.GpsdataElements;
import com.ralvimex.drive.network.Locations;
import com.ralvimex.drive.network.RequestManager;
import com.ralvimex.drive.services.GPRSService;
import com.ralvimex.drive.utilities.DriverAppTagEvents;
import com.ralvimex.drive.utilities.DriverAppTagEventsKt;
import com.ralvimex.drive.utilities.LoginOTpData;
import com.ralvimex.drive.utilities.PagerSlidingTabStrip;
import com.ralvimex.drive.utilities.RydeEventsSetup;
import com.ralvimex.drive.utilities.SharedPreference;
import com.ralvimex.drive.utilities.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Host screen for the tab strip and pager; it refetches trips on every resume and from the refresh
 * menu item.
 */
public class MyJobFragment extends BaseFragment {
	PagerSlidingTabStrip tabsStrip;
	ViewPager viewPager;
	Helper helper;
	/**
	 * Static so the static nested TripListFragment can frame error logs with it; it is only
	 * assigned in this class's onCreate.
	 */
	private static Helper newhelper;
	/**
	 * Shared with TripListFragment, which reassigns this same static field in its onCreateView.
	 */
	static SharedPreference preference;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call the fragment gets no onCreateOptionsMenu callback and the refresh item
		// never appears.
		setHasOptionsMenu(true);
		helper = new Helper(getActivity());
		newhelper = new Helper(getActivity());
		preference = new SharedPreference(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the lists pick up server-side status changes after the user
		// comes back from a trip screen.
		getMyShiftDetails();
	}

	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_job_list, menu);
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		int id = item.getItemId();
		// The refresh item reruns the same request, and returning true marks the selection as
		// handled.
		if (id == R.id.item_refresh) {
			getMyShiftDetails();

			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_myjobs, container, false);
		// Both views are kept for processMyShiftsResponse; onCreateView runs before onResume, so
		// they exist when the first response arrives.
		viewPager = rootView.findViewById(R.id.viewpager);
		tabsStrip = rootView.findViewById(R.id.tabs);
		return rootView;

	}

	public void getMyShiftDetails() {
		final JSONObject params = new JSONObject();
		try {
			// If framing the command throws, the stack trace is printed and the request still goes
			// out with an empty params object.
			params.put("MyShiftsCMD", helper.frameMyShiftCmd());

		} catch (Exception e) {
			e.printStackTrace();
		}
		RequestManager request = new RequestManager(getActivity(), true, "Please Wait", new ApiResponseInterface() {
			@Override
			public void onResponse(JSONObject response) {
				processMyShiftsResponse(response);
			}

			@Override
			public void onFailure(String errorString) {
				showToast(errorString);
				FirebaseUtility utility = FirebaseUtility.INSTANCE;
				String uid = utility.getUUID();
				HashMap<String, Object> body = utility.getHashMapFromJson(params.toString());
				// On failure the request params are turned into a map and logged with the device
				// UUID under the "MyShifts" tag; requireActivity throws if the fragment has
				// already been detached.
				utility.logErrorData(requireActivity(), "MyShifts", body, String.valueOf(errorString), uid);
			}
		});
		request.makeRequest("MyShifts", params);
	}

	/**
	 * Each of the EMS, PlannedTrip, RAC and TAXI fields is split on "|", and the piece at index 1
	 * is split on ";" into rows whose fields are "~"-separated. For example, "X|a~b~c~2;d~e~f~1"
	 * gives two rows: field 3 of "a~b~c~2" contains "2", so it goes to completed, and "d~e~f~1"
	 * goes to upcoming. Every row is re-appended with a trailing ";".
	 */
	public void processMyShiftsResponse(JSONObject jsonobj) {
		// Saves the selected tab so that installing a new adapter below does not jump back to the
		// first tab.
		int position = viewPager.getCurrentItem();
		StringBuilder completedoutputTrips = new StringBuilder();
		StringBuilder inCompletedoutputTrips = new StringBuilder();


		try {
			// A trip counts as completed when its status field contains "2"
			if (!jsonobj.getString("EMS").contains("Trip unavailable")) {
				String[] inputTrips1 = jsonobj.getString("EMS").split("\\|")[1].split(";");
				for (String rowItem : inputTrips1) {
					// This is a substring test, so any status text holding the digit 2 counts as
					// completed, and rows with fewer than four fields throw.
					if (rowItem.split("~")[3].contains("2")) {
						completedoutputTrips.append(rowItem).append(";");
					} else {
						inCompletedoutputTrips.append(rowItem).append(";");
					}
				}
			}

			if (!jsonobj.getString("PlannedTrip").contains("Trip unavailable")) {

				String[] inputTrips2 = jsonobj.getString("PlannedTrip").split("\\|")[1].split(";");
				for (String rowItem : inputTrips2) {
					if (rowItem.split("~")[3].contains("2")) {
						completedoutputTrips.append(rowItem).append(";");
					} else {
						inCompletedoutputTrips.append(rowItem).append(";");
					}
				}
			}
			if (!jsonobj.getString("RAC").contains("Trip unavailable")) {
				String[] inputTrips3 = jsonobj.getString("RAC").split("\\|")[1].split(";");
				for (String rowItem : inputTrips3) {
					// RAC rows keep their status at index 6, so they need at least seven fields.
					if (rowItem.split("~")[6].contains("2")) {
						completedoutputTrips.append(rowItem).append(";");
					} else {
						inCompletedoutputTrips.append(rowItem).append(";");
					}
				}
			}
			if (!jsonobj.getString("TAXI").contains("Trip unavailable")) {
				String[] inputTrips4 = jsonobj.getString("TAXI").split("\\|")[1].split(";");
				for (String rowItem : inputTrips4) {
                    // Every TAXI row goes to the completed string with no status check.
                    completedoutputTrips.append(rowItem).append(";");
				}
			}

			// These keys are read back by TripListFragment.LoadDatalist; both are written before
			// the adapter below creates any page.
			preference.putString("MYSHIFTCOMPLETED", completedoutputTrips.toString());
			preference.putString("MYSHIFTSINCOMPLETED", inCompletedoutputTrips.toString());
			// A fresh adapter is installed each time, and with getItemPosition returning
			// POSITION_NONE the pages are rebuilt and reread the preferences.
			viewPager.setAdapter(new TripFragmentPagerAdapter(getChildFragmentManager(), getActivity()));
			tabsStrip.setViewPager(viewPager);
			viewPager.getAdapter().notifyDataSetChanged();
			viewPager.setCurrentItem(position);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Always two pages, and each page receives a 1-based page number that decides which stored
	 * list it shows.
	 */
	public static class TripFragmentPagerAdapter extends FragmentStatePagerAdapter {

		public TripFragmentPagerAdapter(FragmentManager fm, Context nContext) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 becomes page 1 (completed) and position 1 becomes page 2 (upcoming),
			// matching the cases in LoadDatalist and onCreateView.
			return TripListFragment.newInstance(position + 1);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
				case 0:
					return "COMPLETED";
				case 1:
					return "UPCOMING";
				default:
					return null;
			}
		}

		@Override
		public int getItemPosition(@NonNull Object object) {
			// POSITION_NONE tells the pager that no existing page is reusable, so
			// notifyDataSetChanged recreates both pages.
			return POSITION_NONE;
		}
	}

	/**
	 * One tab page that rebuilds its trip list from the stored string; a tap on a trip fetches the
	 * trip details.
	 */
	public static class TripListFragment extends BaseFragment implements MyJobsListAdapter.ItemClickListener {
		/**
		 * The host activity's callback, which receives the "Response" text of a successful
		 * trip-details request.
		 */
		MessageReceived msgreceived;
		RecyclerView recyclerView;
		TextView txtJobCount;
		MyJobsListAdapter mCompletedAdapter;
		MyJobsListAdapter mInCompletedAdapter;
		private int mPage;
		private Context mContext;
		/**
		 * LoadDatalist only appends to these lists and never clears them.
		 */
		List<EmsRowItems> inCompleteTrips = new ArrayList<>();
		List<EmsRowItems> completedTrips = new ArrayList<>();
		private AddExpenseViewModel addExpenseViewModel;


		/**
		 * The page number travels in the arguments bundle, so it survives when the framework
		 * recreates the fragment, and onCreate reads it back into mPage.
		 */
		public static TripListFragment newInstance(int page) {
			Bundle args = new Bundle();
			args.putInt("ARG_PAGE", page);
			TripListFragment fragment = new TripListFragment();
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public void onAttach(@NonNull Context context) {
			super.onAttach(context);
			if (context != null) {
				mContext = context;
			}

			try {
				// The host activity must implement MessageReceived; if it does not, attaching
				// fails with a ClassCastException.
				msgreceived = (MessageReceived) context;
			} catch (ClassCastException e) {
				throw new ClassCastException(context.toString() + " must implement onSomeEventListener");
			}
		}


		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// getArguments is only non-null when the fragment was built through newInstance.
			mPage = getArguments().getInt("ARG_PAGE");
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.activity_trip_list, container, false);
			// Assigns the outer class's static preference field, not a field of this page.
			preference = new SharedPreference(mContext);
			recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
			LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
			recyclerView.setLayoutManager(layoutManager);
			recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
			recyclerView.setItemAnimator(new DefaultItemAnimator());

			txtJobCount = view.findViewById(R.id.txt_jobCount);
			LoadDatalist();
			addExpenseViewModel = new ViewModelProvider(this).get(AddExpenseViewModel.class);
			// When the stored expense list is empty and fare components have been loaded
			// (getJobPacket fills them), each component is inserted as a placeholder item whose id
			// is its index; two components give items 0 and 1.
			addExpenseViewModel.getExpenses().observe(getViewLifecycleOwner(), list -> {
				if (list.isEmpty() && addExpenseViewModel.getGetFareComponents() != null) {
					ArrayList<GetFareComponent> getFareComponents = addExpenseViewModel.getGetFareComponents();
					for (int i = 0; i < getFareComponents.size(); i++) {
						addExpenseViewModel.insertChargesDetails(new FareholderContent.PlaceholderItem(i, getFareComponents.get(i).getKey(),
								String.valueOf(getFareComponents.get(i).getAmount()), getFareComponents.get(i).isApplicable(),
								getFareComponents.get(i).isInclusive()));
					}
				}

			});

			// The page's root view is tagged with its tab title, so it can be looked up by tag.
			switch (mPage) {
				case 1:
					view.setTag("COMPLETED");
					break;
				case 2:
					view.setTag("UPCOMING");
					break;
			}

			return view;
		}

		/**
		 * A stored string of five characters or fewer is treated as having no trips. The count
		 * shown is the number of ";"-separated rows; "a;b;" gives 2 because String.split drops the
		 * trailing empty piece. The row type is matched by substring, so a row naming two types is
		 * added twice, and a row naming none is counted but not listed.
		 */
		private void LoadDatalist() {

			switch (mPage) {
				case 1: {
					String outputTrips = preference.getString("MYSHIFTCOMPLETED", "");
					try {
						if (outputTrips.length() > 5) {
							String[] parsedTrips = outputTrips.split(";");
							txtJobCount.setText("Total Trips : " + String.valueOf(parsedTrips.length));
							for (String parseText : parsedTrips) {
								if (parseText.contains("EMS")) {
									String[] parsedRowItems = parseText.split("\\~");
									completedTrips.add(new EmsRowItems("EMS", parsedRowItems[0], parsedRowItems[1], parsedRowItems[2]));
								}
								if (parseText.contains("PlannedTrip")) {
									String[] parsedRowItems = parseText.split("\\~");
									completedTrips.add(new EmsRowItems("PlannedTrip", parsedRowItems[0], parsedRowItems[1], parsedRowItems[2]));
								}
								if (parseText.contains("RAC")) {
									String[] parsedRowItems = parseText.split("\\~");
									// Completed RAC rows need at least twelve fields, since index
									// 11 is read.
									completedTrips.add(new EmsRowItems("RAC", parsedRowItems[7], parsedRowItems[8], parsedRowItems[11], parsedRowItems[10], parsedRowItems[9], parsedRowItems[2], parsedRowItems[0], parsedRowItems[5]));
								}
								if (parseText.contains("TAXI")||parseText.contains("METER TARIFF"))
								{
									String[] parsedRowItems = parseText.split("\\~");
									// Rows containing "METER TARIFF" are listed as TAXI, and they
									// need at least thirteen fields.
									completedTrips.add(new EmsRowItems("TAXI",parsedRowItems[8],parsedRowItems[9],parsedRowItems[12],parsedRowItems[11],parsedRowItems[10]));
								}

							}

							// The boolean passed to the adapter is true for the completed page and
							// false for the upcoming page.
							mCompletedAdapter = new MyJobsListAdapter(completedTrips, true, this);
							recyclerView.setAdapter(mCompletedAdapter);
						} else {
							txtJobCount.setText("Total Trips : 0");

						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
					break;
				case 2: {
					String outputTrips = preference.getString("MYSHIFTSINCOMPLETED", "");
					try {
						if (outputTrips.length() > 5) {
							String[] parsedTrips = outputTrips.split(";");
							txtJobCount.setText("Total Trips : " + String.valueOf(parsedTrips.length));
							for (String parseText : parsedTrips) {
								if (parseText.contains("EMS")) {
									String[] parsedRowItems = parseText.split("\\~");
									inCompleteTrips.add(new EmsRowItems("EMS", parsedRowItems[0], parsedRowItems[1], parsedRowItems[2]));
								}
								if (parseText.contains("PlannedTrip")) {
									String[] parsedRowItems = parseText.split("\\~");
									inCompleteTrips.add(new EmsRowItems("PlannedTrip", parsedRowItems[0], parsedRowItems[1], parsedRowItems[2]));
								}
								if (parseText.contains("RAC")) {
									String[] parsedRowItems = parseText.split("\\~");
									// Unlike the completed page, upcoming RAC rows take their
									// second value from index 1 instead of 7.
									inCompleteTrips.add(new EmsRowItems("RAC", parsedRowItems[1], parsedRowItems[8], parsedRowItems[11], parsedRowItems[10], parsedRowItems[9], parsedRowItems[2], parsedRowItems[0], parsedRowItems[5]));
								}
								if (parseText.contains("TAXI")||parseText.contains("METER TARIFF"))
								{
									String[] parsedRowItems = parseText.split("\\~");
									inCompleteTrips.add(new EmsRowItems("TAXI",parsedRowItems[8],parsedRowItems[9],parsedRowItems[12],parsedRowItems[11],parsedRowItems[10]));
								}
							}
							mInCompletedAdapter = new MyJobsListAdapter(inCompleteTrips, false, this);
							recyclerView.setAdapter(mInCompletedAdapter);

						} else {
							txtJobCount.setText("Total Trips : 0");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
					break;
			}
		}

		@Override
		public void onItemClick(View v, EmsRowItems tripData) {
			// A latitude of exactly 0.0 is treated as having no GPS fix, so one direct location
			// lookup is tried and its result is stored in the shared static fields.
			if (GpsdataElements.latitude == 0.0) {
				Location location = Locations.getCurrentLocation(getActivity());
				if (location != null) {
					GpsdataElements.latitude = location.getLatitude();
					GpsdataElements.longitude = location.getLongitude();
				} else {
					showToast("Unable to fetch Location. Try Again.");
				}
			}

			if (GpsdataElements.latitude != 0) {
				if (tripData.getJobType().contains("EMS")) {
					// For EMS and PlannedTrip rows, only the part after the first "/" of the shift
					// time is sent, so "A/B" sends "B"; a value without "/" throws here.
					showTripStartPage(tripData.getJobType(), tripData.getShiftTime().split("\\/")[1], tripData.getRouteId(), tripData.getShiftType());
				} else if (tripData.getJobType().contains("PlannedTrip")) {
					showTripStartPage(tripData.getJobType(), tripData.getShiftTime().split("\\/")[1], tripData.getRouteId(), tripData.getShiftType());
				} else {
					// All other types send the pickup time, job number and trip type instead.
					showTripStartPage(tripData.getJobType(), tripData.getPickupTime(), tripData.getJobno(), tripData.getTripType());
				}
			} else {
				Toast.makeText(getActivity(), "Unable to fetch Location. Try Again.", Toast.LENGTH_LONG).show();
			}
		}

		private void showTripStartPage(final String jobtype, final String starttime, final String tripcode,
									   final String triptype) {
			// Requires a non-zero latitude; a zero value only shows a toast.
			if (GpsdataElements.latitude != 0) {
				getJobPacket(jobtype, starttime, tripcode, triptype);

			} else {
				showToast("Mobile app gps has not been fixed..");
			}
		}

		/**
		 * Builds the analytics event from LoginOTpData statics; it runs only after a successful
		 * details response, once the request number, trip type and booking type have been set.
		 */
		private void callUpcomingTripClickedEvents() {
			DriverAppTagEvents tagEvents = DriverAppTagEvents.NEWTRIP_RYD_CAPTAIN;
			HashMap map = new HashMap<>();
			map.put(RydeEventsSetup.getOperator_Name(), LoginOTpData.getVendorname());
			map.put(RydeEventsSetup.getOperator_ID(), LoginOTpData.getVendorid());
			map.put(RydeEventsSetup.getDrivers_Location(), DriverAppTagEventsKt.getNonNullLatitude() + " " + DriverAppTagEventsKt.getNonNullLongiitude());
			map.put(RydeEventsSetup.getOperator_Email_ID(), LoginOTpData.getVendorEmailid());
			map.put(RydeEventsSetup.getVehicle_number(), LoginOTpData.getVehicleNumber());
			map.put(RydeEventsSetup.getDriver_number(), LoginOTpData.getPhoneNumber());
			map.put(RydeEventsSetup.getOTP_entered(), LoginOTpData.getOtpEntered());
			map.put(RydeEventsSetup.getDuty_mode(), LoginOTpData.getDuty_mode());
			map.put(RydeEventsSetup.getUpcoming_Trip_ID(), LoginOTpData.getRequest_number());
			map.put(RydeEventsSetup.getPickupDate_Time(), LoginOTpData.getRequested_pickuptime());
			map.put(RydeEventsSetup.getBooking_Type(), LoginOTpData.getBookingType());

			map.put(RydeEventsSetup.getTrip_Type(), LoginOTpData.getTypeof_trip());
			map.put(RydeEventsSetup.getTracking_Status(), LoginOTpData.getTrackingStatus());
			tagEvents.setMaps(map);
			PlaceholderContent.getRydeEventsSetup().
					passRydeEvents(tagEvents);

		}

		/**
		 * The trip code and trip type are stored in LoginOTpData before the request, so the
		 * analytics event later reports this trip.
		 */
		private void getJobPacket(String jobtype, final String starttime, final String tripcode, final String triptype) {
			try {
				JSONObject params = new JSONObject();
				LoginOTpData.setRequest_number(tripcode);
				LoginOTpData.setTypeof_trip(triptype);
				params.put("TripDetailsCMD", new Helper(getActivity()).tripRequestCmd(triptype, starttime, tripcode, jobtype));
				Log.e("GetTripDetailsParam", "myjobfragment--->" + params);
				new RequestManager(getActivity(), true, "Please Wait..", new ApiResponseInterface() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// When Status is false, only the server's Response text is shown as a
							// toast.
							if (response.getBoolean("Status")) {
								LoginOTpData.setBookingType(response.optString("bookingtype_flag"));
								callUpcomingTripClickedEvents();

								if (response.has("RequestNo")) {
									preference.putString("MMTREQUESTNO", response.getString("RequestNo"));
								}
								if (response.has("auditStatus")) {
									preference.putBoolean("audit_status", response.getBoolean("auditStatus"));
								}
								// The stored value is reset to an empty string when the field is
								// absent or blank, so a value from an earlier trip does not carry
								// over.
								if (response.has("VehicleBookedTill") && !Utility.isNullOrWhiteSpace(response.getString("VehicleBookedTill"))) {
									preference.putString("keepvehicletill", response.getString("VehicleBookedTill"));
								} else {
									preference.putString("keepvehicletill", "");
								}
								if (response.has("CRN")) {
									preference.putString("RACCRNVAL", response.getString("CRN"));
								}
								preference.putBoolean("OtpVerification", true);
								if (response.has("bookingtype_flag")) {
									preference.putString("bookingtype_flag", response.getString("bookingtype_flag"));
								}
								if (response.has("show_odometer")) {
									preference.putBoolean("show_odometer", response.getBoolean("show_odometer"));
								}
								// The host is notified before the fare components are read; if
								// get_fare_components is missing, getJSONArray throws afterwards
								// and the catch shows its message.
								msgreceived.OnMessageReceived(response.getString("Response"));
								if (response.has("show_fare_components")) {
									GpsdataElements.setShowFareComponents(response.getBoolean("show_fare_components"));
									preference.putBoolean("FARE_COMPONENT",response.getBoolean("show_fare_components"));
								}
								JSONArray fareJson = response.getJSONArray("get_fare_components");
								Gson gson = new Gson();
								for (int a = 0; a < fareJson.length(); a++) {

									GetFareComponent component = gson.fromJson(fareJson.getString(a), GetFareComponent.class);
									// Each element is parsed with Gson and appended to whatever
									// list the ViewModel already holds.
									addExpenseViewModel.getGetFareComponents().add(component);

								}
								addExpenseViewModel.getChargesDetails();


							} else {
								showToast(response.getString("Response"));
							}
						} catch (Exception e) {
							// Exceptions without a message are only printed; the myjobs0_,
							// myjobs1_ and myjobs2_ prefixes mark a response-handling error, a
							// request failure and a request-building error.
							if (e.getMessage() != null) {
								showToast(e.getMessage());
								new GPRSService().write(newhelper.frameErrorLogs("myjobs0_" + e.getMessage()));
							}
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String errorString) {
						showToast(errorString);
						new GPRSService().write(newhelper.frameErrorLogs("myjobs1_" + errorString));
					}
				}).makeRequest("GetTripDetails", params);
			} catch (Exception e) {
				if (e.getMessage() != null) {
					showToast(e.getMessage());
					new GPRSService().write(newhelper.frameErrorLogs("myjobs2_" + e.getMessage()));
				}
				e.printStackTrace();
			}

		}
	}
}
