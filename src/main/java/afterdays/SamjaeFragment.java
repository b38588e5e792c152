/*
 * Shows the entry list for a birth year under a header with the year, its zodiac animal name and
 * an optional person name. The entries come from array resources loaded into a map keyed by year.
 * The year and name come from the feature arguments; otherwise the year is read from preferences.
 * Picking a year in the date dialog stores it and redraws through showYear. The bottom buttons
 * share the list as text or as an image, an info button opens an HTML help dialog, and each view
 * creation advances a counter behind a store-rating prompt.
 */
package afterdays;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import alert.AlertBuilder;
import app.constants.BuildFlavor;
import app.dialog.DatePickerDialog2;
import app.dialog.DialogHelper;
import ads.banner.StoreLinks;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.SolarTermIds;
import app.calendar.ViewIds;
import app.util.LunarCalendar;
import app.util.PrefsUtils;
import app.util.ResourceHelper;
import app.zodiac.ZodiacAnimal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

public class SamjaeFragment extends FeatureFragment implements DatePickerDialog2.Callback {
    /**
     * Kept open from onCreate and recycled in onDestroy.
     */
    private TypedArray samjaeListArray;
    /**
     * Raw map from an Integer birth year to the String[] of that year's entries.
     */
    private HashMap yearDataMap;
    private TextView headerView;
    private SamjaeAdapter samjaeAdapter;
    /**
     * year is the birth year shown; personName is null or the name appended to the header.
     */
    private int year;
    private String headerText, personName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        yearDataMap = new HashMap();
        final Resources r = getResources();
        samjaeListArray = r.obtainTypedArray(SolarTermIds.samjaeList);
        // Entry i of the typed array is a string-array resource for year 1900+i, so the map covers
        // consecutive years from 1900.
        int year = 1900;
        final int len = samjaeListArray.length();
        for (int i = 0; i < len; i++) {
            final String[] samjaeEntries = r.getStringArray(samjaeListArray.getResourceId(i, 0));
            yearDataMap.put(year, samjaeEntries);
            year++;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (LinearLayout) inflater.inflate(LayoutIds.feature_samjae, container, false);
        if(initialized) return null;
    
        final Bundle savedData = applyFeatureArguments();
        final ImageButton ibInfo = (ImageButton) rootLayout.findViewById(ViewIds.btnInfo);
        ibInfo.setVisibility(View.VISIBLE);
        ibInfo.setOnClickListener(this);
    
        // Arguments are read with numeric-string keys. A year of 0 or an empty name drops the name
        // and falls back to the year stored in preferences, which defaults to LunarCalendar.year.
        year = savedData.getInt("371925191");
        personName = savedData.getString("371925192");
    	if(year==0 || TextUtils.isEmpty(personName)){
    		year=PrefsUtils.getInt("35459217050", LunarCalendar.year);
    		personName=null;
    	}
        setupViews();
        
        // The negative bottom button shares and the positive one opens the year picker; both are
        // handled in onClick.
        setBottomButtons(getString(ResourceIds.share1), getString(ResourceIds.yearOfBirth));
        
        //=== Setting Rate Guide Popup ===
        final int rateCount=PrefsUtils.getInt("35459217051", 0);
        if(rateCount>3 && rateCount<10){
	        DialogHelper.showResAlert(activity, 0,
	        		DrawableRes.ic_launcher, 0, ResourceIds.setting_rate_guide2, ResourceIds.setting_rate, ResourceIds.dontSeeAgain, 0,
	        		new DialogInterface.OnClickListener(){
	        			@Override
	        			public void onClick(DialogInterface dialog, int which) {
	        				// Positive opens the store page for the current build. Any other
	        				// button stores 100, which is past 10 and so stops both the prompt and
	        				// the counter.
	        				if(which==DialogInterface.BUTTON_POSITIVE){ // Rate Store Page.
	        					if(BuildFlavor.isPlusBuild())
	        						StoreLinks.openPlusAppPage(activity);
	        					else StoreLinks.openHlcAppPage(activity);
	        				}else{
	        					PrefsUtils.putInt("35459217051", 100);
	        				}
	    				}
	        		}, null);
	    	}
	    	// Runs whether or not the prompt was shown, and only while the counter is below 10.
	    	if(rateCount<10) PrefsUtils.putInt("35459217051", rateCount+1);
        return rootLayout;
    }

    private void setupViews() {
        headerView = (TextView) rootLayout.findViewById(ViewIds.txtHeader);
        headerView.setOnClickListener(this);
        samjaeAdapter = new SamjaeAdapter(activity);
        ((ListView) rootLayout.findViewById(ViewIds.lstSamjae)).setAdapter(samjaeAdapter);

        showYear(year);
    }

    private void showYear(int year) {
        // The field is set before formatting, so the header, the animal name and the list all use
        // the same year.
        SamjaeFragment.this.year = year;
        if(TextUtils.isEmpty(personName)) headerText = String.format(Locale.getDefault(), "%d%s %s띠", this.year, getString(ResourceIds.year), ZodiacAnimal.getAnimalName(SamjaeFragment.this.year, 3, 1));
        else headerText = String.format(Locale.getDefault(), "%d%s %s띠 %s", this.year, getString(ResourceIds.year), ZodiacAnimal.getAnimalName(SamjaeFragment.this.year, 3, 1), personName);
        headerView.setText(headerText);
        // The map is keyed by Integer; a year with no entry yields null.
        samjaeAdapter.setItems((String[]) yearDataMap.get(this.year));
        samjaeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
    	final int viewId=v.getId();
    	if(viewId==ViewIds.btnInfo){
            final String symbol = getString(ResourceIds.symbolCenterDot1);
            // AtomicReference.toString returns the text of the held value, so builder.toString()
            // below yields the accumulated HTML.
            final AtomicReference builder = new AtomicReference(new StringBuilder());
            ((StringBuilder)builder.get()).append("<b>").append(symbol).append(getString(ResourceIds.samjaeType1)).append(" :</b> ").append(getString(ResourceIds.samjaeType1Detail)).append("<br><br>");
            ((StringBuilder)builder.get()).append("<b>").append(symbol).append(getString(ResourceIds.samjaeType2)).append(" :</b> ").append(getString(ResourceIds.samjaeType2Detail)).append("<br><br>");
            ((StringBuilder)builder.get()).append("<b>").append(symbol).append(getString(ResourceIds.samjaeType3)).append(" :</b> ").append(getString(ResourceIds.samjaeType3Detail));
            new AlertBuilder.DialogBuilder(activity)
                    .setTitle(ResourceIds.samjae1)
                    .setMessage(Html.fromHtml(builder.toString()))
                    .setPositiveButton(ResourceIds.ok)
                    .show();
                    
    	}else if(viewId==ViewIds.btnBottomNegative){
    		DialogHelper.showItemsDialogRes(activity, 0, android.R.drawable.ic_menu_share, ResourceIds.share1,
    					ResourceHelper.getStringArray(SolarTermIds.shareTypes), ResourceIds.cancel, new DialogInterface.OnClickListener(){
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					// Position 0 tries an image of the lytFortyNine layout and falls back to
    					// text when that returns false. Position 1 always shares text.
    					if(which==0){ // Image
    						if(!checkFortyNine()) shareSamjaeList(); //should be called only if checkFortyNine failed.
    					}else if(which==1) shareSamjaeList();
    				}
    			});
    	}else if(viewId==ViewIds.btnBottomPositive || viewId==ViewIds.txtHeader){
    		// The dialog opens on January 1 of the shown year; only the year is used when it
    		// returns.
    		DatePickerDialog2.showDialog(activity, this, 0, null, null, new int[]{year,1,1}, 1, 0, false);
    	}else super.onClick(v);
    }
    
    private boolean checkFortyNine() {
    	return shareViewAsImage((LinearLayout) rootLayout.findViewById(ViewIds.lytFortyNine));
    }

    private void shareSamjaeList(){
    	final StringBuilder buf=new StringBuilder();
    	final ArrayList list=samjaeAdapter.getItems();
    	//=== SET TITLE ===
        final Locale locale=Locale.getDefault();
        final String s1=getString(ResourceIds.year), s2=getString(ResourceIds.세);
    	// Output is the header in angle brackets, then one line per entry. An empty list yields
    	// the header line only.
    	buf.append("<").append(headerText).append(">\n");
    	final int count=list.size();
    	if(count>0){
    		SamjaeEntry entry;
    		for(int i=0;i<count;i++){
    			entry=(SamjaeEntry)list.get(i);
    			// Each line holds the age with the year unit, the label, the end age with the s2
    			// string, the description and the note, separated by two spaces.
    			buf.append(String.format(locale, "%s%s  %s  %s%s  %s  %s", entry.age, s1, entry.label, entry.endAge, s2, entry.description, entry.note));
        		buf.append("\n");
    		}
    	}
    	shareText(buf.toString());
    }
    
	@Override
	public void onDateCancel(DatePickerDialog2 picker) {		
	}
	
	@Override
	public void onDateSet2(DatePickerDialog2 picker, String dialogTag, int selectedYear, int selectedMonth, int selectedDay, boolean lunar, boolean isLeapMonth) {
        // Picking the shown year again changes nothing. Any other year clears the person name, is
        // stored in preferences for the next view, and is redrawn.
        if(year==selectedYear) return;
        year=selectedYear;
        personName=null;
		PrefsUtils.putIntWithCommit("35459217050", year, false);
        showYear(year);
	}

	@Override
	public void onDestroy() {
		// Releases the typed array held since onCreate.
		if(samjaeListArray!=null) samjaeListArray.recycle();
    	super.onDestroy();
	}
}
