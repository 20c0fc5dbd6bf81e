/*
 * Turns database rows into string maps for list and chart screens, and writes single records back
 * through a DbAdapter. The read helpers open the adapter when it is closed, query through one of
 * its fetch methods, and walk the cursor once. Each row becomes a HashMap of display strings that
 * is added to a caller-supplied list. The weight and step readers also build a summary map as they
 * go. The name/value, hourly-step and location helpers check for an existing row and update it or
 * insert a new one. Most methods close both the cursor and the adapter before returning, so
 * callers should not expect the database to stay open afterwards.
 */
package com.zenmevan.weightbmiwatch.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.zenmevan.weightbmiwatch.Util;
import com.zenmevan.weightbmiwatch.WeightActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Helpers for reading and writing records in the database
 **/
public class DbUtil {	
	
	/**
	 * Appends one map per blood-pressure row matching whereClause and orderBy to tempItems,
	 * without clearing the list first. Returns false if anything throws inside the try, and any
	 * rows added before the failure stay in the list.
	 */
	public static boolean retrieveBloodPressureData(Context context, DbAdapter mDb, String whereClause, String orderBy, List<Map<String, String> > tempItems) {		
		Cursor myCursor = null;  
		boolean success = true;  
    	try {  
	    	if (!mDb.isDbOpen()) mDb.open();	    	  
	    	myCursor = mDb.fetchBloodPressureData(whereClause, orderBy);
	      	// An empty result fails moveToFirst, so nothing is added and the method still returns
	      	// true.
	      	if (myCursor != null && myCursor.moveToFirst()){  	      		  
	      	  	// Column indexes are looked up once before the loop and reused for every row.
	      	  	int rowIdColumn = myCursor.getColumnIndex("_id");	
	      	  	int nameColumn = myCursor.getColumnIndex("name");	
	      	  	int weightColumn = myCursor.getColumnIndex("weight");
	      	  	int heightColumn = myCursor.getColumnIndex("height");		     	  	      	  	 
	      	  	int systolicColumn = myCursor.getColumnIndex("bp_systolic");
	      	  	int diastolicColumn = myCursor.getColumnIndex("bp_diastolic"); 	      	  	
	      	  	int pulseColumn = myCursor.getColumnIndex("pulse");
	      	  	int propertyColumn = myCursor.getColumnIndex("property"); 	      	  	
		      	int tagColumn = myCursor.getColumnIndex("tag"); 
		      	int descriptionColumn = myCursor.getColumnIndex("description"); 		     	  	 	      	  	
	      	  	int createdColumn = myCursor.getColumnIndex("created");
	      	  	do{	      	  		
		     	  	String id = ""+myCursor.getLong(rowIdColumn);
		     	  	String name = myCursor.getString(nameColumn);
		     	  	String weight = myCursor.getString(weightColumn);
		     	  	String height = myCursor.getString(heightColumn);		     	  	
		     	  	String systolic = myCursor.getString(systolicColumn);
		     	  	String diastolic = myCursor.getString(diastolicColumn);		     	  	
		     	  	String pulse = myCursor.getString(pulseColumn);
		     	  	String description = myCursor.getString(descriptionColumn);		     	  	 
		     	  	String tag = myCursor.getString(tagColumn);		     	  	  
		     	  	String property = myCursor.getString(propertyColumn);
		     	  	long created = myCursor.getLong(createdColumn);
		     	  	// created is read as a long. The created and date keys both use
		     	  	// WeightActivity.dateFormat, and time uses the 24-hour HH:mm pattern.
		     	  	String strCreated = Util.covertDateLongToStr(created,WeightActivity.dateFormat);		     	  	
		     	  	String strDate = Util.covertDateLongToStr(created, WeightActivity.dateFormat);
		     	  	String strTime=Util.covertDateLongToStr(created, "HH:mm");
		     	  	Map<String, String> map = new HashMap<String, String>();		     	  		      
		     	  	map.put("_id", id);		     	  		     	  	
		     	  	map.put("name", name);
		     	  	map.put("weight", weight);
		     	  	map.put("height", height);		     	  	
		     	  	map.put("bp_systolic", systolic);
		     	  	map.put("description", description);
		     	  	map.put("bp_diastolic", diastolic);
		     	  	map.put("pulse", pulse);
		     	  	map.put("tag", tag);		     	  	 
		     	  	map.put("property", property);	
		     	  	map.put("created", strCreated);	
		     	  	map.put("date", strDate);		     	  	
		     	  	map.put("time", strTime);		     	  	
		     	  	// String concatenation turns a null description or tag into the text "null"
		     	  	// inside this combined key.
		     	  	map.put("description+tag", description+" "+tag);			     	  		
		     	  	tempItems.add(map);
		     	  	
					}while (myCursor.moveToNext());	      	  
	      	}				      	
		} catch (Exception e) { 
			success = false;	       
			e.printStackTrace();
		}
	     
	    // This cleanup sits after the try/catch, so it runs on both success and failure. The
	    // adapter is closed even if the caller had opened it.
	    if (myCursor != null) myCursor.close();
	    mDb.close();    
		return success;
	}
	
	/**
	 * Appends one map per profile row to tempItems. Each map also gets an age and, when a height
	 * is stored, a BMI, a weight with its unit and a display height. Returns false on any
	 * exception, and rows added before the failure are kept.
	 */
	public static boolean retrieveProfileData(Context context, DbAdapter mDb, String whereClause, String orderBy, List<Map<String, String> > tempItems) {		
		Cursor myCursor = null;  
		boolean success = true;  
    	try {  
	    	if (!mDb.isDbOpen()) mDb.open();	    	  
	    	myCursor = mDb.fetchProfileData(whereClause, orderBy);
	      	if (myCursor != null && myCursor.moveToFirst()){	      		
	      	  	int rowIdColumn = myCursor.getColumnIndex("_id");	      	  	
	      	  	int nameColumn = myCursor.getColumnIndex("name");
	      	  	int birthdayColumn = myCursor.getColumnIndex("birthday");    
	      	  	int genderColumn = myCursor.getColumnIndex("gender");	      	  	
	      	  	int heightColumn = myCursor.getColumnIndex("height");
	      	  	int weightColumn = myCursor.getColumnIndex("weight");
	      	  	int phoneColumn = myCursor.getColumnIndex("phone");	 
	      	  	int addressColumn = myCursor.getColumnIndex("address");		      	  	 
	      	  	int bloodTypeColumn = myCursor.getColumnIndex("blood_type");	
	      	  	int allergyColumn = myCursor.getColumnIndex("allergy");	
	      	  	int vaccinationColumn = myCursor.getColumnIndex("vaccination");	      	  	
	      	  	int propertyColumn = myCursor.getColumnIndex("property");	
	      	  	int insuranceColumn = myCursor.getColumnIndex("insurance");		      	  	
	      	  	int primaryDoctorColumn = myCursor.getColumnIndex("primary_doctor");
	      	  	int descriptionColumn = myCursor.getColumnIndex("description");		      	  	 
	      	  	int pictureColumn = myCursor.getColumnIndex("picture");     	  
		      	int modifiedColumn = myCursor.getColumnIndex("modified");	      	  	
	      	  	do{
		     	  	String id = ""+myCursor.getLong(rowIdColumn);
		     	  	String name = myCursor.getString(nameColumn);
		     	  	String birthday = myCursor.getString(birthdayColumn);
		     	  	String gender = myCursor.getString(genderColumn);		     	  	
		     	  	String height = myCursor.getString(heightColumn);
		     	  	String weight = myCursor.getString(weightColumn);
		     	  	String phone = myCursor.getString(phoneColumn);
		     	  	String address = myCursor.getString(addressColumn);		     	
		     	  	String bloodType = myCursor.getString(bloodTypeColumn);	
		     	  	String allergy = myCursor.getString(allergyColumn);	
		     	  	String vaccination = myCursor.getString(vaccinationColumn);
		     	  	String description = myCursor.getString(descriptionColumn);
		     	  	String insurance = myCursor.getString(insuranceColumn);
		     	  	String primaryDoctor = myCursor.getString(primaryDoctorColumn);
		     	  	String property = myCursor.getString(propertyColumn);	
		     	  	String picture = myCursor.getString(pictureColumn);
		     	  	// An empty modified string becomes 0. Any other value goes through
		     	  	// Long.parseLong, so a null or non-numeric value throws, ends the loop and
		     	  	// makes the method return false.
		     	  	long modified = "".equals(myCursor.getString(modifiedColumn)) ? 0 : Long.parseLong(myCursor.getString(modifiedColumn)); 
		     	  	String strModified = Util.covertDateLongToStr(modified, WeightActivity.dateFormat);		     	  	
		     	  	Map<String, String> map = new HashMap<String, String>();		     	  		      
		     	  	map.put("_id", id);	
		     	  	map.put("name", name);
		     	  	map.put("birthday", birthday);
		     	  	map.put("gender", gender);		     	  	
		     	  	map.put("blood_type", bloodType);		     	  
		     	  	map.put("height", height);
		     	  	map.put("weight", weight);
		     	  	map.put("phone", phone);
		     	  	map.put("address", address);		     	  	
		     	  	map.put("description", description);		     	  	
		     	  	map.put("picture", picture);		     	  	 
		     	  	map.put("allergy", allergy);
		     	  	map.put("insurance", insurance);
		     	  	map.put("vaccination", vaccination);		     	  
		     	  	map.put("property", property);	
		     	  	// The created key carries the formatted modified time for this table.
		     	  	map.put("created", strModified);	
		     	  	// Util.calcAge is fed the birthday string converted by Util.strToLong. The
		     	  	// same age is stored twice, once as a bare number and once with an "Age: "
		     	  	// label for display.
		     	  	map.put("age", Util.calcAge(Util.strToLong(birthday))+"");
		     	  	map.put("AGE_STR", "Age: "+Util.calcAge(Util.strToLong(birthday)));
		     	  	map.put("primary_doctor", primaryDoctor);		     	  	 
		     	  	
		     	  	// A null or empty height adds none of the bmi, weight_unit or FT_IN_CM keys to
		     	  	// the map.
		     	  	if (height!=null && !"".equals(height)){
		     	  		// A height containing "cm" is treated as metric. Anything else, including
		     	  		// a height with no unit suffix, takes the imperial branch below.
		     	  		if (height.indexOf("cm")!=-1){
		     	  			height = height.replace("cm", "");
		     	  			// Metric BMI is kg over metres squared, cut to one decimal by the int
		     	  			// cast, which truncates rather than rounds. Example: 70 and "175cm"
		     	  			// give 70 / 1.75² = 22.857, times 10 = 228.57, cast to 228, shown as
		     	  			// 22.8.
		     	  			double bmi = (int)(Util.convertStrToDouble(weight)/Math.pow(Util.convertStrToDouble(height)/100, 2)*10)/10d;
		     	  			map.put("bmi", ""+bmi);
		     	  			map.put("weight_unit", weight+"KG");
		     	  			map.put("FT_IN_CM", height);
		     	  		}else{
		     	  			// height in inches, weight in pounds: imperial BMI formula
		     	  			height = height.replace("in", "");
		     	  			// Example: 150 lb and "68in" give 150 / 4624 × 703.069006 = 22.807.
		     	  			// Multiplying by 10 gives 228.07, which is cast to 228 and shown as
		     	  			// 22.8.
		     	  			double bmi = (int)(Util.convertStrToDouble(weight)/Math.pow(Util.convertStrToDouble(height), 2)*703.069006*10)/10d;
		     	  			map.put("bmi", ""+bmi);
		     	  			map.put("weight_unit", weight+"LB");
		     	  			// Total inches are split into feet and remaining inches for display.
		     	  			// For example, 68 becomes 68 / 12 = 5 feet with 68 % 12 = 8 inches
		     	  			// left over, stored as "5-8".
		     	  			int totalInches = Util.convertStrToInt(height);
		     	  			int remainingInches = totalInches%12;
		     	  			int feet = totalInches/12;
		     	  			map.put("FT_IN_CM", feet+"-"+remainingInches);
		     	  		}	
		     	  	}	     	  		     	  		     	  		     	  		     	  	
		     	  	tempItems.add(map);		     	  	
					}while (myCursor.moveToNext());	      	  
	      	}				      		        	
		} catch (Exception e) { 
			success = false;	       
			e.printStackTrace();
		}
		
	    if (myCursor != null) myCursor.close();
	    mDb.close();    
		return success;
	}
	
	/**
	 * Appends one map per journal row matching whereClause and orderBy to tempItems, and returns
	 * false if any step throws.
	 */
	public static boolean retrieveJournalData(Context context, DbAdapter mDb, String whereClause, String orderBy, List<Map<String, String> > tempItems) {		
		Cursor myCursor = null;  
		boolean success = true;  
    	try {  
	    	if (!mDb.isDbOpen()) mDb.open();	    	  
	    	myCursor = mDb.fetchJournal(whereClause, orderBy);
	      	if (myCursor != null && myCursor.moveToFirst()){	      		  
	      	  	int rowIdColumn = myCursor.getColumnIndex("_id");	      	 
	      	  	int titleColumn = myCursor.getColumnIndex("note_title");	
	      	  	int contentColumn = myCursor.getColumnIndex("note_content");	
	      	  	int pictureColumn = myCursor.getColumnIndex("picture");	      	  	
	      	  	int propertyColumn = myCursor.getColumnIndex("property");	  		      	  	 
	      	  	int statusColumn = myCursor.getColumnIndex("status");
		      	int modifiedColumn = myCursor.getColumnIndex("modified");	  
	      	  	do{	      	  		
		     	  	String id = ""+myCursor.getLong(rowIdColumn);		     	  		     	  	
		     	  	String title = myCursor.getString(titleColumn);
		     	  	String content = myCursor.getString(contentColumn);
		     	  	String picture = myCursor.getString(pictureColumn);
		     	  	String status = myCursor.getString(statusColumn);
		     	  	String property = myCursor.getString(propertyColumn);	     	
		     	  	// The same modified parse as the profile reader: "" becomes 0, and a null or
		     	  	// non-numeric value throws and ends the read.
		     	  	long modified = "".equals(myCursor.getString(modifiedColumn)) ? 0 : Long.parseLong(myCursor.getString(modifiedColumn)); 
		     	  	String strCreated = Util.covertDateLongToStr(modified,WeightActivity.dateFormat);		     	  	
		     	  	String strDate = Util.covertDateLongToStr(modified, WeightActivity.dateFormat);
		     	  	String strTime=Util.covertDateLongToStr(modified, "HH:mm");
		     	  	Map<String, String> map = new HashMap<String, String>();		     	  		      
		     	  	map.put("_id", id);		     	  		     	  	
		     	  	map.put("note_title", title);
		     	  	map.put("note_content", content);
		     	  	map.put("picture", picture);
		     	  	map.put("status", status);		     	  	
		     	  	map.put("property", property);
		     	  	map.put("modified", strCreated);	
		     	  	map.put("date", strDate);		     	  	
		     	  	map.put("time", strTime);		     	  		     	  	
		     	  	// date_time adds the full weekday name, 24-hour time and an AM/PM marker after
		     	  	// the app's date format.
		     	  	map.put("date_time", Util.covertDateLongToStr(modified, WeightActivity.dateFormat+" "+"EEEE HH:mm aaa"));		
		     	  	tempItems.add(map);	     	  	
					}while (myCursor.moveToNext());	      	  
	      	}				      	
		} catch (Exception e) { 
			success = false;	       
			e.printStackTrace();
		}
	     
	    if (myCursor != null) myCursor.close();
	    mDb.close();    
		return success;
	}
	
	/**
	 * Stores the flag under SYNC_FLAG in the private "ZENMEVAN_HEALTH" preferences. commit writes
	 * synchronously, and its boolean result is not checked here.
	 */
	public static void updateSyncFlag(Context context, boolean show){
    	SharedPreferences settings = context.getSharedPreferences("ZENMEVAN_HEALTH", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();  	
	  	editor.putBoolean("SYNC_FLAG", show);  	
	  	editor.commit();	  	
	}
	
	
	/**
	 * Fills tempItems with weight rows, newest first, each with metric and imperial values and the
	 * change from the previous entry. Returns max, min, average, start, end and change. All of
	 * these figures are in pounds, whatever unit each row was stored in.
	 */
	public static Map<String, Double> retrieveWeight(DbAdapter mDb, String whereClause, List<Map<String, String> > tempItems) {
		// The list is emptied first, so the gainLoss and start/end logic below only sees rows from
		// this query.
		if (tempItems!=null && tempItems.size()>0) tempItems.clear();
		// These accumulators hold pound values. prevWeight and prevWeightInKG carry the previous
		// row's weight into the next iteration.
		double averageWeight = 0d, startWeight = 0d, endWeight=0d, maxWeight=0d, minWeight=0d, prevWeight=0d, prevWeightInKG=0d, totalWeight = 0d;	
		if (!mDb.isDbOpen()) mDb.open();	
		// Ascending date order matters: each row's gain or loss is measured against the row just
		// before it in time.
		Cursor myCursor = mDb.fetchWeight(whereClause, "date ASC");
		if (myCursor != null && myCursor.moveToFirst()){  		      		    	  
	      	int rowIdColumn = myCursor.getColumnIndex("_id");	  
	      	int nameColumn = myCursor.getColumnIndex("name");
	      	int genderColumn = myCursor.getColumnIndex("gender");	      	
	      	int ageColumn = myCursor.getColumnIndex("age");
	      	int unitColumn = myCursor.getColumnIndex("unit");
	      	int heightColumn = myCursor.getColumnIndex("height");  
	      	int weightColumn = myCursor.getColumnIndex("weight");	 
	      	int noteColumn = myCursor.getColumnIndex("note");
	      	int workoutMinuteColumn = myCursor.getColumnIndex("workout_minute");
	      	int dateColumn = myCursor.getColumnIndex("date");	 
	      	int modifiedColumn = myCursor.getColumnIndex("modified");
	      	int propertyColumn = myCursor.getColumnIndex("property");	      	
	      	int property2Column = myCursor.getColumnIndex("property2");
	      	int property3Column = myCursor.getColumnIndex("property3");
	      	int property4Column = myCursor.getColumnIndex("property4");	 
	      	int property5Column = myCursor.getColumnIndex("property5");	      	
	      		    	  		      
      	  	do{	       
	     	  	Map<String, String> map = new HashMap<String, String>();	
	     	  	String id = ""+myCursor.getLong(rowIdColumn);		     	  		     	  	
	     	  	String name = Util.strUtil(myCursor.getString(nameColumn));
	     	  	String gender = Util.strUtil(myCursor.getString(genderColumn));
	     	  	String age = Util.strUtil(myCursor.getString(ageColumn));
	     	  	String unit = Util.strUtil(myCursor.getString(unitColumn));
	     	  	String height = Util.strUtil(myCursor.getString(heightColumn));
	     	  	String weight = Util.strUtil(myCursor.getString(weightColumn));
	     	  	String note = Util.strUtil(myCursor.getString(noteColumn));
	     	  	String workoutMinute = Util.strUtil(myCursor.getString(workoutMinuteColumn));
	     	  	long date = myCursor.getLong(dateColumn);
	     	  	long modified = myCursor.getLong(modifiedColumn);	
	     	  	String property = Util.strUtil(myCursor.getString(propertyColumn));
	     	  	String property2 = Util.strUtil(myCursor.getString(property2Column));
	     	  	String property3 = Util.strUtil(myCursor.getString(property3Column));
	     	  	String property4 = Util.strUtil(myCursor.getString(property4Column));
	     	  	String property5 = Util.strUtil(myCursor.getString(property5Column));
	     	  	 	
	     	  	double currWeight = 0, currWeightInKG = 0;
	     	  	map.put("rowId", id);	 
		      	map.put("dateTime", Util.covertDateLongToStr(date, "yyyy-MM-dd HH:mm"));	  
		      	map.put("date", Util.covertDateLongToStr(date, "yyyy-MM-dd EEE"));
		      	map.put("year-month", Util.covertDateLongToStr(date, "MM-yyyy"));
		      	map.put("yyyy-MM-dd", Util.covertDateLongToStr(date, "yyyy-MM-dd"));
		      	map.put("weekday", Util.covertDateLongToStr(date, "EEE"));	  
		      	map.put("day", Util.covertDateLongToStr(date, "dd"));	
		      	map.put("time", Util.covertDateLongToStr(date, "HH:mm"));		      		  
		      	map.put("dateLong", ""+date);
		      	map.put("modifiedDateLong", ""+modified);
		      	map.put("name", name);
		      	map.put("gender", gender);
		      	map.put("age", age);
		      	map.put("unit", unit);
		      	map.put("note", note);
		      	map.put("workoutMinute", workoutMinute);	   	      	  	
		      	map.put("property", property);
		      	map.put("property2", property2);
		      	map.put("property3", property3);
		      	map.put("property4", property4);
		      	map.put("property5", property5);
		      	          
		      	// "I" = imperial units (inches, pounds), otherwise metric
		      	if ("I".equals(unit)){
		      		// Imperial rows keep the stored pounds and inches as they are and derive kg
		      		// and cm from them. For example, 150 lb becomes 150 × 0.453592 = 68.0 kg after
		      		// rounding to one decimal.
		      		currWeight = Util.convertStrToDouble(weight);	 		    
		    		currWeightInKG = Util.roundOneDecimals(Util.convertStrToDouble(weight)*0.453592);
		      		map.put("height", height);
		    		map.put("weight", weight);
		    		map.put("height_cm", ""+Util.roundOneDecimals(Util.convertStrToDouble(height)*2.54));
		    		map.put("weight_kg", ""+Util.roundOneDecimals(Util.convertStrToDouble(weight)*0.453592));	   	
		      	}else{
		      		// Metric rows keep kg and cm and derive pounds and inches. For example, 70 kg
		      		// and 175 cm give 70 × 2.20462 ≈ 154.3 lb and 175 / 2.54 ≈ 68.9 in.
		      		currWeight = Util.roundOneDecimals(Util.convertStrToDouble(weight)*2.20462);	  
		    		currWeightInKG = Util.convertStrToDouble(weight);
		      		map.put("height_cm", height);
		    		map.put("weight_kg", weight);
		    		map.put("height", ""+Util.roundOneDecimals(Util.convertStrToDouble(height)/2.54));
		    		map.put("weight", ""+Util.roundOneDecimals(Util.convertStrToDouble(weight)*2.20462));	   	
		      	}
		      	
		      	// The first row read, the oldest, has no predecessor and gets "0.0" for both gain
		      	// fields.
		      	if (tempItems.size()>0){
		      		// A positive difference gets an explicit "+" sign, while a negative one
		      		// already carries its "-". For example, 150 then 148.5 gives "-1.5", and 148.5
		      		// then 149 gives "+0.5".
		      		double gainLoss =  currWeight-prevWeight;	  
		      		if (gainLoss>0){
		      			map.put("gainLoss", "+"+Util.roundOneDecimals(gainLoss));
		      		}else{
		      			map.put("gainLoss", ""+Util.roundOneDecimals(gainLoss));
		      		}	
		      		
		      		double gainLossInKG =  currWeightInKG-prevWeightInKG;	  
		      		if (gainLossInKG>0){
		      			map.put("gainLoss_kg", "+"+Util.roundOneDecimals(gainLossInKG));
		      		}else{
		      			map.put("gainLoss_kg", ""+Util.roundOneDecimals(gainLossInKG));
		      		}		      		
		      	}else{
		      		map.put("gainLoss", "0.0");
		      		map.put("gainLoss_kg", "0.0");	      		
		      	}		      			      	
		      	// Inserting at index 0 reverses the ascending cursor order, so the list ends up
		      	// newest first.
		      	tempItems.add(0, map);
		      	
		      	if (currWeight>maxWeight) maxWeight = currWeight;
		      	// A minWeight of 0 means "not set yet", so the first row always sets it. A row
		      	// weighing 0 resets the minimum, and the next row then replaces it.
		      	if (currWeight<minWeight||minWeight==0) minWeight = currWeight;
		      	totalWeight+=currWeight;
		      	prevWeight = currWeight;	      		
		      	prevWeightInKG = currWeightInKG;
	      	}while(myCursor.moveToNext());	 
		}
		
		// The average divides the pound total by the row count. Index size()-1 is the oldest entry
		// (start) and index 0 is the newest (end).
		if (tempItems.size()>0){
			averageWeight = totalWeight/tempItems.size();
			// These read the "weight" key, which holds pounds in both unit branches, so start, end
			// and change are in pounds like max, min and average.
			startWeight = Util.convertStrToDouble(tempItems.get(tempItems.size()-1).get("weight"));		
			endWeight = Util.convertStrToDouble(tempItems.get(0).get("weight"));
		}	
		
		// With no rows, every summary value stays at its initial 0 and change is 0.
		Map<String, Double> map = new HashMap<String, Double>();		  	
    	map.put("maxWeight", Util.roundOneDecimals(maxWeight));
    	map.put("minWeight", Util.roundOneDecimals(minWeight));
    	map.put("averageWeight", Util.roundOneDecimals(averageWeight));
    	map.put("startWeight", Util.roundOneDecimals(startWeight));
    	map.put("endWeight", Util.roundOneDecimals(endWeight));
    	map.put("change", Util.roundOneDecimals(endWeight-startWeight));
    	
		if (myCursor != null) myCursor.close();
	    mDb.close();	
	    return map;
	}
	
	/**
	 * Clears tempItems, fills it with step rows newest first, and returns the total steps and
	 * total active time across those rows as strings.
	 */
	public static Map<String, String> retrieveStep(DbAdapter mDb, String whereClause, List<Map<String, String> > tempItems) {
		if (tempItems!=null && tempItems.size()>0) tempItems.clear();
		double totalSteps = 0d, totalActiveTime = 0d;
		if (!mDb.isDbOpen()) mDb.open();	
		Cursor myCursor = mDb.fetchStep(whereClause, "date ASC");
		if (myCursor != null && myCursor.moveToFirst()){  		
	      	int rowIdColumn = myCursor.getColumnIndex("_id");	  
	      	int nameColumn = myCursor.getColumnIndex("name");
	      	int genderColumn = myCursor.getColumnIndex("gender");
	      	int stepColumn = myCursor.getColumnIndex("step");  
	      	int caloriesColumn = myCursor.getColumnIndex("calories");	 
	      	int activeTimeColumn = myCursor.getColumnIndex("active_time");
	      	int dateColumn = myCursor.getColumnIndex("date");	 
	      	int noteColumn = myCursor.getColumnIndex("note");
	      	int modifiedColumn = myCursor.getColumnIndex("modified");	 
	      	int propertyColumn = myCursor.getColumnIndex("property");	      	
	      	int property2Column = myCursor.getColumnIndex("property2");
	      	int property3Column = myCursor.getColumnIndex("property3");
	      	int property4Column = myCursor.getColumnIndex("property4");
	      	int property5Column = myCursor.getColumnIndex("property5");
	      	
      	  	do{	      	  		
	     	  	String id = ""+myCursor.getLong(rowIdColumn);			     	 
	     	  	String name = Util.strUtil(myCursor.getString(nameColumn));
	     	  	String gender = Util.strUtil(myCursor.getString(genderColumn));
	     	  	String step = Util.strUtil(myCursor.getString(stepColumn));
	     	  	// Util.strToInt is given 0 as its fallback argument for the step text, and the
	     	  	// result is added to the running total.
	     	  	totalSteps+=Util.strToInt(step, 0);
	     	  	String calories = Util.strUtil(myCursor.getString(caloriesColumn));
	     	  	String note = Util.strUtil(myCursor.getString(noteColumn));
	     	  	long activeTime = myCursor.getLong(activeTimeColumn);
	     	  	totalActiveTime+=activeTime;
	     	  	// The stored date column is read as text for the yyyy-MM-dd key. The other date
	     	  	// keys are formatted from modified.
	     	  	String date = Util.strUtil(myCursor.getString(dateColumn));
	     	  	long modified = myCursor.getLong(modifiedColumn);
	     	  	String property = Util.strUtil(myCursor.getString(propertyColumn));
	     	  	String property2 = Util.strUtil(myCursor.getString(property2Column)); 
	     	  	String property3 = Util.strUtil(myCursor.getString(property3Column));
	     	  	String property4 = Util.strUtil(myCursor.getString(property4Column)); 
	     	  	String property5 = Util.strUtil(myCursor.getString(property5Column));
	     	  	
	     	  	Map<String, String> map = new HashMap<String, String>();		     	  
	     	  	map.put("rowId", id);
		      	map.put("yyyy-MM-dd", date);		         	  	
		      	map.put("date", Util.covertDateLongToStr(modified, "MM-yyyy EEE"));		      	
		      	map.put("day", Util.covertDateLongToStr(modified, "dd"));	
		      	map.put("MM-dd", Util.covertDateLongToStr(modified, "MM-dd"));	
		      	map.put("modifiedDateLong", ""+modified);
		      	map.put("name", name);
		      	map.put("gender", gender);
		      	map.put("step", step);
		      	map.put("calories", calories);
		      	map.put("note", note);
		      	map.put("activeTime", ""+activeTime);	   	  	
		      	map.put("property", property);
		      	map.put("property2", property2);
		      	map.put("property3", property3);
		      	map.put("property4", property4);
		      	map.put("property5", property5);
		      	
		      	// Adding at index 0 reverses the ascending date order, so the newest day comes
		      	// first.
		      	tempItems.add(0, map);
	     	}while(myCursor.moveToNext());	 
		}
		
		// The totals are doubles, so they print with a decimal part. For example, 8500 steps
		// becomes "8500.0".
		Map<String, String> map = new HashMap<String, String>();
		map.put("totalActiveTime", totalActiveTime+"");
		map.put("totalSteps", totalSteps+"");
	    if (myCursor != null) myCursor.close();
	    mDb.close();
	    return map;	    
	}
	
	/**
	 * Runs the given SQL through the adapter. Returns false if execSQL throws; no other check is
	 * made.
	 */
	public static boolean delete(DbAdapter mDb, String sql){	
		if (!mDb.isDbOpen()) mDb.open();
		boolean success = true;
		try {  	
		  	mDb.execSQL(sql);  	
		} catch (Exception e) { 
    		success = false;
    		e.printStackTrace();
    	}
		mDb.close();
		return success;
	}
	
	/**
	 * Turns a comma-separated list into quoted SQL literals for an IN clause. For example, "a,b'c"
	 * becomes "'a', 'b''c'". A null str throws a NullPointerException.
	 */
	public static String processStr(String str){
		String tempStr = str;
		// Doubling each single quote keeps it inside the literal instead of ending it.
		if (str.indexOf("'")!=-1){
			tempStr = str.replace("'", "''");
		}
		
		// Pieces are not trimmed, so "a, b" yields "'a', ' b'". Java's split drops trailing empty
		// pieces, and an empty input still yields one piece, giving "''".
		String[] strArray = tempStr.split(",");	
		String strList = "";
		for (int i=0;i<strArray.length;i++){
			if ("".equals(strList))
				strList="'"+strArray[i]+"'";
			else
				strList+=", '"+strArray[i]+"'";		
		}			
		return strList;
	}
	
	/**
	 * Returns the distinct non-null values of one column from the rows matching whereClause, in
	 * the ascending order the query sorts them. The result is an empty list when nothing matches.
	 */
	public static List<String> getColumnItems(DbAdapter mDb, String tbName, String whereClause, String columnName){		
		List<String> items = new ArrayList<String>();		
		if (!mDb.isDbOpen()) mDb.open();				 
    	Cursor myCursor = mDb.fetchColumnFromTable(tbName, columnName, whereClause, columnName+" ASC");	   
    	  
    	if (myCursor!=null){
    		try {  	    		    	
		    	// With no rows, the cursor and adapter are closed and the empty list is returned
		    	// straight away.
		    	if(myCursor.getCount()==0){	    	  			     
		    		myCursor.close();
		    		mDb.close();
		    		return items;
		    	}else{
		    		if (myCursor.moveToFirst()){ 	      	  	      	  	       	  			      	  		     
		    			int columnNameColumn = myCursor.getColumnIndex(columnName);
		    			do{  	  	    	     	    		
			     	    	String value = myCursor.getString(columnNameColumn);
			     	    	// Null values are skipped, and contains keeps only the first copy of
			     	    	// each value.
			     	    	if (value!=null){
			     	    		if (!items.contains(value))
			     	    			items.add(value);
			     	    	}	    	  			
		    			}while(myCursor.moveToNext());	    	  		      	  	    	      	  		
		    		}		    			    		
		    	}			    	
		    	if (myCursor!=null)myCursor.close();
    		} catch (Exception e) {
    			e.printStackTrace();
	    	 }    	
    		if (myCursor!=null) myCursor.close();
    		if (mDb.isDbOpen()) mDb.close();    		
    	}
    	return items;
    }
	
	/**
	 * Upserts a name/value pair: updates the row found by name, or inserts one if none exists. The
	 * modified column is set to the current time. Returns true only when the insert or update
	 * reports success.
	 */
	public static boolean saveRecord(DbAdapter mDb, String tableName, String name, String value){
		boolean success = false;
    	// A null or empty name returns false before the database is opened.
    	if (name==null||"".equals(name)) return success;
    	ContentValues contentValues = new ContentValues();	
    	contentValues.put("name", name);	
    	contentValues.put("value", value); 
    	contentValues.put("modified", (new Date()).getTime());  
    	if (!mDb.isDbOpen()) mDb.open();	
    	// The lookup goes through fetchNameValue, while the insert or update goes to tableName.
    	// Quotes in the name are doubled so they stay inside the string literal.
    	Cursor myCursor = mDb.fetchNameValue("name='"+name.replace("'", "''")+"'", null);  
    	try {		    
	    	// -1 marks "no existing row". Any row found supplies its _id, which selects update
	    	// instead of insert.
	    	long id = -1;
	    	if (myCursor!=null && myCursor.moveToFirst()){
				int rowIdColumn = myCursor.getColumnIndex("_id");	
				id = myCursor.getInt(rowIdColumn);
			}
	    	if (id==-1){
	    		if (mDb.insert(tableName, contentValues)>-1){
					success = true;
				}
	    	}else{	    	
		    	if (mDb.update(tableName, id, contentValues)) success = true;
	    	}
	    } catch (Exception e) {
	    	 e.printStackTrace();
	    }
	    if (myCursor!=null) myCursor.close();
	  	mDb.close();
		return success;
	}
	
	/**
	 * Looks up the value stored under name. Returns defaultValue when no row matches, when the
	 * stored value is null, or when the lookup throws.
	 */
	public static String getValue(DbAdapter mDb, String name, String defaultValue) {   	
		String value = null;	
		// String.valueOf turns a null name into the text "null" instead of throwing.
		String whereClause = "name='"+String.valueOf(name).replace("'", "''")+"'";
		Cursor myCursor = null; 
		try { 		
			if (!mDb.isDbOpen()) mDb.open();	    	  
			myCursor = mDb.fetchNameValue(whereClause, null);				    
			if (myCursor != null && myCursor.moveToFirst()){   
				int valueColumn = myCursor.getColumnIndex("value"); 
			   	value = myCursor.getString(valueColumn);	
			}	   
		} catch (Exception e) { 	       
			e.printStackTrace();
		}	
		if (myCursor!=null) myCursor.close();		
	    mDb.close();
		if (value==null) value = defaultValue;
		return value;		
	}
	
	/**
	 * Upserts one hourly step reading keyed by the time string: it updates the existing row for
	 * that time or inserts a new one. The modified timestamp comes from the caller. A null or
	 * empty time returns false before the database is opened.
	 */
	public static boolean saveHourlySteps(DbAdapter mDb, String tableName, String time, String step, long activeTime, long modified){
		boolean success = false;
    	if (time==null||"".equals(time)) return success;
    	ContentValues contentValues = new ContentValues();	
    	contentValues.put("time", time);	
    	contentValues.put("step", step); 
    	contentValues.put("active_time", activeTime); 
    	contentValues.put("modified", modified);  
    	if (!mDb.isDbOpen()) mDb.open();	
    	Cursor myCursor = mDb.fetchHourlySteps("time='"+time.replace("'", "''")+"'", null);  
    	try {		    
	    	long id = -1;
	    	if (myCursor!=null && myCursor.moveToFirst()){
				int rowIdColumn = myCursor.getColumnIndex("_id");	
				id = myCursor.getInt(rowIdColumn);
			}
	    	if (id==-1){
	    		if (mDb.insert(tableName, contentValues)>-1){
					success = true;
				}
	    	}else{	    	
		    	if (mDb.update(tableName, id, contentValues)) success = true;
	    	}
	    } catch (Exception e) {
	    	 e.printStackTrace();
	    }
	    if (myCursor!=null) myCursor.close();
	  	mDb.close();
		return success;
	}
	
	/**
	 * Puts the rows matching whereClause into mapHourly, keyed by hour, without clearing that map
	 * first. Returns a map from "0" to "23" giving the steps taken in each hour.
	 */
	public static Map<String, String> getHourlySteps(DbAdapter mDb, String whereClause, Map<String, Map<String, String>> mapHourly) {   		
		Map<String, String> map = new HashMap<String, String>();		
		Cursor myCursor = null; 
		try { 		
			if (!mDb.isDbOpen()) mDb.open();				    
			myCursor = mDb.fetchHourlySteps(whereClause, null);	
			if (myCursor != null && myCursor.moveToFirst()){  	      	  		      		  		      	      	  
		      	int stepColumn = myCursor.getColumnIndex("step");
		      	int activeTimeColumn = myCursor.getColumnIndex("active_time");
		      	int timeColumn = myCursor.getColumnIndex("time");
		      	int modifiedColumn = myCursor.getColumnIndex("modified");	      		      
	      	  	do{	      		
		     	  	Map<String, String> eachMap = new HashMap<String, String>();
		     	  	String step = Util.strUtil(myCursor.getString(stepColumn));		     	  	
		     	  	long activeTime = myCursor.getLong(activeTimeColumn);		     	  	 
		     	  	String time = Util.strUtil(myCursor.getString(timeColumn));
		     	  	long modified = myCursor.getLong(modifiedColumn);
		     	  	
		     	  	eachMap.put("yyyy-MM-dd HH", time);
		     	  	// The "H" pattern has no leading zero, so these keys match the ""+hour lookups
		     	  	// in the loop below.
		     	  	eachMap.put("HH", Util.covertDateLongToStr(modified, "H"));
		     	  	eachMap.put("day", Util.covertDateLongToStr(modified, "dd"));
		     	  	eachMap.put("modifiedDateLong", ""+modified);
		     	  	eachMap.put("step", step);
		     	  	eachMap.put("activeTime", ""+activeTime);	
		     	  	// When several rows fall in the same hour, the later one in cursor order
		     	  	// replaces the earlier one.
		     	  	mapHourly.put(Util.covertDateLongToStr(modified, "H"), eachMap);
		     	  	
		      	}while(myCursor.moveToNext());	 
			}
			// stored step counts are running totals; turn them into steps per hour
			int lastTotalSteps = 0;
			// Hours with no reading get "0". Each other hour gets its total minus the last total
			// seen. Example: totals 1200 at 8, 1500 at 9 and 2100 at 11 give 0, 300, 0 and 600 for
			// hours 8 to 11.
			for (int hour=0; hour<24; hour++){
				Map<String, String> dmap = mapHourly.get(""+hour);					
				// The first hour with data seeds the baseline with its own total, so that hour
				// reports 0. The baseline is seeded again whenever it drops back to 0.
				if (lastTotalSteps==0 && dmap!=null){					
						lastTotalSteps = Util.strToInt(dmap.get("step"),0);					
				}
				if (dmap==null){
					map.put(""+hour, "0");
				}else{				
					// lastTotalSteps is passed as Util.strToInt's fallback argument, and the
					// result becomes the new baseline for later hours.
					int totalSteps = Util.strToInt(dmap.get("step"),lastTotalSteps);
					map.put(""+hour, ""+(totalSteps-lastTotalSteps));
					lastTotalSteps = totalSteps;
				}
			}			
		} catch (Exception e) { 	       
			e.printStackTrace();
		}
		
		if (myCursor!=null) myCursor.close();		
	    mDb.close();
		
		return map;		
	}
	
	/**
	 * Always inserts a new row holding the value and the current time; it never looks for an
	 * existing row. Returns false if the insert reports failure or throws.
	 */
	public static boolean saveLocation(DbAdapter mDb, String tableName, String value){
		boolean success = false;
    	try {  
	    	ContentValues contentValues = new ContentValues();	    		 	
	    	contentValues.put("value", value); 
	    	contentValues.put("modified", (new Date()).getTime());  
	    	if (!mDb.isDbOpen()) mDb.open();	    	
	    	if (mDb.insert(tableName, contentValues)>-1){
				success = true;
			}	    	     
	    } catch (Exception e) {
	    	 e.printStackTrace();
	    }
	  
	  	mDb.close();
		return success;
	}
	
	/**
	 * Appends one map per location row to tempItems, in cursor order and without clearing the
	 * list.
	 */
	public static void getLocation(DbAdapter mDb, String whereClause, String orderBy, List<Map<String, String> > tempItems) {  				
		Cursor myCursor = null; 
		try { 		
			if (!mDb.isDbOpen()) mDb.open();				    
			myCursor = mDb.fetchLocation(whereClause, orderBy);	
			if (myCursor != null && myCursor.moveToFirst()){    	      	      	  
				int valueColumn = myCursor.getColumnIndex("value");	   		      	
		      	int modifiedColumn = myCursor.getColumnIndex("modified");	      		      
	      	  	do{	      		
		     	  	Map<String, String> map = new HashMap<String, String>();
		     	  	String value = Util.strUtil(myCursor.getString(valueColumn));
		     	  	long modified = myCursor.getLong(modifiedColumn);	
		     	  	// The value is split on commas. The first piece is stored as latitude and the
		     	  	// second as longitude, and either key is left out when that piece is missing.
		     	  	String[] valueArray = value.split(",");
		     	  	map.put("value", value);
		     	  	// hh is the 12-hour clock with no AM/PM marker, so morning and evening times
		     	  	// look the same.
		     	  	map.put("time", Util.covertDateLongToStr(modified, "hh:mm:ss"));
		     	  	if (valueArray.length>0)
		     	  		map.put("latitude", valueArray[0]);		     	  	
		     	  	if (valueArray.length>1)
		     	  		map.put("longitude", valueArray[1]);	
		     	  	tempItems.add(map);
		     	  	
		      	}while(myCursor.moveToNext());	 
			}
			
		} catch (Exception e) { 	       
			e.printStackTrace();
		}
		
		if (myCursor!=null) myCursor.close();		
	    mDb.close();
			
	} 
	
	/**
	 * Inserts contentValues into tableName and returns the adapter's result. The id stays -1 if
	 * the call throws.
	 */
	public static long insert(DbAdapter mDb, String tableName, ContentValues contentValues){
		if (!mDb.isDbOpen()) mDb.open();
		long id = -1; 	
		try {		 
	    	id = mDb.insert(tableName, contentValues);
	    } catch (Exception e) {
	    	 e.printStackTrace();
	    }	    
	  	mDb.close();
		return id;
	}
	
	/**
	 * Updates the row with the given id. Returns the adapter's result, or false if the call
	 * throws.
	 */
	public static boolean update(DbAdapter mDb, String tableName, long id, ContentValues contentValues){
		if (!mDb.isDbOpen()) mDb.open();
		boolean success = false; 	
		try {		 
	    	success = mDb.update(tableName, id, contentValues);
	    	
	    } catch (Exception e) {
	    	 e.printStackTrace();
	    }	    
	  	mDb.close();
		return success;
	}
	
	/**
	 * Adds each distinct year, taken from the modified time of the step rows, to list in
	 * first-seen order. Years already in list are not added again, since the list is not cleared.
	 */
	public static void retrieveYearList(DbAdapter mDb, ArrayList<String> list) {		
		if (!mDb.isDbOpen()) mDb.open();	
		// An empty where clause reads every step row, and ascending date order makes the years
		// come out roughly oldest first.
		Cursor myCursor = mDb.fetchStep("", "date ASC");
		try {	
			if (myCursor != null && myCursor.moveToFirst()){  
		      	int modifiedColumn = myCursor.getColumnIndex("modified");	      	  	   	      	  			      		      	  			      
	      	  	do{	
	      	  		long modified = myCursor.getLong(modifiedColumn);
	      	  		String year = Util.covertDateLongToStr(modified, "yyyy");
		      		if (!list.contains(year))
		      			list.add(year);	
	      	  	}while(myCursor.moveToNext());
			}	      	  
	      	
		}catch (Exception e) { 			       
		}
		if (myCursor != null) myCursor.close();
		mDb.close();
	}		
	    
}
