/*
 * Lets the user set the home weather location either from the device's current position or from
 * typed text, then saves the chosen place. The location button starts TimeOutTask, which shows a
 * spinner, and registers for updates with each enabled provider. The first fix in
 * onLocationChanged tears down the listener, timer and spinner, then reverse-geocodes the point;
 * the address button forward-geocodes the text instead. Both paths filter results through
 * getCandicateAddress and show a picker whose choice is written through SettingUtils and into the
 * LOCATION_SELECT row of the adapter. mVisibleDialog lets only one geocode-and-picker run at a
 * time, and onPause repeats the teardown.
 */
package jp.co.belsatia.at.atscanlite.fragment.list;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.fragment.SettingHomeWeatherFragment;
import jp.co.belsatia.at.atscanlite.fragment.adapter.SettingHomeWeatherListAdapter;
import jp.co.belsatia.at.atscanlite.model.SettingHomeData;
import jp.co.belsatia.at.atscanlite.model.SettingListData;
import jp.co.belsatia.at.atscanlite.utils.LogUtils;
import jp.co.belsatia.at.atscanlite.utils.SettingUtils;
import jp.co.belsatia.at.atscanlite.utils.ValidUtils;

public class SettingHomeWeatherListFragment extends ListFragment implements LocationListener {

	/**
	 * Adapter position of the location row; a pick from either picker rewrites that row's detail
	 * text.
	 */
	public static final int LOCATION_SELECT = 0;
	
    public static final int WEATHER_SELECT = 1;
    
    public static final int TEMPLATURE_SELECT = 2;
    
    /**
     * Non-null only while updates are registered, so it also stops a second button press from
     * registering the listener again.
     */
    private LocationManager mLocationManager;
    
    /**
     * Created in TimeOutTask.onPreExecute and dismissed by whichever comes first: a fix, the
     * timeout, or onPause.
     */
    private ProgressDialog mProgressDialog;
    
    /**
     * Non-null while a location request is pending; a press while it is set starts no second
     * timer.
     */
    private TimeOutTask mTimeOutTask;
    
    /**
     * True from the start of a geocode until its picker closes; each exit path (choice, close,
     * cancel, no candidates, exception) resets it.
     */
    private boolean mVisibleDialog;
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting_home_weather_list, container, false);
		
		Button locationBtn = (Button)view.findViewById(R.id.fragment_setting_home_weather_location_button);
		locationBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Geocoding needs the network, so without it only a toast appears and neither the
				// timer nor the listener starts.
				if (!ValidUtils.isNetworkConnected(getActivity())){
		            Toast.makeText(getActivity(), R.string.toast_not_network, Toast.LENGTH_LONG).show();
		        }else{
		        	if(mTimeOutTask == null) {
		        		mTimeOutTask = new TimeOutTask();
		        		mTimeOutTask.execute((Void)null,(Void)null,(Void)null);
		        	}
		        	
		        	if(mLocationManager==null) {
		        		mLocationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
			        	// getProviders(true) lists enabled providers only. If none is enabled,
			        	// nothing registers and only the 10-second timeout ends the spinner.
			        	List<String> providers = mLocationManager.getProviders(true);
			    		for(String provider : providers){
			    			Criteria criteria = new Criteria();
			    			criteria.setAccuracy(Criteria.ACCURACY_COARSE);       
			    			criteria.setPowerRequirement(Criteria.POWER_LOW);
			    			// minTime and minDistance of 0 ask for fixes as soon as possible; the
			    			// first fix from any provider wins because onLocationChanged
			    			// unregisters at once.
			    			mLocationManager.requestLocationUpdates(provider, 0, 0, SettingHomeWeatherListFragment.this);
			    		}
		        	}
		        }
			}
		});
		
		final EditText editText = (EditText)view.findViewById(R.id.fragment_setting_home_weather_address_edittext);
		Button addressBtn = (Button)view.findViewById(R.id.fragment_setting_home_weather_address_button);
		addressBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String address = editText.getText().toString();
				// Only the empty string counts as blank here, so whitespace-only text still goes
				// to the geocoder.
				if(address != null && !"".equals(address)) {
					if (!ValidUtils.isNetworkConnected(getActivity())){
			            Toast.makeText(getActivity(), R.string.toast_not_network, Toast.LENGTH_LONG).show();
			        }else{
			        	adressFromLocationDialog(address);
			        }
				} else {
					Toast.makeText(getActivity(), getString(R.string.set_home_weather_address_empty), Toast.LENGTH_LONG).show();
				}
			}
		});
		return view;
	}
	
    /**
     * Row clicks do nothing in this fragment.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    }
    
    /**
     * Teardown comes before geocoding so that later fixes and the timeout's failure toast cannot
     * follow a success.
     */
    @Override
    public void onLocationChanged(Location location) {
    	// リスナーの解除
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(this);
			mLocationManager = null;
		}
		
		// タイムアウトタスクを停止する
		if (mTimeOutTask != null) {
			// cancel(false) leaves the sleep running, but a cancelled AsyncTask gets onCancelled
			// instead of onPostExecute, so no timeout toast appears.
			mTimeOutTask.cancel(false);
			mTimeOutTask = null;
		}
		
		// ローディングダイアログを消す
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		
        locationFromAdressDialog(location.getLatitude(), location.getLongitude());
    }

    @Override
    public void onProviderDisabled(String provider) {
    
    }

    @Override
    public void onProviderEnabled(String provider) {
    
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    	
    }

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Same teardown as onLocationChanged, so a paused fragment receives no fixes and leaves no
	 * spinner on screen.
	 */
	@Override
	public void onPause() {
		super.onPause();
		
        // リスナーの解除
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(this);
			mLocationManager = null;
		}
		
	    // タイムアウトタスクを停止する
		if (mTimeOutTask != null) {
			mTimeOutTask.cancel(false);
			mTimeOutTask = null;
		}
		
	    // ローディングダイアログを消す
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	/**
	 * Reverse-geocodes up to 10 addresses synchronously on the calling thread, keeps the distinct
	 * candidates and shows them as a pick list; it returns at once while another picker is active.
	 */
	private void locationFromAdressDialog(double latitude, double longitude) {
		if (!mVisibleDialog) {
			mVisibleDialog = true;
			
			Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
			try {
				List<Address> listAddress = geocoder.getFromLocation(latitude, longitude, 10);
				final List<Address> candicateAddress = getCandicateAddress(listAddress);
				// With no usable candidate, a toast appears and the flag is reset so the user can
				// retry.
				if(candicateAddress.size() == 0) {
				    Toast.makeText(getActivity(), getString(R.string.set_home_weather_address_no_candicate), Toast.LENGTH_LONG).show();
				    mVisibleDialog = false;
				} else {
					final String[] items = new String[candicateAddress.size()];
					int index = 0;
					for(Address address : candicateAddress) {
						StringBuffer strAddr = new StringBuffer();
						String adminArea = address.getAdminArea();
						String locality = address.getLocality();
						// The label is the admin area followed directly by the locality with no
						// separator, e.g. "Tokyo" and "Shibuya" give "TokyoShibuya"; candidates
						// always have both fields set, so "null" never appears.
						strAddr.append(adminArea);
						strAddr.append(locality);
						items[index] = strAddr.toString();
						index++;
					}
					
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			    	builder.setTitle(getString(R.string.set_home_weather_address_dialog_title));
			    	builder.setItems(items, new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			            	// Loads the stored home data, overwrites only address, lat and lon,
			            	// and saves it, so other stored fields keep their values.
			            	SettingHomeData data = SettingUtils.getHomeData(getActivity());
			            	Address address = candicateAddress.get(which);
			            	double latitude = address.getLatitude();
			            	double longitude = address.getLongitude();
			            	data.address = items[which];
			            	// Concatenation uses Double.toString, so 35.68 is stored as "35.68",
			            	// but very small magnitudes come out in exponent form such as
			            	// "1.0E-4".
			            	data.lat = (latitude + "");
			            	data.lon = (longitude + "");
			            	SettingUtils.saveHomeData(getActivity(), data);
			            	mVisibleDialog = false;
			            	// Assumes the adapter already set on this list is a
			            	// SettingHomeWeatherListAdapter; the row's detail is changed in place
			            	// and notifyDataSetChanged redraws it.
			            	SettingHomeWeatherListAdapter adapter= (SettingHomeWeatherListAdapter)getListAdapter();
			            	SettingListData locationData = adapter.getItem(LOCATION_SELECT);
			            	locationData.detail = items[which];
			            	adapter.notifyDataSetChanged();
			            }
			        });
			    	
			    	builder.setNeutralButton(getString(R.string.setting_dialog_close), new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int whichButton) {
				        	mVisibleDialog = false;
				        }
				    });
			    	// The back key or a touch outside closes the picker too.
			    	builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				        public void onCancel(DialogInterface dialog) {
				        	mVisibleDialog = false;
				        }
				    });
			    	
			    	AlertDialog dialog = builder.create();
			    	dialog.show();
				}
			} catch (Throwable e) {
				LogUtils.e(getActivity(), SettingHomeWeatherFragment.class, "locationFromAdressDialog", e);
				Toast.makeText(getActivity(), getString(R.string.set_home_weather_address_faild), Toast.LENGTH_LONG).show();
				mVisibleDialog = false;
			}
		}
	}
	
	/**
	 * Same flow as locationFromAdressDialog, except that it forward-geocodes the typed text with
	 * getFromLocationName; any change to one picker should be mirrored in the other.
	 */
	private void adressFromLocationDialog(String addressData) {
		if (!mVisibleDialog) {
			mVisibleDialog = true;
			
			Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
			try {
				List<Address> listAddress = geocoder.getFromLocationName(addressData, 10);
				final List<Address> candicateAddress = getCandicateAddress(listAddress);
				if(candicateAddress.size() == 0) {
				    Toast.makeText(getActivity(), getString(R.string.set_home_weather_address_no_candicate), Toast.LENGTH_LONG).show();
				    mVisibleDialog = false;
				} else {
					final String[] items = new String[candicateAddress.size()];
					int index = 0;
					for(Address address : candicateAddress) {
						StringBuffer strAddr = new StringBuffer();
						String adminArea = address.getAdminArea();
						String locality = address.getLocality();
						strAddr.append(adminArea);
						strAddr.append(locality);
						items[index] = strAddr.toString();
						index++;
					}
					
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			    	builder.setTitle(getString(R.string.set_home_weather_address_dialog_title));
			    	builder.setItems(items, new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			            	SettingHomeData data = SettingUtils.getHomeData(getActivity());
			            	Address address = candicateAddress.get(which);
			            	double latitude = address.getLatitude();
			            	double longitude = address.getLongitude();
			            	data.address = items[which];
			            	data.lat = (latitude + "");
			            	data.lon = (longitude + "");
			            	SettingUtils.saveHomeData(getActivity(), data);
			            	mVisibleDialog = false;
			            	SettingHomeWeatherListAdapter adapter = (SettingHomeWeatherListAdapter)getListAdapter();
			            	SettingListData locationData = adapter.getItem(LOCATION_SELECT);
			            	locationData.detail = items[which];
			            	adapter.notifyDataSetChanged();
			            }
			        });
			    	
			    	builder.setNeutralButton(getString(R.string.setting_dialog_close), new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int whichButton) {
				        	mVisibleDialog = false;
				        }
				    });
			    	// The back key or a touch outside closes the picker too.
			    	builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				        public void onCancel(DialogInterface dialog) {
				        	mVisibleDialog = false;
				        }
				    });
			    	
			    	AlertDialog dialog = builder.create();
			    	dialog.show();
				}
			} catch (Throwable e) {
				LogUtils.e(getActivity(), SettingHomeWeatherFragment.class, "adressFromLocationDialog", e);
				Toast.makeText(getActivity(), getString(R.string.set_home_weather_address_faild), Toast.LENGTH_LONG).show();
				mVisibleDialog = false;
			}
		}
	}
    
	/**
	 * Keeps, in their original order, only addresses whose country, admin area and locality are
	 * all non-null, dropping repeats of the same concatenated triple. For example, three results
	 * Japan/Tokyo/Shibuya, Japan/Tokyo/Shibuya and Japan/Tokyo/null yield one candidate. An empty
	 * input yields an empty list, and a null input throws into the caller's catch.
	 */
	private List<Address> getCandicateAddress(List<Address> originalAddressList) {
		final List<Address> candicateAddressList = new ArrayList<Address>();
		List<String> compareAddressList = new ArrayList<String>();
		if(originalAddressList.isEmpty()) {
			return candicateAddressList;
		} else {
			for(Address address : originalAddressList) {
				StringBuffer strAddr = new StringBuffer();
				String contryName = address.getCountryName();
				String adminArea = address.getAdminArea();
				String locality = address.getLocality();
				if(contryName != null && adminArea != null && locality != null) {
					strAddr.append(contryName);
					strAddr.append(adminArea);
					strAddr.append(locality);
					// The key is the three strings joined without separators, so different triples
					// that concatenate to the same text also count as duplicates.
					if(!compareAddressList.contains(strAddr.toString())) {
						compareAddressList.add(strAddr.toString());
						candicateAddressList.add(address);
					}
				}
			}
			return candicateAddressList;
		}
	}
	
	/**
	 * A 10-second timer for the location request: it shows the spinner, sleeps on a background
	 * thread, and on a real timeout reports failure and unregisters the listener.
	 */
	private class TimeOutTask extends AsyncTask<Void, Void, Void> {

		@Override
        protected void onPreExecute() {
        	mProgressDialog = new ProgressDialog(getActivity());
        	mProgressDialog.setTitle(getString(R.string.set_home_weather_gps_progress_title));
        	mProgressDialog.setMessage(getString(R.string.set_home_weather_gps_progress_message));
        	mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        	// Not cancelable, so the back key cannot hide the spinner while the listener is still
        	// registered.
        	mProgressDialog.setCancelable(false);
        	mProgressDialog.show();
        }
		
		@Override
		protected Void doInBackground(Void... params) {
			// タイムアウト値(10秒) 待機する
			try {
				Thread.sleep(10000);
			} catch (InterruptedException ignored) {
			}
			return null;
		}

        @Override
        protected void onPostExecute(Void result) {
            // Cancellation normally skips onPostExecute altogether; this check keeps the failure
            // toast and unregister from running if it is reached anyway.
            if (!isCancelled()){
            	 Toast.makeText(getActivity(), getString(R.string.set_home_weather_gps_faild), Toast.LENGTH_LONG).show();
            	 
            	 // リスナーの解除
            	 if(mLocationManager != null){
            		 mLocationManager.removeUpdates(SettingHomeWeatherListFragment.this);
            		 mLocationManager = null;
            	 }
            }
            
            if(mProgressDialog != null) {
            	mProgressDialog.dismiss();
            	mProgressDialog = null;
            }
            
            // Clearing the field lets the next button press start a fresh timer; cancelling a task
            // that has already finished has no effect.
            if(mTimeOutTask != null) {
            	mTimeOutTask.cancel(false);
            	mTimeOutTask = null;
            }
        }
    }
}
