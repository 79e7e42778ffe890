/*
 * Runs the main map screen of a parking-sharing app. It tracks the user's position, asks a backend
 * at a set interval for nearby parking spots and traffic incidents, and draws them as icons on a
 * Google Map, along with a walking route to the user's parked car. A Handler-posted Runnable calls
 * UpdateData at the interval stored under "updateTime". UpdateData clears three ready flags and
 * starts background tasks. ClearMarkers, AddMarker, AddIncident and the three Set... methods fill
 * the vectors and flags that RefreshMap checks before it redraws. Activity preferences
 * (mSettings/mEditor) hold settings, the last location, a fixed location and the parked car's
 * data, and dialogs call back into the public methods and use the public mAux fields as scratch
 * state.
 */
package com.welvito.parkingkarma;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.format.Time;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Vector;

public class MainActivity extends SherlockFragmentActivity implements GoogleMap.OnMarkerClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnInfoWindowClickListener
{
    //google maps API
    private GoogleMap mMap;
    /**
     * Route polyline last passed to SetDrawnRoute. RefreshMap draws it while a car is parked; it
     * stays null until a route is supplied.
     */
    private PolylineOptions mRoute;

    //location manager
    private LocationManager locationManager;
    private String mProvider;

    //handler to update periodically
    private Handler handler = new Handler();
    /**
     * Self-reference so the anonymous Runnable and AddAlert can reach the activity's methods.
     */
    private MainActivity mContext = this;

    //latest location
    private double mLastLat;
    /**
     * Latest position in degrees. It is seeded from the saved LastLat/LastLong preferences, then
     * overwritten by UpdateLocation from the fixed location or the map's my-location. Every
     * backend request and share message built here uses these two values.
     */
    private double mLastLong;

    //last time a parking was added to check if we can add a new one
    private long mLastParkAdded;

    //parking markers
    private Vector <ParkingMarker> mvMarker;
    /**
     * Parking icons, 72 entries: four blocks of 18, one per time tier 0..3. Each block holds six
     * colors for size 0, then six for size 1, then six for size 2, so RefreshMarkers indexes it
     * with time*18 + size*6 + color.
     */
    private int[] mmIcon;
    /**
     * Incident icons, indexed directly by the incident type, so a type must be 0, 1 or 2.
     */
    private int[] mmIconIncident;
    /**
     * Device identifier read from Settings.Secure.ANDROID_ID in onCreate.
     */
    public String mDeviceId;

    //car park info dialog, for parking camera update
    CarParkInfoDialog mParkInfoDialog = null;

    //incidents array
    private Vector <IncidentMarker> mvIncidents;
        
    //Settings manager
    public SharedPreferences mSettings;
    /**
     * Editor shared by every method here that writes preferences; each of those write paths ends
     * with commit().
     */
    public SharedPreferences.Editor mEditor;

    //Karma Points
    private int mKarmaPoints;

    //track GoogleStore, Amazon or Samsung?
    private int miStore=STORE_GOOGLE; //0 - Google Market, 1 - Amazon App Store, 2- Samsung
    
    //update state of markers, incidents and route before refreshing the map
    private boolean mbUpdatedMarkers,mbUpdatedIncidents,mbUpdatedRoute;

    //refresh interval and temporary hold data for dialog controls
    public int mUpdate;
    /**
     * Scratch values edited by the car-park dialogs: photo, place and meter flags, meter hour,
     * minute and alarm offset in minutes, and place level, letter, space and color.
     * SaveParkingData copies them into preferences; AddAlert reads the saved copies, not these
     * fields.
     */
    public boolean mAuxPhotoTaken;
    public boolean mAuxParkingPlaceSet;
    public boolean mAuxParkingMeterSet;
    public int mAuxMeterHour;
    public int mAuxMeterMinute;
    public int mAuxMeterAlarm;
    public int mAuxPlaceLevel;
    public int mAuxPlaceLetter;
    public int mAuxPlaceSpace;
    public int mAuxPlaceColor;

    /**
     * Store codes compared against miStore to choose the links in share and rate messages. miStore
     * starts at STORE_GOOGLE and no method in this class assigns it.
     */
    private static final int STORE_GOOGLE =0;
    private static final int STORE_AMAZON =1;
    private static final int STORE_SAMSUNG =2;

    //event handler for Google Analytics
    @Override
    public void onStart()
    {
	// Analytics tracking starts after the superclass's onStart; onStop below stops it before the
	// superclass's onStop, mirroring that order.
	super.onStart();

	//USE GOOGLE ANALYTICS FOR DATA
	EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop()
    {
	EasyTracker.getInstance().activityStop(this);
	super.onStop();
    }

    
    /**
     * Sets up the screen in a fixed order. Preferences and the saved location come first, so the
     * tasks and the map can use them. Then come the icon tables, server lookups for karma and
     * rating state, the map (only if Play services report SUCCESS), first-run defaults and the
     * refresh timer. An immediate UpdateData, a provider check and a forced camera move to the
     * last known position follow.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //animation
	overridePendingTransition (android.R.anim.fade_in, android.R.anim.fade_out);

        //init variables
        mProvider=null;
        mRoute=null;
        mLastParkAdded=0;
        mMap=null;
        
        //init preferences data
	mSettings = getPreferences(MODE_PRIVATE);	
	mEditor = mSettings.edit();
        // Saved coordinates are floats; on first run both default to 0, which UpdateLocation
        // treats as no saved location.
        mLastLat= mSettings.getFloat("LastLat", 0f);
        mLastLong=mSettings.getFloat("LastLong", 0f);
	// False only until the first-run block below stores defaults; it is true on every later start.
	boolean bInit=mSettings.getBoolean("AppInitialized",false);

	//obtain a unique identifier for the device
	mDeviceId=android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

        //create location manager
        locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

	//create vectors to hold parkings and incidents
	mvMarker=new Vector <ParkingMarker>();
	mvIncidents=new Vector <IncidentMarker>();
	
	//create array of drawable references
        mmIconIncident=new int[3];
        mmIconIncident[0]=R.drawable.marker_obras;
        mmIconIncident[1]=R.drawable.marker_jam;
        mmIconIncident[2]=R.drawable.marker_accident;

        // 72 = 4 time tiers x 3 sizes x 6 colors. The assignment order below must match the index
        // formula in RefreshMarkers, or markers get the wrong icons.
        mmIcon=new int[72];
        int idx=0;
        //available
        mmIcon[idx++] = R.drawable.v000;
        mmIcon[idx++] = R.drawable.v100;
        mmIcon[idx++] = R.drawable.v200;
        mmIcon[idx++] = R.drawable.v300;
        mmIcon[idx++] = R.drawable.v400;
        mmIcon[idx++] = R.drawable.v500;		
        mmIcon[idx++] = R.drawable.v010;
        mmIcon[idx++] = R.drawable.v110;
        mmIcon[idx++] = R.drawable.v210;
        mmIcon[idx++] = R.drawable.v310;
        mmIcon[idx++] = R.drawable.v410;
        mmIcon[idx++] = R.drawable.v510;		
        mmIcon[idx++] = R.drawable.v020;
        mmIcon[idx++] = R.drawable.v120;
        mmIcon[idx++] = R.drawable.v220;
        mmIcon[idx++] = R.drawable.v320;
        mmIcon[idx++] = R.drawable.v420;
        mmIcon[idx++] = R.drawable.v520;
        //available-tipo tiempo
        mmIcon[idx++] = R.drawable.a000;
        mmIcon[idx++] = R.drawable.a100;
        mmIcon[idx++] = R.drawable.a200;
        mmIcon[idx++] = R.drawable.a300;
        mmIcon[idx++] = R.drawable.a400;
        mmIcon[idx++] = R.drawable.a500;		
        mmIcon[idx++] = R.drawable.a010;
        mmIcon[idx++] = R.drawable.a110;
        mmIcon[idx++] = R.drawable.a210;
        mmIcon[idx++] = R.drawable.a310;
        mmIcon[idx++] = R.drawable.a410;
        mmIcon[idx++] = R.drawable.a510;		
        mmIcon[idx++] = R.drawable.a020;
        mmIcon[idx++] = R.drawable.a120;
        mmIcon[idx++] = R.drawable.a220;
        mmIcon[idx++] = R.drawable.a320;
        mmIcon[idx++] = R.drawable.a420;
        mmIcon[idx++] = R.drawable.a520;
        //not available
        mmIcon[idx++] = R.drawable.n000;
        mmIcon[idx++] = R.drawable.n100;
        mmIcon[idx++] = R.drawable.n200;
        mmIcon[idx++] = R.drawable.n300;
        mmIcon[idx++] = R.drawable.n400;
        mmIcon[idx++] = R.drawable.n500;		
        mmIcon[idx++] = R.drawable.n010;
        mmIcon[idx++] = R.drawable.n110;
        mmIcon[idx++] = R.drawable.n210;
        mmIcon[idx++] = R.drawable.n310;
        mmIcon[idx++] = R.drawable.n410;
        mmIcon[idx++] = R.drawable.n510;		
        mmIcon[idx++] = R.drawable.n020;
        mmIcon[idx++] = R.drawable.n120;
        mmIcon[idx++] = R.drawable.n220;
        mmIcon[idx++] = R.drawable.n320;
        mmIcon[idx++] = R.drawable.n420;
        mmIcon[idx++] = R.drawable.n520;
        //reservado
        mmIcon[idx++] = R.drawable.r000;
        mmIcon[idx++] = R.drawable.r100;
        mmIcon[idx++] = R.drawable.r200;
        mmIcon[idx++] = R.drawable.r300;
        mmIcon[idx++] = R.drawable.r400;
        mmIcon[idx++] = R.drawable.r500;		
        mmIcon[idx++] = R.drawable.r010;
        mmIcon[idx++] = R.drawable.r110;
        mmIcon[idx++] = R.drawable.r210;
        mmIcon[idx++] = R.drawable.r310;
        mmIcon[idx++] = R.drawable.r410;
        mmIcon[idx++] = R.drawable.r510;		
        mmIcon[idx++] = R.drawable.r020;
        mmIcon[idx++] = R.drawable.r120;
        mmIcon[idx++] = R.drawable.r220;
        mmIcon[idx++] = R.drawable.r320;
        mmIcon[idx++] = R.drawable.r420;
        mmIcon[idx++] = R.drawable.r520;

	//init karma score to 0
	mKarmaPoints=0;

	//get user data (karma) to check if we should add a new parking
	GetUserDataTask task=new GetUserDataTask(this);
	// Runs in the background, so mKarmaPoints stays 0, and tier-0 parkings stay hidden, until
	// SetKarmaPoints is called.
	task.execute(new String []{"http://backend.example/userdata.php"});

	//get if the user has rated and already shared the app
	HasRatedTask hasRatedTask=new HasRatedTask(this);
	hasRatedTask.execute(  new String []{"http://backend.example/hasrated.php"});

        //check if google play services are available
	int available=GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	// Any result other than SUCCESS leaves mMap null, and every later map call in this class
	// checks mMap for null first.
	if (available == ConnectionResult.SUCCESS )
        {
	    //the service is enabled and functional
	    mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}
        else
        {
	    //hide map layout
	    this.findViewById(R.id.frame_layout_main_google).setVisibility(View.INVISIBLE);
	}

        //set map features if available
        if (mMap!=null)
        {
            // The my-location layer must be enabled for UpdateLocation to read a position from
            // mMap.getMyLocation().
            mMap.setMyLocationEnabled(true);
            mMap.setOnMarkerClickListener(this);
            mMap.setOnMapLongClickListener(this);
            mMap.setOnInfoWindowClickListener(this);
        }

        //check if it is the first time to run the app
        if (!bInit)
        {
            //init default settings
            mEditor.putBoolean("AppInitialized", true);
            // Defaults: no parked car, 15-second refresh, every color and size shown,
            // auto-centering on, no fixed location. The readers elsewhere in this class use the
            // same fallback values for these keys.
            mEditor.putBoolean("carParked", false);
            mEditor.putInt("updateTime", 15);
            mEditor.putInt("minCarSize", 0); //all sizes by default
            mEditor.putBoolean("colorNoColor",true);
            mEditor.putBoolean("colorWhite",true);
            mEditor.putBoolean("colorRed",true);
            mEditor.putBoolean("colorYellow",true);
            mEditor.putBoolean("colorBlue",true);
            mEditor.putBoolean("colorGreen",true);
            mEditor.putBoolean("autoCenter",true);
            mEditor.putBoolean("fixedLocation",false);
            mEditor.commit();

            //informative dialog
            InformationDialog mDialog=new InformationDialog(this);
            mDialog.show();
        }

        //refresh interval for parking
        mUpdate=mSettings.getInt("updateTime", 15);
        // A value of 0 or less disables periodic refresh. The value is in seconds, so 15 becomes a
        // 15000 ms delay. Removing callbacks first keeps at most one post pending.
        if (mUpdate>0)
        {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable,mUpdate*1000);
        }

        //get data and update car parking route
        UpdateData();

        //Get criteria and provider
        GetBestProvider();
        
        //move camera to user position
	AnimateCameraToUser(true);
    }
    
    /**
     * Each tick refreshes the data, then rereads updateTime, so a settings change (say 15 to 30)
     * applies from the next post. A value of 0 ends the chain until onCreate or onResume starts it
     * again.
     */
    private Runnable runnable=new Runnable()
    {
	public void run()
	{
	    mContext.UpdateData();
	    mUpdate=mSettings.getInt("updateTime", 15);
	    // Drops any other queued copy of this runnable so only one chain of posts exists.
	    handler.removeCallbacks(runnable);
	    if (mUpdate>0)
	    {
	        handler.postDelayed(this,mUpdate*1000);
            }
        }
    };

    /**
     * Shares the current position held in mLastLat/mLastLong.
     */
    public void ShareParking()
    {
	ShareParking(new LatLng(mLastLat,mLastLong));
    }

    /**
     * Builds share text holding a maps query in degrees, minutes and seconds, then opens a
     * chooser. Degrees are truncated toward zero and the sign is written separately, because the
     * sign would be lost whenever the degree is 0. For example, latitude -0.25 gives degree 0,
     * minutes 15 and seconds 0.0, written as "-0+15+0.0".
     */
    public void ShareParking(LatLng Pos)
    {
	//message must indicate the position
	int iDegreeLat,iMinuteLat;
	Double  dSecondLat,dMinuteLat;
	iDegreeLat =(int) Pos.latitude;
	// The fractional part is made positive before scaling, so minutes and seconds are never
	// negative. For 40.7128: 0.7128*60 = 42.768, giving 42 minutes, and 0.768*60 is about 46.08
	// seconds.
	dMinuteLat=(Pos.latitude-iDegreeLat);
	dMinuteLat=Math.abs(dMinuteLat)*60;
	iMinuteLat=(int)Math.floor(dMinuteLat);
	dSecondLat=(dMinuteLat-iMinuteLat)*60;

	int iDegreeLong,iMinuteLong;
	Double  dSecondLong,dMinuteLong;
	iDegreeLong =(int) Pos.longitude;
	dMinuteLong=(Pos.longitude-iDegreeLong);
	dMinuteLong=Math.abs(dMinuteLong)*60;
	iMinuteLong=(int)Math.floor(dMinuteLong);
	dSecondLong=(dMinuteLong-iMinuteLong)*60;

	//launch share intent
	Intent intent = new Intent(Intent.ACTION_SEND);
	intent.setType("text/plain");
	String sMessage1=getString(R.string.share_parking_message_one);
	String sMessage2=getString(R.string.share_parking_message_two);

	// Appends the short store link for miStore; any other value adds no link.
	if (miStore==STORE_GOOGLE) //Google Store
	{
	    sMessage2+=" goo.gl/fSPqW";
	}
	else if (miStore==STORE_AMAZON) //Amazon store
	{
	     sMessage2+=" goo.gl/IGmEfX";
	}
	else if (miStore==STORE_SAMSUNG)//Samsung store
	{
	     sMessage2+=" goo.gl/OBeinM";
	}

	// Seconds go through Double.toString unrounded, so the query can carry many decimal places;
	// the map link fixes zoom 16.
	sMessage1 += "  https://maps.google.com/maps?t=h&q="+(Pos.latitude<0?"-":"")+Integer.toString(Math.abs(iDegreeLat))+"+"+Integer.toString(iMinuteLat)+"+"+Double.toString(dSecondLat)+","+(Pos.longitude<0?"-":"")+Integer.toString(Math.abs(iDegreeLong))+"+"+Integer.toString(iMinuteLong)+"+"+Double.toString(dSecondLong)+"&z=16  ";
	sMessage1 += sMessage2;
	intent.putExtra(android.content.Intent.EXTRA_TEXT, sMessage1);
	String sShareWith=getString(R.string.share_with);
	startActivity(Intent.createChooser(intent,sShareWith));
    }

    public void ShareIncident(String sIncidentMessage)
    {
	ShareIncident(sIncidentMessage,new LatLng(mLastLat,mLastLong));
    }

    /**
     * Uses the same degree-minute-second conversion and store link as ShareParking, with the
     * incident text in parentheses ahead of the map link.
     */
    public void ShareIncident(String sIncidentMessage,LatLng Pos)
    {
	//message must indicate the position
   	int iDegreeLat,iMinuteLat;
	Double  dSecondLat,dMinuteLat;
	iDegreeLat =(int) Pos.latitude;
	dMinuteLat=(Pos.latitude-iDegreeLat);
	dMinuteLat=Math.abs(dMinuteLat)*60;
	iMinuteLat=(int)Math.floor(dMinuteLat);
	dSecondLat=(dMinuteLat-iMinuteLat)*60;

	int iDegreeLong,iMinuteLong;
	Double  dSecondLong,dMinuteLong;
	iDegreeLong =(int) Pos.longitude;
	dMinuteLong=(Pos.longitude-iDegreeLong);
	dMinuteLong=Math.abs(dMinuteLong)*60;
	iMinuteLong=(int)Math.floor(dMinuteLong);
	dSecondLong=(dMinuteLong-iMinuteLong)*60;
	
	//launch share intent
	Intent intent = new Intent(Intent.ACTION_SEND);
	intent.setType("text/plain");
	String sMessage1=getString(R.string.share_incident_message_one);
	String sMessage2=getString(R.string.share_incident_message_two);

	if (miStore==STORE_GOOGLE)//Google Market
	{
	   sMessage2+=" goo.gl/fSPqW";
	}
	else if (miStore==STORE_AMAZON)//Amazon store
	{
	    sMessage2+=" goo.gl/IGmEfX";
	}
	else if (miStore==STORE_SAMSUNG)
	{
	    sMessage2+=" goo.gl/OBeinM";
	}

	sMessage1 += "( "+sIncidentMessage+"):   https://maps.google.com/maps?t=h&q="+(Pos.latitude<0?"-":"")+Integer.toString(Math.abs(iDegreeLat))+"+"+Integer.toString(iMinuteLat)+"+"+Double.toString(dSecondLat)+","+(Pos.longitude<0?"-":"")+Integer.toString(Math.abs(iDegreeLong))+"+"+Integer.toString(iMinuteLong)+"+"+Double.toString(dSecondLong)+"&z=16  ";
	sMessage1 += sMessage2;
	intent.putExtra(android.content.Intent.EXTRA_TEXT, sMessage1);
	String sShareWith=getString(R.string.share_with);
	startActivity(Intent.createChooser(intent,sShareWith));
    }

    /**
     * Records the share on the server by pointing a GetUserDataTask at the shared endpoint, then
     * opens a chooser with the store page for miStore.
     */
    public void ShareApp()
    {
	//notify the server that the user has shared
	GetUserDataTask task=new GetUserDataTask(this);
	task.execute(new String []{"http://backend.example/hasshared.php"});

	//launch share intent
	Intent intent = new Intent(Intent.ACTION_SEND);
	intent.setType("text/plain");
	String sMessage=getString(R.string.share_message);

	if (miStore==STORE_GOOGLE)//Google Market
	{
	    sMessage+=" https://play.google.com/store/apps/details?id=com.welvito.parkingkarma";
	}
	else if (miStore==STORE_AMAZON)//Amazon store
	{
	    sMessage+=" http://www.amazon.com/gp/mas/dl/android?p=com.welvito.parkingkarma";
	}
	else if (miStore==STORE_SAMSUNG)//Samsung
	{
	    sMessage+=" http://apps.samsung.com/earth/topApps/topAppsDetail.as?productId=000000642251";
	}

	intent.putExtra(android.content.Intent.EXTRA_TEXT, sMessage);
	String sShareWith=getString(R.string.share_with);
	startActivity(Intent.createChooser(intent, sShareWith));
    }

    /**
     * Posts the same endpoint as ShareApp, so declining the share prompt is recorded the same way
     * as sharing.
     */
    public void DontShareApp()
    {
        //notify the server that the share dialog was answered
        GetUserDataTask task=new GetUserDataTask(this);
        task.execute(new String []{"http://backend.example/hasshared.php"});
    }

    /**
     * Starts one refresh cycle. It updates the position, resets the three ready flags, and starts
     * requests for parkings, incidents and GetWoeidTask around that position, plus a walking route
     * if a car is parked. RefreshMap draws nothing until SetMarkersUpdated, SetIncidentsUpdated
     * and SetDrawnRoute have each been called again.
     */
    public void UpdateData()
    {
	//update location
        UpdateLocation();
        
	//we have not updated anything
	mbUpdatedMarkers=false;
	mbUpdatedIncidents=false;
	mbUpdatedRoute=false;

	//call tasks
	GetParksTask parkTask=new GetParksTask(this,mLastLat,mLastLong);
        // GetParksTask and GetIncidentsTask take latitude then longitude, while GetWoeidTask below
        // takes longitude first; swapping the order would query the wrong place.
        parkTask.execute(new String []{"http://backend.example/parkdata.php"});
	
	GetIncidentsTask incdTask=new GetIncidentsTask(this,mLastLat,mLastLong);
        incdTask.execute(new String []{"http://backend.example/incidentdata.php"});
	
	GetWoeidTask woeidTask=new GetWoeidTask(this,mLastLong,mLastLat);
        woeidTask.execute(new String []{"https://api.flickr.com/services/rest/?method=flickr.places.findByLatLon&api_key=YOUR_FLICKR_API_KEY&format=rest"});

	//if car is parked we show the way
        if (mSettings.getBoolean("carParked",false))
	{
	    // The route runs from the current position to the saved car coordinates. With no car
	    // parked, the else branch marks the route ready at once, so RefreshMap does not wait for a
	    // route that is never requested.
	    GMapV2Direction rTask=new GMapV2Direction(this,new LatLng(mLastLat,mLastLong),new LatLng(mSettings.getFloat("carLatitude",0f),mSettings.getFloat("carLongitude",0f)),"walking");
	    rTask.execute();
	}
        else
            //no route to draw
            mbUpdatedRoute=true;
    }

    /**
     * Shows the temperature in both scales plus icons for today and the next three days. Today's
     * icon uses the current condition code. The later days' names and icons are looked up by
     * Calendar DAY_OF_WEEK (1..7), so forecastCodes must be indexed by weekday.
     */
    public void UpdateWeather(GetWeatherTask.MyWeather weather)
    {
        //Temperature in C and F
        int iTemp=weather.temp;
        // Fahrenheit = C*1.8+32, truncated toward zero: 21 C gives 69.8, shown as 69; -5 C gives
        // 23.
        int iFaren=(int) (weather.temp*1.8f+32);
        String sTemp=Integer.toString(iTemp)+"\u00BAC / "+Integer.toString(iFaren)+"\u00BAF"; //celsius & faren
        ((TextView) findViewById(R.id.temperature_text)).setText(sTemp);

        //get and show the relevant days
        Calendar cal = Calendar.getInstance();
        int days[] = new int[4];
        days[0]=cal.get(Calendar.DAY_OF_WEEK);
        // Adding 24 hours moves one calendar day on; Saturday (7) wraps to Sunday (1).
        cal.add(Calendar.HOUR_OF_DAY,24);
        days[1]=cal.get(Calendar.DAY_OF_WEEK);
        cal.add(Calendar.HOUR_OF_DAY,24);
        days[2]=cal.get(Calendar.DAY_OF_WEEK);
        cal.add(Calendar.HOUR_OF_DAY,24);
        days[3]=cal.get(Calendar.DAY_OF_WEEK);
        
        //populate day names
        String[] DayStrings= new String[8];
        // The array has length 8 so the Calendar constants, SUNDAY = 1 through SATURDAY = 7, index
        // it directly; slot 0 stays null.
        DayStrings[Calendar.MONDAY]= getString(R.string.day_monday);
        DayStrings[Calendar.TUESDAY]= getString(R.string.day_tueday);
	DayStrings[Calendar.WEDNESDAY]= getString(R.string.day_wednesday);
	DayStrings[Calendar.THURSDAY]= getString(R.string.day_thursday);
	DayStrings[Calendar.FRIDAY]= getString(R.string.day_friday);
	DayStrings[Calendar.SATURDAY]= getString(R.string.day_saturday);
	DayStrings[Calendar.SUNDAY]= getString(R.string.day_sunday);

        ((TextView) findViewById(R.id.day0_text)).setText(DayStrings[days[0]]);
        ((TextView) findViewById(R.id.day1_text)).setText(DayStrings[days[1]]);
        ((TextView) findViewById(R.id.day2_text)).setText(DayStrings[days[2]]);
        ((TextView) findViewById(R.id.day3_text)).setText(DayStrings[days[3]]);


        ((ImageView)findViewById(R.id.day0_img)).setImageResource(iGetDrawableFromWeatherCode(weather.code));
        ((ImageView)findViewById(R.id.day1_img)).setImageResource(iGetDrawableFromWeatherCode(weather.forecastCodes[days[1]]));
        ((ImageView)findViewById(R.id.day2_img)).setImageResource(iGetDrawableFromWeatherCode(weather.forecastCodes[days[2]]));
        ((ImageView)findViewById(R.id.day3_img)).setImageResource(iGetDrawableFromWeatherCode(weather.forecastCodes[days[3]]));      
    }

    /**
     * A negative value carries two signals: show the share dialog, and use its absolute value as
     * the score. So -12 shows the dialog and sets 12. The score becomes the activity title, for
     * example "12 Ks". A score of 0 opens the no-karma dialog, and RefreshMarkers then hides
     * tier-0 parkings.
     */
    public void SetKarmaPoints(int iPoints)
    {
	if (iPoints<0)
	{
	    //show share dialog
	    ShareAppDialog pDialog=new ShareAppDialog(this);
	    pDialog.show();
	    iPoints=-iPoints;
	}
	mKarmaPoints=iPoints;

	String sTitle=Integer.toString(mKarmaPoints)+" Ks";
	setTitle(sTitle);
	if (mKarmaPoints<=0)
	{
	    NoKarmaDialog pDialog=new NoKarmaDialog(this);
	    pDialog.show();
	}
    }

    /**
     * Asks for the best enabled provider with empty criteria. A null or empty name, or the passive
     * provider, means there is no usable location source, so the user is asked to configure GPS.
     */
    public void GetBestProvider()
    {
        Criteria criteria = new Criteria();
        mProvider = locationManager.getBestProvider(criteria, true);
        
	if ((mProvider==null)||(mProvider.compareToIgnoreCase(LocationManager.PASSIVE_PROVIDER)==0)||(mProvider.compareTo("")==0)) //cannot have passive as provider
	{
	    ConfigureGPSDialog pDialog=new ConfigureGPSDialog(this);
	    pDialog.show();
	}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
	// Inflate the menu; this adds items to the action bar if it is present.
	getSherlock().getMenuInflater().inflate(R.menu.main, menu);
	
	return true;
    }

    /**
     * Each menu id has its own if, and the method returns true for every item, so the event always
     * counts as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
	if (item.getItemId()==R.id.action_addparking)
	{
	    //not too often
	    Time timeNow=new Time();
	    timeNow.setToNow();
	    long lTime=timeNow.toMillis(true);
	    // An add needs more than 15000 ms since mLastParkAdded: an add at time t blocks until t+15
	    // s. AddPark and AddIncident both write that timestamp, so either one delays both menu
	    // actions.
	    if ((lTime-mLastParkAdded)>(1000*15)) //15seconds interval
	    {
		AddParkDialog mDialog=new AddParkDialog(this);
                mDialog.show();
            }
            else
                Toast.makeText(this,R.string.wait_add,Toast.LENGTH_LONG).show();
	}
	if (item.getItemId()==R.id.action_addincident)
	{
	    //not too often
	    Time timeNow=new Time();
	    timeNow.setToNow();
	    long lTime=timeNow.toMillis(true);
	    if ((lTime-mLastParkAdded)>(1000*15)) //15seconds interval
	    {
		AddIncidentDialog mDialog=new AddIncidentDialog(this);
		mDialog.show();
            }
            else
                Toast.makeText(this,R.string.wait_add_incident,Toast.LENGTH_LONG).show();
	}
	if (item.getItemId()==R.id.action_settings)
	{
	    //show settings dialog
	    SettingsDialog mDialog=new SettingsDialog(this);
	    mDialog.show();
	}
	if (item.getItemId()==R.id.action_share)
	{
	    //show share dialog
	    ShareAppDialog pDialog=new ShareAppDialog(this);
	    pDialog.show();
	}
        if (item.getItemId()==R.id.action_rate)
        {
	    //show rate dialog
	    RateAppDialog mDialog=new RateAppDialog(this);
	    mDialog.show();
        }
	if (item.getItemId()==R.id.action_info)
	{
	    //informative dialog
	    InformationDialog mDialog=new InformationDialog(this);
	    mDialog.show();
        }
	// With a car parked, this shows its status. Otherwise it opens the car-park info dialog and
	// keeps it in mParkInfoDialog so onActivityResult and the change callbacks can update it.
	if (item.getItemId()==R.id.action_locatecar)
	{
	    //locate the car if possible
	    if (mSettings.getBoolean("carParked",false))
	    {
		ShowParkedStatusDialog pDialog=new ShowParkedStatusDialog(this);
		pDialog.show();
	    }
	    else
	    {
		mParkInfoDialog = new CarParkInfoDialog(this);
		mParkInfoDialog.show();
	    }
        }
	return true;
    }

    /**
     * Clears the parked flag, then refreshes. UpdateData marks the route ready since no car is
     * parked, but RefreshMap still draws nothing until the new marker and incident results are
     * flagged.
     */
    public void RemoveCarData()
    {
	mEditor.putBoolean("carParked", false);
	mEditor.commit();
	
	UpdateData();
        RefreshMap();
    }

    /**
     * Saves the car at a freshly updated position, with the current time as text, arms the meter
     * alarm and restarts a refresh so the route and car marker can appear. Coordinates are stored
     * as float, like every other saved position here.
     */
    public void ParkCar()
    {
        //update to better save coordinates
        UpdateLocation();

        Time now=new Time();
	now.setToNow();
	int iHour=now.hour;
	int iMinute=now.minute;
	mEditor.putBoolean("carParked", true);
	mEditor.putFloat("carLatitude", (float)mLastLat);
	mEditor.putFloat("carLongitude",(float)mLastLong);
	// Hour and minute are zero-padded: 9:05 becomes "09:05".
	mEditor.putString("carDate",String.format("%02d:%02d",iHour,iMinute));
	mEditor.commit();

	//update alerts
	AddAlert();

	UpdateData();
        RefreshMap();
    }

    /**
     * Schedules one wake-up alarm a set number of minutes before the saved meter time, only when a
     * meter is set and the offset is non-zero. Example: meter 10:00, offset 15, called at 11:00.
     * The alert time 09:45 has passed, so it moves to 09:45 the next day and a toast says so.
     */
    protected void AddAlert()
    {
	//read parking meter settings
	boolean bSet=mSettings.getBoolean("ParkingMeterSet",false);
	int iTime=mSettings.getInt("MeterAlarm",0);

	if ((bSet)&&(iTime!=0))
	{
	    //get data to show Notification
	    int iHour=mSettings.getInt("MeterHour",0);
	    int iMin=mSettings.getInt("MeterMinute",0);
	    
	    //check if we have to increase day or not
	    Calendar calAlert=Calendar.getInstance();
	    // Only hour and minute are set; seconds and milliseconds keep the current clock values.
	    calAlert.set(Calendar.HOUR_OF_DAY, iHour);
	    calAlert.set(Calendar.MINUTE, iMin);

	    //parking meter limit time
	    Calendar calOut=Calendar.getInstance();
	    calOut.set(Calendar.HOUR_OF_DAY, iHour);
	    calOut.set(Calendar.MINUTE, iMin);

	    //when is the alarm to trigger?	    
	    calAlert.add(Calendar.MINUTE, -iTime);

	    //set time and date
	    Calendar calNow=Calendar.getInstance();
	    if (calNow.after(calAlert))
	    {
		//alert time already passed, move to next day
		calAlert.add(Calendar.HOUR_OF_DAY, 24);
		Toast.makeText(mContext,R.string.mycar_alert_24h,Toast.LENGTH_LONG).show();
	    }

	    if (calNow.after(calOut))
	    {
		calOut.add(Calendar.HOUR_OF_DAY, 24);
	    }

	    //prepare the alarm
	    Intent intent = new Intent(mContext,PMAlarmReceiver.class);          
            String sPrev=mContext.getString(R.string.mycar_alert_message);
	    String sMessage=sPrev+" "+String.format("%02d", iHour)+":"+String.format("%02d", iMin);

	    // Stores the limit as "HH:mm" text, which RefreshMarkers shows as the car marker's title.
	    mContext.SetParkingMeterLimit(String.format("%02d", iHour)+":"+String.format("%02d", iMin));

	    //extra notification message
	    intent.putExtra("alarm_message",sMessage);
		     
	    //create pending intent
	    PendingIntent sender = PendingIntent.getBroadcast(mContext, 192837, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	    // The pending intent above uses a fixed request code with FLAG_CANCEL_CURRENT, so a new
	    // alarm replaces any earlier one of this kind. RTC_WAKEUP fires at wall-clock time, waking
	    // the device.
	    AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);

	    //set the alarm
	    am.set(AlarmManager.RTC_WAKEUP, calAlert.getTimeInMillis(), sender);
	}
    }

    /**
     * Restarts the refresh cycle that onPause stopped, rereading updateTime in case it changed.
     */
    @Override
    protected void onResume()
    {
	super.onResume();

	//refresh interval
	mUpdate=mSettings.getInt("updateTime", 15);
	if (mUpdate>0)
	{
	    handler.removeCallbacks(runnable);
	    handler.postDelayed(runnable,mUpdate*1000);
	}
    }

    @Override
    protected void onPause()
    {
	super.onPause();
	// No refreshes run while the activity is paused.
	handler.removeCallbacks(runnable);
    }

    /**
     * Reports an incident at the updated position, asks the server to add karma, starts the shared
     * 15-second cooldown and offers to share. The dialog gets sMessage URL-decoded, so
     * "Road%20works" is shown as "Road works".
     */
    public void AddIncident(int iType,String sMessage)
    {
        //update position before adding incident
        UpdateLocation();

	//add incident to database
	AddIncidentTask task=new AddIncidentTask(this,mLastLong,mLastLat,iType,sMessage);
        // AddIncidentTask takes longitude before latitude.
        task.execute(new String []{"http://backend.example/incidentadd.php"});

	//add karma points
	GetUserDataTask karmaTask=new GetUserDataTask(this);
	karmaTask.execute(new String []{"http://backend.example/addkarma.php"});
		
	Time Now=new Time();
	Now.setToNow();
	mLastParkAdded=Now.toMillis(true);
		
	//share incident?
        ShareIncidentDialog pDialog=new ShareIncidentDialog(this,java.net.URLDecoder.decode(sMessage));
	pDialog.show();
    }

    /**
     * Reports a parking at the updated position, with karma and the cooldown as in AddIncident but
     * without a share prompt.
     */
    public void AddPark(int iType)
    {
        //update position before adding park spot
        UpdateLocation();

	//add marker to database
	AddParkTask task=new AddParkTask(this,mLastLong,mLastLat,iType);
        task.execute(new String []{"http://backend.example/parkadd.php"});

	//add karma points
	GetUserDataTask karmaTask=new GetUserDataTask(this);
	karmaTask.execute(new String []{"http://backend.example/addkarma.php"});
		
	Time Now=new Time();
	Now.setToNow();
	mLastParkAdded=Now.toMillis(true);
    }

    /**
     * Reports a parking at a given point. It neither updates the location, awards karma nor
     * touches the cooldown.
     */
    public void AddPark(double dLon,double dLat,int iType)
    {
        //add marker to database
	AddParkTask task=new AddParkTask(this,dLon,dLat,iType);
        task.execute(new String []{"http://backend.example/parkadd.php"});
    }

    /**
     * Empties the parking list only; markers already drawn stay until RefreshMap clears the map.
     */
    public void ClearMarkers()
    {
	mvMarker.clear();
    }

    public void ClearIncidents()
    {
	mvIncidents.clear();
    }

    /**
     * Decodes iType with hundreds as color and tens as size, and sorts iTime into tiers by the
     * limits 180, 360 and 720. Example: iType 120 with iTime 200 gives color 1, size 2 and tier 1,
     * so RefreshMarkers uses icon index 1*18 + 2*6 + 1 = 31.
     */
    public void AddMarker(double dLon, double dLat, int iType,int iTime)
    {
	//centenas indican color, decenas - tamaño
	int iColor=(int) Math.floor((iType/100.0));
        // The units digit is dropped, so 125 behaves like 120.
        int iResto=iType-iColor*100;
        int iSize=(int) Math.floor(iResto/10.0);
		
	int iTiempo;

	//convert time
	if (iTime<(60*3))
	{
	    //0-3 hours
	    iTiempo=0;
	}
	else if (iTime<(60*6))
	{
	    //3-6 hours
	    iTiempo=1;
	}
	else if (iTime<(60*12))
	{
	    //6-12 hours
	    iTiempo=2;
	}
	else
	{
	    //more than 12 hours
	    iTiempo=3;
	}

	//Add marker to set
	mvMarker.addElement(new ParkingMarker(dLon,dLat,iColor,iSize,iTiempo));
    }

    /**
     * Stores the incident as given; its type later indexes mmIconIncident directly.
     */
    public void AddIncident(double dLon, double dLat, int iType,int iTime,String sMessage)
    {
	mvIncidents.addElement(new IncidentMarker(dLon,dLat,iType,sMessage,iTime));
    }

    /**
     * Maps a weather condition code to an icon by grouping codes. Any code not listed, including
     * negative ones, falls back to R.drawable.sol, the same icon as 31-34 and 36.
     */
    public int iGetDrawableFromWeatherCode(int iCode)
    {
        int iDrawable=0;
        switch (iCode)
        {
            case 0:   //tornado
            case 1:
            case 2:
                iDrawable=R.drawable.tornado;
                break;
            case 3:   //tormenta
            case 4:
            case 37:
            case 38:
            case 39:
            case 45:
            case 47:
                iDrawable=R.drawable.tormenta;
                break;
            case 5:   //aguanieve
            case 6:
            case 7:
                iDrawable=R.drawable.aguanieve;
                break;
            case 8:  //lluvia
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 40:
                iDrawable=R.drawable.lluvia;
                break;
            case 14:  //nieve
            case 15:
            case 16:
            case 17:
            case 18:
            case 35:
            case 41:
            case 42:
            case 43:
            case 46:
                iDrawable=R.drawable.nieve;
                break;
            case 19:  //neblina
            case 20:
            case 21:
            case 22:
            case 23:
                iDrawable=R.drawable.niebla;
                break;
            case 24:   //viento
            case 25:
                iDrawable=R.drawable.viento;
                break;
            case 26:   //nublado
            case 27:
            case 28:
                iDrawable=R.drawable.nubado;
                break;
            case 29:   //tapado
            case 30:
            case 44:
                iDrawable=R.drawable.tapado;
                break;
            case 31:  //sol
            case 32:
            case 33:
            case 34:
            case 36:
                iDrawable=R.drawable.sol;
                break;
            default:
                iDrawable=R.drawable.sol;
                break;
        }

        return iDrawable;
    }

    /**
     * Only adds markers, so it relies on RefreshMap clearing the map first. Parkings pass three
     * filters: the color preference for their color code, a size of at least minCarSize, and,
     * while karma is 0 or less, a time tier other than 0.
     */
    public void RefreshMarkers()
    {
	//show parking markers
	for (int i=0;i<mvMarker.size();++i)
	{
	    ParkingMarker pMark=mvMarker.elementAt(i);

            //filter by color and size
            boolean bColor=false;
            // A color code outside 0..5 leaves bColor false, so that parking is never shown.
            switch(pMark.mColor)
            {
                case 0:bColor=mSettings.getBoolean("colorNoColor",true);
                    break;
                case 1:bColor=mSettings.getBoolean("colorYellow",true);
                    break;
                case 2:bColor=mSettings.getBoolean("colorBlue",true);
                    break;
                case 3:bColor=mSettings.getBoolean("colorGreen",true);
                    break;
                case 4:bColor=mSettings.getBoolean("colorRed",true);
                    break;
                case 5:bColor=mSettings.getBoolean("colorWhite",true);
                    break;
            }

            int iMinCarSize=mSettings.getInt("minCarSize",0);
            boolean bVisible=true;

            // With no karma, tier-0 parkings are hidden.
            if ((mKarmaPoints<=0)&&(pMark.mTime==0))
            {
                bVisible=false;
            }

            // Parkings get the title "P", which onMarkerClick uses to tell them from other
            // markers.
            if ((pMark.mSize>=iMinCarSize)&&bColor&&bVisible&&(mMap!=null))
	    {
		//add marker to map
		int iIdx=(pMark.mTime*18)+(pMark.mSize*6)+pMark.mColor;
                mMap.addMarker(new MarkerOptions().position(new LatLng(pMark.mLat, pMark.mLon)).icon(BitmapDescriptorFactory.fromResource(mmIcon[iIdx])).title("P"));
	    }
        }	

        //show incident markers
	for (int i=0;i<mvIncidents.size();++i)
	{
	    // Incidents take their message as title and a fixed snippet. onMarkerClick shows their
	    // info window, and onInfoWindowClick offers to share them.
	    IncidentMarker pMark=mvIncidents.elementAt(i);
	    if (mMap!=null)
                mMap.addMarker(new MarkerOptions().position(new LatLng(pMark.mLat, pMark.mLon)).icon(BitmapDescriptorFactory.fromResource(mmIconIncident[pMark.mType])).title(pMark.mMessage).snippet(getString(R.string.traffic_incident_string)));
        }

	//if car is parked, show parking meter limit time if exists
	if (mSettings.getBoolean("carParked",false))
	{
            // The car marker's title is the meter limit text, empty when none was saved. Its
            // snippet marks it as the user's car, so onInfoWindowClick skips it.
            String sMessage=mSettings.getString("parkingMeterLimit","");
	    if (mMap!=null)
                mMap.addMarker(new MarkerOptions().position(new LatLng(mSettings.getFloat("carLatitude",0f),mSettings.getFloat("carLongitude",0f))).icon(BitmapDescriptorFactory.fromResource(R.drawable.mycar)).title(sMessage).snippet(getString(R.string.your_car_string)));
	}

        //if we have fixed the position, show a marker on the map
	if (mSettings.getBoolean("fixedLocation",false))
	{
	    // The fixed-location marker uses the fixedpos_here title, which onMarkerClick matches to
	    // offer removal.
	    if (mMap!=null)
                mMap.addMarker(new MarkerOptions().position(new LatLng(mSettings.getFloat("fixedLocationLat",0f),mSettings.getFloat("fixedLocationLong",0f))).title(getString(R.string.fixedpos_here)).icon(BitmapDescriptorFactory.fromResource(R.drawable.wherami)));
	}
    }

    /**
     * Redraws only once all three parts of the current cycle are flagged ready, so the map never
     * mixes old and new results; calls made before that do nothing. Clearing first avoids
     * duplicate markers, since RefreshMarkers only adds.
     */
    public void RefreshMap()
    {
	if (mbUpdatedIncidents&&mbUpdatedMarkers&&mbUpdatedRoute&&(mMap!=null))
	{
	    mMap.clear();

	    RefreshMarkers();
            //show route if car is parked
            if (mSettings.getBoolean("carParked",false))
            {
                    // With a car parked, UpdateData leaves mbUpdatedRoute false until
                    // SetDrawnRoute has supplied mRoute.
                    mMap.addPolyline (mRoute);
            }
	}
    }

    public void SetMarkersUpdated()
    {
	mbUpdatedMarkers=true;
    }

    public void SetIncidentsUpdated()
    {
	mbUpdatedIncidents=true;
    }

    public void SetDrawnRoute(PolylineOptions pOpts)
    {
	mRoute=pOpts;
	mbUpdatedRoute=true;
    }

    public void UserHasToRate()
    {
        //show rate app dialog
        RateAppDialog mDialog=new RateAppDialog(this);
        mDialog.show();
    }

    /**
     * Sends the answer to the server either way. Only a positive answer opens the store page for
     * miStore: a market URI for STORE_GOOGLE, web pages otherwise.
     */
    public void RateApp(boolean bHasRated)
    {
        //mark in database that the user has rated if true
        RateTask task=new RateTask(this,bHasRated);
        task.execute(new String[]{"http://backend.example/rate.php"});

        if (bHasRated)
        {
	    Intent i = new Intent(Intent.ACTION_VIEW);
	    if (miStore==STORE_GOOGLE)
	    {
		    i.setData(Uri.parse("market://details?id=" + getPackageName()));
	    }
	    else if (miStore==STORE_AMAZON)
	    {
		i.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p="+getPackageName()));
	    }
	    else if (miStore==STORE_SAMSUNG)
	    {
		i.setData(Uri.parse("http://apps.samsung.com/earth/topApps/topAppsDetail.as?productId=000000642251"));
	    }
	    this.startActivity(i);
        }
    }

    /**
     * Acts on the marker title. The fixed position offers removal, and "P" offers to share that
     * parking. Anything else shows its info window only if the title is longer than one character,
     * so a car marker with an empty meter limit shows nothing. Returning true consumes the click,
     * which suppresses the map's default camera move and info window.
     */
    @Override
    public boolean onMarkerClick(Marker marker)
    {
	if (marker.getTitle().compareTo(getString(R.string.fixedpos_here))==0)
	{
	    //show fixed position data and remove option
	    RemoveFixedLocationDialog mDialog=new RemoveFixedLocationDialog(this);
	    mDialog.show();
        }
	else if (marker.getTitle().compareTo("P")==0)
	{
	    //we share a parking place
	    ShareParkingDialog pDialog=new ShareParkingDialog(this,marker.getPosition());
	    pDialog.show();
	}
	else
	{
	    //incident, we can share
	    if (marker.getTitle().length()>1)
		marker.showInfoWindow();	    
	}

	return true;
    }

    public void SetParkingMeterLimit(String sLimit)
    {
	mEditor.putString("parkingMeterLimit", sLimit);
	mEditor.commit();
    }

    /**
     * Picks the position: the fixed location if one is set, else the map's my-location, which is
     * also saved and may recenter the camera. With no live fix and no usable saved position, it
     * shows the whole earth and a toast, and mLastLat/mLastLong keep their old values.
     */
    public void UpdateLocation()
    {
	//if position is fixed, we use fixed value
	if (mSettings.getBoolean("fixedLocation",false))
	{
	    mLastLat=mSettings.getFloat("fixedLocationLat",0f);
	    mLastLong=mSettings.getFloat("fixedLocationLong",0f);
	}
	else
	{
	    //use current location from the map
	    if (mMap!=null)
	    {		
		Location loc=mMap.getMyLocation();
		if (loc!=null)
		{
		    mLastLat=loc.getLatitude();
		    mLastLong=loc.getLongitude();

		    //save last location
		    mEditor.putFloat("LastLat",(float)mLastLat);
		    mEditor.putFloat("LastLong",(float)mLastLong);
		    mEditor.commit();

		    //update camera
		    AnimateCameraToUser(false);
		}
		else
		{
		    //check if we have some old location, if not position camera on the earth view
		    float fLastLat=mSettings.getFloat("LastLat",0f);
		    float fLastLong=mSettings.getFloat("LastLong",0f);

		    // Both values within 0.001 degrees of zero count as never saved, since 0 is the
		    // first-run default.
		    if ((Math.abs(fLastLat)<0.001)&&(Math.abs(fLastLong)<0.001)&&(mMap!=null))
		    {
			// Zoom 1 centered on 0,0 shows the whole world.
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0.0, 0.0),1.0f));
			Toast.makeText(this,R.string.no_location,Toast.LENGTH_SHORT).show();
		    }
		}
	    }
	}
    }

    /**
     * bForce moves the camera even when autoCenter is off; both paths zoom to 16 on
     * mLastLat/mLastLong.
     */
    public void AnimateCameraToUser(boolean bForce)
    {
	//camera to position user
	if (bForce || mSettings.getBoolean("autoCenter",true))
	{
	    if (mMap!=null)
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLastLat, mLastLong),16.0f));
	}
    }

    /**
     * A long press offers to fix the position at the pressed point instead of using the live
     * location.
     */
    @Override
    public void onMapLongClick(LatLng point)
    {
        //long click over position, ask user to fix location
	FixedLocationDialog mDialog=new FixedLocationDialog(this,point);
	mDialog.show();
    }

    /**
     * Saves the flag and the point, then clears the map and draws only the fixed marker; the other
     * markers return at the next RefreshMap. The point is stored even when bFix is false.
     */
    public void SetFixedLocation(boolean bFix,LatLng point)
    {
        //we have fixed real time data for location
	mEditor.putBoolean("fixedLocation", bFix);
	mEditor.putFloat("fixedLocationLat",(float)point.latitude);
	mEditor.putFloat("fixedLocationLong",(float)point.longitude);
	mEditor.commit();

	if (mMap!=null)
	{
	    mMap.clear();
	    mMap.addMarker(new MarkerOptions().position(point).title(getString(R.string.fixedpos_here)).icon(BitmapDescriptorFactory.fromResource(R.drawable.wherami)));
        }
    }

    /**
     * Offers to share an incident. The car marker (matched by snippet) and the fixed-position
     * marker (matched by title) are excluded.
     */
    @Override
    public void onInfoWindowClick(Marker marker)
    {
	String sMessage=marker.getTitle();

	//not on your car
	if ((marker.getSnippet().compareTo(getString(R.string.your_car_string))!=0)&&(sMessage.compareTo(getString(R.string.fixedpos_here))!=0))
	{
	    //launch share incident dialog
	    ShareIncidentDialog pDialog=new ShareIncidentDialog(this,sMessage,marker.getPosition());
	    pDialog.show();	
	}
    }
    
    /**
     * Handles only the camera request from CarParkInfoDialog. It records whether a photo was
     * taken, then lets the open dialog refresh its photo state.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
	if (requestCode == CarParkInfoDialog.REQUEST_CAMERA_PARKING_KARMA)
	{
	    if (resultCode == RESULT_OK) 
	    {
		mAuxPhotoTaken=true;
	    }
	    else
	    {
		mAuxPhotoTaken=false;
	    }

	    //update the dialog on return
	    if (mParkInfoDialog!=null)
		mParkInfoDialog.UpdatePhotoState();
	}
    }

    /**
     * Lets a dialog refresh the open car-park info dialog; it does nothing if that dialog was
     * never opened.
     */
    public void onParkingPlaceChanged()
    {
        //update the dialog on return
        if (mParkInfoDialog!=null)
            mParkInfoDialog.UpdatePlaceState();
    }

    public void onParkingMeterChanged()
    {
        //update the dialog on return
        if (mParkInfoDialog!=null)
            mParkInfoDialog.UpdateMeterState();
    }

    /**
     * Copies src into dst in 1024-byte chunks, creating dst or overwriting its contents.
     */
    public void copy(File src, File dst) throws IOException 
    {
	InputStream in = new FileInputStream(src);
	OutputStream out = new FileOutputStream(dst);
	
	// Transfer bytes from in to out
	byte[] buf = new byte[1024];
	int len;
	// read returns -1 at the end of the stream, which ends the loop. Each write copies only the
	// bytes actually read. Both streams are closed even when a read or write fails.
	try
	{
	    while ((len = in.read(buf)) > 0) 
	    {
		out.write(buf, 0, len);
	    }
	}
	finally
	{
	    in.close();
	    out.close();
	}
    }

    /**
     * Commits the mAux values from the dialogs. If a photo was taken, it then replaces the saved
     * car photo on external storage with the temp photo. Committing first means a failed copy only
     * needs PhotoTaken reset.
     */
    public void SaveParkingData()
    {
	//save parking data and copy temp file as parking camera image
	mEditor.putBoolean("PhotoTaken",mAuxPhotoTaken);
	mEditor.putBoolean("ParkingMeterSet",mAuxParkingMeterSet);
	mEditor.putBoolean("ParkingPlaceSet",mAuxParkingPlaceSet);
	mEditor.putInt("MeterHour",mAuxMeterHour);
	mEditor.putInt("MeterMinute",mAuxMeterMinute);
	mEditor.putInt("MeterAlarm",mAuxMeterAlarm);
	mEditor.putInt("PlaceLevel",mAuxPlaceLevel);
	mEditor.putInt("PlaceLetter",mAuxPlaceLetter);
	mEditor.putInt("PlaceSpace",mAuxPlaceSpace);
	mEditor.putInt("PlaceColor",mAuxPlaceColor);
	mEditor.commit();

	if (mAuxPhotoTaken)
	{
	    File srcFile= new File(Environment.getExternalStorageDirectory(),"where_is_my_car_temp.jpg");
	    File dstFile= new File(Environment.getExternalStorageDirectory(),"where_is_my_car.jpg");
	    // Removes any old photo before the copy writes the new one.
	    dstFile.delete();
	    dstFile= new File(Environment.getExternalStorageDirectory(),"where_is_my_car.jpg");
	    try 
	    {
		copy( srcFile, dstFile);
	    } 
	    catch (IOException e) 
	    {
		e.printStackTrace();
		// no saved photo to show
		mEditor.putBoolean("PhotoTaken",false).commit();
	    }
	}
    }

}
