/*
 * Main screen of the car maintenance app: a navigation drawer switches between section fragments
 * held in the static PlaceholderFragment.fragments list, indexed by drawer position, and the
 * activity routes callbacks, activity results and local broadcasts to whichever section is
 * current. On creation it opens the database, seeds sample data when
 * MaintenanceUtils.ensureInstallationId returns true, starts UpdateMaintenanceService and sets a
 * repeating alarm once. Plus and photo status come from stored flags and are then refreshed from
 * in-app billing when a network is present: setup, inventory query, purchases and refreshUi form
 * one asynchronous chain that drives ad visibility and which fragments fill the two drive slots.
 * Lifecycle methods pair receiver registration and save the section, vehicle and currency so they
 * can be restored.
 */
package com.telnonor.carmaintenance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.telnonor.carmaintenance.dao.Currency;
import com.telnonor.carmaintenance.dao.ExpenseCategory;
import com.telnonor.carmaintenance.dao.MaintenanceCategory;
import com.telnonor.carmaintenance.dao.PaymentInfo;
import com.telnonor.carmaintenance.dao.Variable;
import com.telnonor.carmaintenance.dao.VehicleInfo;
import com.telnonor.iab.BillingReceiver;
import com.telnonor.iab.IabHelper;
import com.telnonor.iab.IabResult;
import com.telnonor.iab.Inventory;
import com.telnonor.iab.Purchase;
import com.telnonor.iab.PurchaseFragment;
import com.telnonor.iab.SkuDetails;
import com.telnonor.navigation.DatePeriodPickerFragment;
import com.telnonor.navigation.FragmentCallbacks;
import com.telnonor.navigation.GenFragment;
import com.telnonor.navigation.NavigationDrawerFragment;
import com.telnonor.navigation.SpinnerFragment;
import com.telnonor.navigation.TupleStr4;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MainNewActivity extends ActionBarActivity implements 
	PaymentInfoListFragment.PaymentInfoListener, 
	VehicleInfoListFragment.VehicleInfoListener,
	PurchaseFragment.PurchaseListener,
	BillingReceiver.BillingReceiverListener,
	DatePeriodPickerFragment.PeriodSelectedListener,
	NavigationDrawerFragment.NavigationCallbacks, 
	SpinnerFragment.VehicleSelectionListener,
	FragmentCallbacks
{
	
	/**
	 * Fixed at class load from AppConfig; when true the billing check is skipped and both purchase
	 * flags are forced on in onCreate.
	 */
	public static final boolean testingMode = AppConfig.testingMode;
	/**
	 * Mutable copy of AppConfig.plusMode; refreshUi overwrites both with the billing result, and
	 * PlaceholderFragment reads it to choose between drive fragments and GenFragment placeholders.
	 */
	public static boolean plusMode = AppConfig.plusMode;
	

	/**
	 * Product ids passed to every full inventory query; the inventory listener itself iterates
	 * AppConfig.productIds when it builds skuDetails.
	 */
	public static ArrayList<String> productIds = new ArrayList<String>(); 
        
	static {
		productIds.add("version_plus");
		productIds.add("photo_receipt");
	}
	
    
	private NavigationDrawerFragment drawerFragment;
	private CharSequence title;
	/**
	 * Drawer position of the section on screen; -1 means none yet, so the first
	 * onDrawerItemSelected(0) call is not dropped by its same-position check.
	 */
	int currentPosition = -1;
	
	/**
	 * The fragment for currentPosition; date picks, currency changes and saved-state logging go
	 * through it.
	 */
	Fragment currentFragment;
	/**
	 * Only saved to and restored from instance state here.
	 */
	long truckId = -1;

	LocalBroadcastManager localBroadcastManager;
	/**
	 * Filled in onCreate and reused by every onResume registration.
	 */
	final IntentFilter updateFilter = new IntentFilter();

	/**
	 * Registered in onResume and unregistered in onPause, so broadcasts arrive only while the
	 * activity is in the foreground.
	 */
	BroadcastReceiver updateReceiver;

	// 1 day equivalent in milliseconds
	public static long oneDayMillis = 86400000;

	
	
	/**
	 * Same object as this; used as the context for stored flags and as the activity for the
	 * purchase flow.
	 */
	AppCompatActivity activity;
	private AdView adView;

	/**
	 * Loaded from the stored "hoolaP" flag, then replaced by the inventory result or set by a plus
	 * purchase.
	 */
	boolean isPlusUser = false;
	/**
	 * Loaded from the stored "gomblets" flag, then replaced by the inventory result or set by a
	 * photo purchase.
	 */
	boolean hasPhotoSupport = false;
	boolean initialized = false;
	boolean dataLoaded = false;
	/**
	 * Loaded from stored "gomboD" with AppConfig.defaultPurchaseDate as fallback; onCreate
	 * compares it with the date 15 days back when deciding on ads offline.
	 */
	Date lastPurchaseDate;
	
	/**
	 * Product id to TupleStr4 of title, description, price, type, purchase time and order id;
	 * cleared and rebuilt by every inventory result and read through getSkuDetailList.
	 */
	private HashMap <String, TupleStr4> skuDetails =new HashMap <String, TupleStr4>(); 
	@Override	
	public void onDatePeriodPicked(Date fromDate, Date toDate) {
		// Forwards the period only when the current section implements the listener; other
		// sections ignore it.
		if(currentFragment instanceof DatePeriodPickerFragment.PeriodSelectedListener) {
			((DatePeriodPickerFragment.PeriodSelectedListener)currentFragment).onDatePeriodPicked(fromDate, toDate);
		}
	}
	
	

	@Override
	public void onBackPressed() {
		DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// An open drawer takes the back press first, so back never leaves a section while the
		// drawer is showing.
		if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawers();
		}
		else {
			
			// From the first section back closes the activity through super.finish, because this
			// class's own finish only returns to section 0; from any other section back returns to
			// section 0.
			if(currentPosition == 0) {
				super.finish();	
			}
			else {
				onDrawerItemSelected(0, false);
			}
		}
    }

	// leaving the activity goes back to the first section instead

	@Override
    public void finish() { 

		// Navigates instead of closing; onBackPressed calls super.finish when the activity really
		// has to end.
		onDrawerItemSelected(0, false);    	
    }

	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_new);
		
		// The database must be ready before seeding and before any section fragment loads data.
		DbUtils.initDatabase(getApplicationContext());
		if(MaintenanceUtils.ensureInstallationId(this)) {
			// Runs only when ensureInstallationId returns true.
			seedSampleData();
		}
		
		
		// The drawer fragment comes from the layout, so setContentView must run first.
		drawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        title = getTitle();
        

        // Set up the drawer.
        drawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		PreferenceManager.getDefaultSharedPreferences(this);

		updateFilter.addAction("com.telnonor.carmaintenance.STARTED");
		updateFilter.addAction(UpdateMaintenanceService.UPDATE_MAINTENANCE);
		updateFilter.addAction(UpdateMaintenanceService.UPDATE_EXPENSES);
		updateFilter.addAction("com.telnonor.carmaintenance.UPDATE_VEHICLES");
		updateFilter.addAction("com.telnonor.carmaintenance.STOPPED");

		// UPDATE_EXPENSES and UPDATE_MAINTENANCE post a notification and, only while section 0 is
		// showing, reload the MainFragment there; the other actions in the filter are accepted and
		// ignored.
		updateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				if ( intent.getAction().equals("com.telnonor.carmaintenance.INCREMENT") )
				{
					if(currentPosition == 0) {
						Fragment f = PlaceholderFragment.fragments.get(currentPosition);
						if(f instanceof MainFragment) {
							MainFragment listFragment = (MainFragment) f;
							listFragment.loadVehicleSummaries();
							listFragment.updateSummary();
						}
					}
				}

				else if ( intent.getAction().equals(UpdateMaintenanceService.UPDATE_EXPENSES) )
				{
			        showNotification(getResources().getString(R.string.new_expenses));
					if(currentPosition == 0) {
						Fragment f = PlaceholderFragment.fragments.get(currentPosition);
						if(f instanceof MainFragment) {
							MainFragment listFragment = (MainFragment) f;
							listFragment.reloadExpenses();
						}
					}
				}
				else if ( intent.getAction().equals(UpdateMaintenanceService.UPDATE_MAINTENANCE) )
				{
			        showNotification(getResources().getString(R.string.new_maintenance));
					if(currentPosition == 0) {
						Fragment f = PlaceholderFragment.fragments.get(currentPosition);
						if(f instanceof MainFragment) {
							MainFragment listFragment = (MainFragment) f;
							listFragment.loadVehicleSummaries();
							listFragment.updateSummary();
						}
					}
				}
				else if ( intent.getAction().equals("com.telnonor.carmaintenance.UPDATE_VEHICLES") )
				{
				}
				else if ( intent.getAction().equals("com.telnonor.carmaintenance.STOPPED") )
				{
				}
				else if ( intent.getAction().equals("com.telnonor.carmaintenance.STARTED") )
				{
				}
			}
		};
		// registered in onResume, which follows

		startService(new Intent(this, UpdateMaintenanceService.class));

		// With FLAG_NO_CREATE, getBroadcast returns null when no matching pending intent exists,
		// so the alarm is scheduled only when none is set.
		boolean alarmUp = (PendingIntent.getBroadcast(getBaseContext(), 0,
			new Intent(this, AlarmReceiver.class), 
			PendingIntent.FLAG_NO_CREATE) != null);

		if (alarmUp)
		{
			logDebug("Alarm is already active");
		}
		else {
			new AlarmReceiver().setAlarm(getBaseContext());
		}
		
		activity = this;
		
        // Must be looked up before any billing or offline branch calls setAdVisible.
        adView = (AdView) findViewById(R.id.adViewMain);
        		
        
		// Testing mode stores both purchase flags as true and the purchase date as now, before
		// they are read back below.
		if(testingMode ) {
			MaintenanceUtils.putStoredBoolean(activity, "gomblets", true);
			MaintenanceUtils.putStoredBoolean(activity, "hoolaP", true);
			MaintenanceUtils.putStoredDate(activity, "gomboD", new Date());
		}
		isPlusUser = MaintenanceUtils.getStoredBoolean(activity, "hoolaP", false);
		hasPhotoSupport = MaintenanceUtils.getStoredBoolean(activity, "gomblets", false);
		lastPurchaseDate = MaintenanceUtils.getStoredDate(activity, "gomboD", AppConfig.defaultPurchaseDate);
		// Testing mode applies the stored flags directly; otherwise billing runs only with a
		// network, and its inventory listener calls refreshUi.
		if(testingMode ) {
			refreshUi();
		} else {
			if(MaintenanceUtils.isNetworkConnected(this)){
				startBillingSetup();				
			} else {
				// Offline, ads and a toast appear for free users and for plus users whose stored
				// purchase date is more than 15 days back; a purchase 20 days ago is before now
				// minus 15 days, so ads show, one 10 days ago is not, so they stay as laid out.
				if( !isPlusUser || (isPlusUser && lastPurchaseDate.before(MaintenanceUtils.addDays(new Date(), -15)))) {
					setAdVisible(true);
					showToast(getString(R.string.no_data_connection));
				}
			}
		}
	}

	/**
	 * Writes sample currencies, categories, payment methods, two vehicles and their variables,
	 * then turns notifications off in the default preferences.
	 */
	void seedSampleData(){
		
		Currency currency1 = new Currency( null, "$");
		Currency currency2 = new Currency( null, "C$");

		ExpenseCategory cat1 = new ExpenseCategory( null, "Misc.", 0L, null);

		ExpenseCategory cat2 = new ExpenseCategory( null, "Suspension", 0L, null);

		MaintenanceCategory maint_category1 = new MaintenanceCategory( null, "Misc.", null);
		MaintenanceCategory maint_category2 = new MaintenanceCategory( null, "Unexpected", null);
		
		VehicleInfo vi1 = new VehicleInfo( null, "ford", "focus", "red", "LP-1234", new Date(116,2,2), 80, (byte)0, (byte)0, (byte)3);		
		VehicleInfo vi2 = new VehicleInfo( null, "audi", "a3", "white", "LP-5678", new Date(116,3,3), 80, (byte)0, (byte)0, (byte)11);		
		
		// Currencies are saved before the payment records read currency1.getId() and
		// currency2.getId(), and vehicles are inserted before the variables read their ids; keep
		// that order.
		DbUtils.saveCurrency(currency1 );
		DbUtils.saveCurrency(currency2 );
		DbUtils.saveExpenseCategory(cat1);
		DbUtils.saveExpenseCategory(cat2);
		DbUtils.saveMaintenanceCategory(maint_category1);
		DbUtils.saveMaintenanceCategory(maint_category2);
		PaymentInfo payment1 = new PaymentInfo( null, "cash USD" , new Date(120,1,1), false, currency1.getId());
		payment1.setCurrency(currency1);
		PaymentInfo payment2 = new PaymentInfo( null, "cash CAD" , new Date(120,1,1), false, currency2.getId());
		payment2.setCurrency(currency2);
		DbUtils.savePaymentInfo(payment1);
		DbUtils.savePaymentInfo(payment2);

		DbUtils.insertVehicle(vi1);
		DbUtils.insertVehicle(vi2);
		
		// Each variable takes an index into AppConfig.variableNames plus a value; index 0 gets the
		// current time in milliseconds, the others fixed numbers.
		Variable fordVar0 = new Variable( null, 0, vi1.getId(), AppConfig.variableNames[0], new Date().getTime(), new Date(), 0, 0);
		Variable fordVar1 = new Variable( null, 1, vi1.getId(), AppConfig.variableNames[1], 10000L, new Date(), 0, 0);
		Variable audiVar0 = new Variable( null, 0, vi2.getId(), AppConfig.variableNames[0], new Date().getTime(),  new Date(),0, 0);
		Variable audiVar1 = new Variable( null, 1, vi2.getId(), AppConfig.variableNames[1], 20000L, new Date(), 0, 0);
		Variable audiVar3 = new Variable( null, 3, vi2.getId(), AppConfig.variableNames[3], 5000L, new Date(), 0, 0);

		DbUtils.saveVariable(fordVar0);
		DbUtils.saveVariable(fordVar1);
		DbUtils.saveVariable(audiVar0);
		DbUtils.saveVariable(audiVar1);
		DbUtils.saveVariable(audiVar3);
		
		DbUtils.getAll(Variable.class, true);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
        MaintenanceUtils.putBooleanPref(preferences, "hasNotifications", false);
	}
	
	
    /**
     * Starts billing asynchronously; on success it registers purchaseReceiver and queries
     * inventory, whose listener refreshes the UI.
     */
    private void startBillingSetup() {
    	
    	// A fresh map, so details from an earlier setup are dropped before the new query fills it.
    	skuDetails = new HashMap <String, TupleStr4>();
        logDebug("Creating IAB helper.");
        
        // base64-encoded RSA public key of the app
        billingHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        
        // debug logging off
        billingHelper.enableDebugLogging(false);
        
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        logDebug("Starting setup.");
        billingHelper.startSetup(new IabHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(IabResult result) {
                logDebug("Setup finished.");
                // On failure no receiver is registered and no inventory is queried, so the stored
                // flags from onCreate stay in force.
                if ( !result.isSuccess() ) {
                    // Oh noes, there was a problem.
                    showError("Problem setting up in-app billing: " + result);
                    return;
                }
                // Have we been disposed of in the meantime? If so, quit.
                if (billingHelper == null) return;
                // Register receiver
                purchaseReceiver = new BillingReceiver(MainNewActivity.this);
                // Registered only here, after successful setup; onDestroy unregisters it when it
                // exists.
                IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                registerReceiver(purchaseReceiver, filter);
                
                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                logDebug("Setup successful. Querying inventory.");
                billingHelper.queryInventoryAsync(productIds, inventoryListener);                
                       
            }
        });
    }
    
	/**
	 * Set by startBillingSetup and cleared in onDestroy; every billing callback checks it for null
	 * and returns early once the activity is destroyed.
	 */
	IabHelper billingHelper;
	BillingReceiver purchaseReceiver;	
    
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryListener inventoryListener = new IabHelper.QueryInventoryListener() {

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d("MainNewActivity", "Query inventory finished.");
            // Cleared before the null and failure checks, so a failed query leaves
            // getSkuDetailList empty rather than stale.
            skuDetails.clear();
            // Have we been disposed of in the meantime? If so, quit.
            if (billingHelper == null) return;
            // Is it a failure?
            if (result.isFailure()) {
                showError("Failed to query inventory: " + result);
                return;
            }
            logDebug("Query inventory was successful.");
            // The inventory result replaces both flags in memory and in storage; the stored date
            // is rewritten with the value already held.
            isPlusUser = inventory.hasPurchase("version_plus");
            hasPhotoSupport = inventory.hasPurchase("photo_receipt");
            
            logDebug("User is " + (isPlusUser ? "PLUS" : "FREE") +
            		(hasPhotoSupport ? " and has Photo support " : " ha NO Photo support"));
            
            MaintenanceUtils.putStoredBoolean(activity, "gomblets", hasPhotoSupport);
            MaintenanceUtils.putStoredBoolean(activity, "hoolaP", isPlusUser);
			MaintenanceUtils.putStoredDate(activity, "gomboD", lastPurchaseDate );
			// Each product gets an entry; an owned one carries its purchase time and order id, an
			// unowned one 0L and an empty order id.
			for(String sk : AppConfig.productIds) {
				Purchase p = inventory.getPurchase(sk);
				SkuDetails s = inventory.getSkuDetails(sk);
				if(p != null) {
					skuDetails.put(sk, new TupleStr4(sk, MaintenanceUtils.stripTrailingParens(s.getTitle()), s.getDescription(), s.getPrice(), s.getType(),  p.getPurchaseTime(), p.getOrderId()));
				}
				else {
					skuDetails.put(sk, new TupleStr4(sk, MaintenanceUtils.stripTrailingParens(s.getTitle()), s.getDescription(), s.getPrice(), s.getType(), 0L, ""));
				}
			}
			// Shows or hides ads and rebuilds the drive sections to match the flags just read.
			refreshUi();
			setLoadingState(false);
            logDebug("Initial inventory query finished; enabling main UI.");
        }

    };
    
    
    // Listener that's called when we finish trying to buy or subscribe
    IabHelper.PurchaseFinishedListener purchaseListener = new IabHelper.PurchaseFinishedListener() {

        @Override
        public void onPurchaseFinished(IabResult result, Purchase purchase) {
            logDebug("Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (billingHelper == null) return;
            
            // A failed or unverified purchase leaves both flags and the stored date as they were.
            if (result.isFailure()) {
                showError("Error purchasing: " + result);
                setLoadingState(false);
                return;
            }
            // Checks the developer payload against the sku through WebService.verifyPayload, the
            // counterpart of WebService.generatePayload in onPurchaseRequested.
            if (!verifyPurchase(purchase)) {
                showError("Error purchasing. Authenticity verification failed.");
                setLoadingState(false);
                return;
            }

            logDebug("Purchase successful.");
            
            // Only the purchased sku's flag is set and stored, and the purchase date becomes now,
            // which feeds the 15-day offline check in onCreate.
            if (purchase.getSku().equals("version_plus")) {
                logDebug("Purchase is plus upgrade. Congratulating user.");
                showAlert("Thank you for upgrading to plus version!");
                isPlusUser = true;
                lastPurchaseDate = new Date();
    			MaintenanceUtils.putStoredBoolean(activity, "hoolaP", isPlusUser);
    			MaintenanceUtils.putStoredDate(activity, "gomboD", lastPurchaseDate);
            }
            else if (purchase.getSku().equals("photo_receipt")) {
                logDebug("Purchase is photo upgrade. Congratulating user.");
                showAlert("Thank you for upgrading to receipt stored as photo version!");
                hasPhotoSupport = true;
                lastPurchaseDate = new Date();
    			MaintenanceUtils.putStoredBoolean(activity, "gomblets", hasPhotoSupport);
    			MaintenanceUtils.putStoredDate(activity, "gomboD", lastPurchaseDate);
            }

            refreshUi();
            setLoadingState(false);
            
        }
        
    };
    
    /**
     * Posts a notification that cancels on tap and opens this activity.
     */
    void showNotification(String msg) {
    	
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.car55_a)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setContentTitle(getResources().getString(R.string.app_name) + getResources().getString(R.string.notification))
                .setContentText(msg)
                ;
        Intent resultIntent;	        
        resultIntent = new Intent(this, MainNewActivity.class);
        // FLAG_UPDATE_CURRENT reuses request code 0 and refreshes the existing pending intent
        // instead of adding another.
        PendingIntent resultPendingIntent =
        	    PendingIntent.getActivity(
        	    this,
        	    0,
        	    resultIntent,
        	    PendingIntent.FLAG_UPDATE_CURRENT
        	);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);;
        // Builds the notification and issues it.
        notificationManager.notify(787890, mBuilder.build());        
    }
    

	
    /**
     * Called from every onResume; "app_date_rating" holds the time the prompt becomes due.
     */
    private void checkRatingPrompt() {
        // the stored value is the time after which the rating prompt is shown; -1 means never
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        long dateMillis = prefs.getLong("app_date_rating", 0);
        // First run with no due time stores the installation date plus 3 days, or now plus 3 days
        // when no installation date is stored, and shows nothing yet.
        if (0 == dateMillis) {
        	long dateMillisInstall = prefs.getLong("INSTALLATION_DATE", 0);
        	if (0 == dateMillisInstall) {
        		dateMillisInstall = new Date().getTime();
        	}
        	Date delayedTime = MaintenanceUtils.addDays(new Date(dateMillisInstall), 3);
        	prefs.edit().putLong("app_date_rating", delayedTime.getTime()).apply();
        } else if ( -1 != dateMillis  && dateMillis <= (new Date().getTime())){
        	showRatingPrompt(this, prefs.edit());
        }
    }
    

	/**
	 * Static so it can be shown from any context; each button writes the next due time through the
	 * given editor before dismissing.
	 */
	public static void showRatingPrompt(final Context context, final SharedPreferences.Editor editor){
		
		new Dialog(context);
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setMessage(context.getResources().getString(R.string.blob_rating))
		.setTitle(context.getResources().getString(R.string.rate_title))
		.setIcon(context.getApplicationInfo().icon)
		.setCancelable(false)
		.setPositiveButton(context.getResources().getString(R.string.rate_app),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.telnonor.carmaintenance")); 
					// Written before startActivity, so the prompt is disabled even when no store
					// app can open the link and the exception is swallowed.
					editor.putLong("app_date_rating", -1).apply(); // also without a store app
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
				dialog.dismiss();
			}
		})
		.setNeutralButton(context.getResources().getString(R.string.maybe_later), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Postpones the prompt to 5 days from now; checkRatingPrompt shows it again once
				// that time has passed.
				Date delayedTime = MaintenanceUtils.addDays(new Date(), 5);
				editor.putLong("app_date_rating", delayedTime.getTime()).apply();
				editor.commit();
				dialog.dismiss();
			}
		})
		.setNegativeButton(context.getResources().getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				if (null != editor) {
					// -1 disables the prompt for good.
					editor.putLong("app_date_rating", -1).apply();
					editor.commit();
				}
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();

	}    
	


	/**
	 * Applies the current purchase flags across the UI; it must run before drawer items are
	 * refreshed so they see the new plusMode.
	 */
	void refreshUi(){
		setAdVisible( !isPlusUser );
		
		// Updates both the static field here and AppConfig.plusMode, which refreshDriveFragments
		// reads.
		plusMode =  AppConfig.plusMode = isPlusUser;
		
		PlaceholderFragment.refreshDriveFragments();
		drawerFragment.refreshItems();
		
		
	}
	
	/**
	 * Showing initializes MobileAds and loads a fresh ad request each time; hiding disables the
	 * view and removes it from layout.
	 */
	private void setAdVisible(boolean value ){
        if(value) {
    		MobileAds.initialize(getApplicationContext(), AppConfig.admobAppId);
            adView.setEnabled(true);
            adView.setVisibility(View.VISIBLE);
            
            AdRequest adRequest = new AdRequest.Builder()
                .build();

            adView.loadAd(adRequest);
        }
        else {
            adView.setEnabled(false);
            adView.setVisibility(View.GONE);
        }
	}
    
	void showToast(String msg) {
		Toast.makeText(MainNewActivity.this, msg, Toast.LENGTH_SHORT).show();
	}
    
    /**
     * The sku and its developer payload go to WebService.verifyPayload; false makes the purchase
     * listener report an error.
     */
    boolean verifyPurchase(Purchase p) {
        String payload = p.getDeveloperPayload();
    	return WebService.verifyPayload(p.getSku(), payload );
    }
    
    /**
     * Holds the skus of the last detail query; cleared and refilled on each call.
     */
    List<String> pendingSkus =  new ArrayList <String>();
    
    /**
     * Queries details for the given skus with the same inventory listener, so the result also
     * rewrites both flags and skuDetails.
     */
    void queryInventory( List<String> list) {

        if (billingHelper != null) {
        	pendingSkus.clear();
        	pendingSkus.addAll(list);
        	billingHelper.queryInventoryDetailsAsync( true, pendingSkus, inventoryListener);
        }
        else {
        	showToast(getString(R.string.iab_not_initialized));	
        }
    }
    
    
    void setLoadingState(boolean val) {
    	if(val) {
            logDebug("WAITING SCREEN...");
            }
        else {
            logDebug("RUNNING  SCREEN ...");
        }
    }
    
    
    // We're being destroyed. It's important to dispose of the helper here!
    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // the exception is caught and only logged.
        try {
        	
        	if(purchaseReceiver != null) {        
        		unregisterReceiver(purchaseReceiver);
        	}
        }
        catch  (IllegalArgumentException x) {
        	logDebug("-- onDestroy -> " + x.getMessage());
        }
        logDebug("Destroying helper.");
        if (billingHelper != null) {
            // Nulling the helper makes pending setup, inventory and purchase callbacks return at
            // their null checks.
            billingHelper = null;
        }
    }
    
    /**
     * Asks for confirmation first; the purchase flow starts only after a yes and only once billing
     * has been set up.
     */
    @Override
    public void onPurchaseRequested(final String sku) {
        
        MaintenanceUtils.showConfirmDialog(R.string.purchase_upgrade, new MaintenanceUtils.ConfirmListener() {
			@Override
			public void onConfirm(boolean confirmed) {
				
		        if(confirmed) {
			        if (billingHelper == null) { 
			        	return; 
			        }
			        // arrange a "pending" state
			        setLoadingState(true);
			        // The generated payload travels with the purchase and is checked by
			        // verifyPurchase when the flow finishes.
			        String payload = WebService.generatePayload();
			        // 1001 is the request code the purchase flow is launched with.
			        billingHelper.launchPurchaseFlow(activity, sku, 1001, purchaseListener, payload);
		        }
			}
        }, this);
    }
    
    /**
     * Called by BillingReceiver, which is registered only after successful setup, so billingHelper
     * is expected to be set here.
     */
    @Override
    public void onInventoryRequested() {
    	
    	logDebug("Received broadcast notification. Querying inventory.");
    	billingHelper.queryInventoryAsync(productIds, inventoryListener);
    }    


    
	@Override
	
	public void onVehicleSelected(long id) {
		// Forwards the selected vehicle only when the current section implements the selection
		// listener.
		Fragment fragment = PlaceholderFragment.fragments.get(currentPosition);
		if(fragment instanceof  SpinnerFragment.VehicleSelectionListener) {
			((SpinnerFragment.VehicleSelectionListener) fragment).onVehicleSelected(id);
		}
		
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

        // While the drawer is open the superclass handles the menu; otherwise section 0 gets the
        // main menu, the testing variant in testing mode, and other sections only get their title
        // restored.
        if (!drawerFragment.isDrawerOpen()) {
        	
        	if(currentPosition == 0) {
	            // Only show items in the action bar relevant to this screen
	            // if the drawer is not showing. Otherwise, let the drawer
	            // decide what to show in the action bar.
	            	getMenuInflater().inflate(testingMode ? R.menu.main_new_testing : R.menu.main_new, menu);
        	}
            else {
            	updateActionBarTitle();
            }
                        
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    

    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.action_settings) {
			Intent intent = new Intent(this, UserPreferencesActivity.class);
			startActivity(intent);
            return true;
        }
        
        // In testing mode this item re-queries both products, which rewrites the purchase flags
        // from the store.
        if(id == R.id.action_delete ) {
        	if(testingMode) {
        		List<String> lst = new ArrayList<String>();
        		lst.add("version_plus");
        		lst.add("photo_receipt");
        		queryInventory(lst);
        	}
        }
        
		return super.onOptionsItemSelected(item);
	}    
    
	@Override
    protected void onPause() {
        super.onPause();
        // Stores the preferred currency id so onResume can tell whether it changed while the
        // activity was paused.
        localBroadcastManager.unregisterReceiver(updateReceiver);
        MaintenanceUtils.putLongPref(this, "currencyId", DbUtils.getPreferredCurrencyId());
    }

    @Override
    protected void onResume() {
        super.onResume();
        localBroadcastManager.registerReceiver(updateReceiver, updateFilter);
        long savedCurrencyId = DbUtils.getPreferredCurrencyId();
        long restoredCurrencyId = MaintenanceUtils.getLongPref(this, "currencyId" );        
        // A different preferred currency after returning means expense amounts must be reloaded on
        // the main section.
        if( savedCurrencyId != restoredCurrencyId) {
        	if(currentFragment != null && currentFragment instanceof MainFragment) {
				MainFragment listFragment = (MainFragment) currentFragment;
				listFragment.reloadExpenses();        	}
        }
        
        // Runs after the receiver is registered, on every resume.
        checkRatingPrompt();        

    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);  // Always call the superclass so it can save the view hierarchy state

        // Expects a section to have been selected, because currentFragment is read for the log
        // line.
        logDebug(String.format("<< onSaveInstanceState pos=%d frag=%08X", currentPosition, currentFragment.hashCode()));
        // Save the current section, vehicle and currency
        outState.putInt("position", currentPosition);
        outState.putLong("truckId", truckId);
        outState.putLong("currencyId", DbUtils.getPreferredCurrencyId());
    }
    

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restores position and vehicle, then reuses the fragment that the FragmentManager
        // restored under the position's tag.
        if(savedInstanceState != null) {
	        
	    	currentPosition = savedInstanceState.getInt("position");
	    	truckId = savedInstanceState.getLong("truckId");
	        // restore the active fragment before the position and others is initialized
	        String  tag = String.format("TAG%02d", currentPosition);
	        FragmentManager fragmentManager = getSupportFragmentManager();
	        if (fragmentManager != null && fragmentManager.findFragmentByTag(tag) != null) {
	        	currentFragment = fragmentManager.findFragmentByTag(tag);
	        	// Puts the restored instance into the static list, so later lookups by position
	        	// reach the fragment actually on screen.
	        	PlaceholderFragment.replaceFragment(currentPosition, currentFragment );
	        }
	        
	        long savedCurrencyId = savedInstanceState.getLong("currencyId");  
	        long restoredCurrencyId = DbUtils.getPreferredCurrencyId();        
	        // The saved currency id differs from the current one only if it changed while the
	        // activity was gone; then expenses are reloaded.
	        if( savedCurrencyId != restoredCurrencyId) {
	        	if(currentFragment instanceof MainFragment) {
					MainFragment listFragment = (MainFragment) currentFragment;
					listFragment.reloadExpenses();        	}
	        }
	        
	        logDebug(String.format(">> onRestoreInstanceState pos=%d frag=%08X", currentPosition, currentFragment.hashCode()));	        
        }
    }
        
    
	@Override
	public void onFragmentAttached(int number) {
		logDebug(String.format("section %d attached", number));
	}

	@Override
	public void onDrawerItemSelected(int position, boolean restored ) {

		logDebug(String.format("NAV - position=%d current=%d fromSaved=%b", position, currentPosition, restored));

		// Selecting the section already shown does nothing.
		if(position  == currentPosition){
			return;
		}

		
		String  tag = String.format("TAG%02d", position);
		 
		// getSectionFragment also writes the section number into the fragment's arguments, which
		// PlaceholderFragment.onAttach reads.
		currentFragment = PlaceholderFragment.getSectionFragment(position);
		
		FragmentManager fragmentManager = getSupportFragmentManager();

		// when restored from saved state the fragment manager already holds the fragment
		if(!restored && fragmentManager != null && 
				fragmentManager.findFragmentByTag(tag) == null) {
					fragmentManager.beginTransaction()
					.replace(R.id.container, currentFragment, tag)
					.commit();
		}
		  
		 currentFragment.getRetainInstance();
		  
		 // Updated last, so the same-position check above compares against the previous section.
		 currentPosition = position;
		 
	}
	
	// logging is disabled
	void logDebug(String str) {
	}

	void logError(String str) {
	}
	
    /**
     * Shows the message in an alert with an "Error: " prefix.
     */
    void showError(String str) {
		logError( "**** TripLog Error: " + str);
		showAlert("Error: " + str);
    }
    
    
    void showAlert(String msg) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setMessage(msg);
        dlg.setNeutralButton("OK", null);
        logDebug("Showing alert dialog: " + msg);
        dlg.create().show();
        
    }
    
    /**
     * Keeps the title so updateActionBarTitle can apply it again when the menu is rebuilt.
     */
    public void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();        
    	actionBar.setTitle(title);
    	this.title = title;
    }
	@Override
	public void openDetailForId(long id) {
		
		// Section 1 opens payment details with request code 12 and section 2 vehicle details with
		// 9; other sections ignore the call.
		if(1 == currentPosition) {
			Intent intent = new Intent(this, PaymentDetailActivity.class);
			
			intent.putExtra("id", id);
			
			startActivityForResult(intent, 12);
		}
		else if(2 == currentPosition) {
		    Intent intent = new Intent(this, VehicleInfoDetailActivity.class);		    
		    intent.putExtra(VehicleInfoDetailActivity.LONG_ID, id );
		    startActivityForResult(intent, 9);
		}
	}    

	@Override
	public void onPaymentClicked(long id) {
		Intent intent = new Intent(this, PaymentDetailActivity.class);
		intent.putExtra("id", id);
		startActivityForResult(intent, 12);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        logDebug("Got request" + String.valueOf(requestCode));
        Fragment fragment = null;

		// Each request code reloads the current section only if it is the matching fragment type;
		// code 21 is passed on to GoogleDriveFragment.
		switch(requestCode) {
			case 12 :
				
				fragment = PlaceholderFragment.fragments.get(currentPosition);
				if(fragment instanceof PaymentInfoListFragment) {
					PaymentInfoListFragment listFragment = (PaymentInfoListFragment) fragment;
					listFragment.reloadPayments();		
				}					
				break;				
			case 9 :
			fragment = PlaceholderFragment.fragments.get(currentPosition);
			if(fragment instanceof  MainFragment) {
				// After vehicle details the main section refreshes only when the result carries a
				// "refresh" extra.
				if(data != null && data.hasExtra("refresh")) {
					((MainFragment)fragment).refresh();
				}
			}
			else if(fragment instanceof VehicleInfoListFragment) {
					VehicleInfoListFragment listFragment = (VehicleInfoListFragment) fragment;
						listFragment.reloadList();
		    }
		    break;
			case 11 :
				
				fragment = PlaceholderFragment.fragments.get(currentPosition);
				if(fragment instanceof MaintenanceListFragment) {
					MaintenanceListFragment listFragment = (MaintenanceListFragment) fragment;
					listFragment.reloadMaintenances(true);		
				}					
				break;				
			case 10 :
			    fragment = PlaceholderFragment.fragments.get(currentPosition);
				if(fragment instanceof VExpenseListFragment) {
					VExpenseListFragment vListFragment = (VExpenseListFragment) fragment;
					vListFragment.reloadList();
				}
				break;
			case 21 :
				fragment = PlaceholderFragment.fragments.get(currentPosition);
				if(fragment instanceof GoogleDriveFragment) {
					fragment.onActivityResult(requestCode, resultCode, data);
				}
				break;
			}
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Standard navigation mode with the stored title, used when a section other than 0 builds the
     * menu.
     */
    public void updateActionBarTitle() {
        
    	ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);			
        actionBar.setDisplayShowTitleEnabled(true);     
        actionBar.setTitle(title);
    }
	
	/**
	 * Returns a copy of the values in HashMap order, or null when the map is null.
	 */
	public List<TupleStr4> getSkuDetailList() {
		return skuDetails != null ? new ArrayList<TupleStr4>(skuDetails.values()) : null;
	}
	
    /**
     * Holds one fragment per drawer position in a static list that outlives activity instances.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String ARG_SECTION_NUMBER 	= "section_number";
        /**
         * Positions 4 and 5 hold the drive backup and drive fragments in plus mode, or GenFragment
         * placeholders otherwise.
         */
        static int driveBackupIndex 			= 4;
        static int driveIndex 		= 5;
        
        
        public static ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        
        static {        	
        	// Order fixes the drawer positions: 0 main, 1 payments, 2 vehicles, 3 reports, 4 and 5
        	// drive slots, 6 feedback, 7 purchase.
        	fragments.add(new MainFragment());
        	fragments.add(new PaymentInfoListFragment());
			fragments.add(new VehicleInfoListFragment());
			fragments.add(new ReportsFragment());

        	// Read once when the class is initialized; refreshDriveFragments updates the two drive
        	// slots when plusMode changes later.
        	if(plusMode) {
        		GoogleDriveFragment driveF  = new GoogleDriveFragment();
        		
        		Bundle args = new Bundle();
        		// The backup drive fragment is told so through its "is_backup" and "folder"
        		// arguments; the second drive fragment gets none.
        		args.putBoolean("is_backup", true);
        		args.putString("folder", AppConfig.driveFolder);
        		driveF.setArguments(args);        		
        		fragments.add(driveF);
        		fragments.add(new GoogleDriveFragment());
        	} else {
            	fragments.add(new GenFragment());
            	fragments.add(new GenFragment());
        	}
			fragments.add(new FeedbackFragment());
			fragments.add(new PurchaseFragment());

			
        }
 
       /**
        * Adds the section number to an existing arguments bundle instead of replacing it, so the
        * drive fragment keeps its "is_backup" and "folder" values.
        */
       public static Fragment getSectionFragment(int sectionNumber) {

    	   Bundle args = new Bundle();
    	   
    	   args.putInt(ARG_SECTION_NUMBER, sectionNumber);

    	   // keep existing arguments and only add the section number
    	   Fragment fragment = fragments.get(sectionNumber);
    	  
    	   Bundle oldArgs = fragment.getArguments();
    	   
    	   if(oldArgs != null) {
    		   oldArgs.putInt(ARG_SECTION_NUMBER, sectionNumber);
    		   fragment.setArguments(oldArgs);
    	   } else {
    		   fragment.setArguments(args);
    	   }
    	   
           return fragment;
       }
       
       /**
        * Replaces both drive slots with new instances built for the current plusMode, so drive
        * sections appear or disappear when purchase status changes.
        */
       public static void refreshDriveFragments() {
    	   
           if(plusMode) {
	       		GoogleDriveFragment driveF  = new GoogleDriveFragment();
	       		Bundle args = new Bundle();
	       		args.putBoolean("is_backup", true);
	       		args.putString("folder", AppConfig.driveFolder);
	       		driveF.setArguments(args);        		
	       		fragments.set(driveBackupIndex, driveF);
	       		fragments.set(driveIndex, new GoogleDriveFragment());
	       		
        	} else {
	        	fragments.set(driveBackupIndex, new GenFragment());
	        	fragments.set(driveIndex,new GenFragment());        		
        	}
       }
       
       /**
        * Removes the element at index and inserts the given fragment there; the list length stays
        * the same.
        */
       public static void replaceFragment(int index, Fragment fragment) {
    	   fragments.remove(index);
    	   fragments.add(index, fragment);       
       }

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {

        	View rootView = inflater.inflate(R.layout.fragment_main_new, container, false);
        	
            return rootView;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // Expects getSectionFragment to have set the section number in the arguments before
            // this fragment is attached.
            Bundle args = getArguments();
            ((MainNewActivity) activity).onFragmentAttached(args.getInt(ARG_SECTION_NUMBER));
        }
    }
	 
}
