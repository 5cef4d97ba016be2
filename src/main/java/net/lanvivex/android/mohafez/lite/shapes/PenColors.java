/*
 * Supplies fixed pen choices (five thicknesses, five pen colors and five gray shades) and persists
 * the chosen pen in the "Drawing" shared preferences. Each list getter clears and refills one
 * static list and returns that same list object. Every caller therefore holds the same instance,
 * and a later call rewrites what an earlier caller received. savePenType and the three getSaved
 * methods work as a pair over the keys Thickness, PenType and PenColor.
 */
package net.lanvivex.android.mohafez.lite.shapes;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;

import net.lanvivex.android.mohafez.lite.R;

public class PenColors {
	
	/**
	 * Static buffer reused by getAvailableThicknesses; a caller that keeps the returned reference
	 * sees it cleared and refilled by the next call.
	 */
	private static ArrayList<Float> availableThicknesses = new ArrayList<Float>();
	private static ArrayList<Integer> availablePenColors = new ArrayList<Integer>();
	private static ArrayList<Integer> grayScaleColors = new ArrayList<Integer>();
	
	public static ArrayList<Float> getAvailableThicknesses(){
		availableThicknesses.clear();
		availableThicknesses.add(10f);
		availableThicknesses.add(15f);
		availableThicknesses.add(20f);
		availableThicknesses.add(25f);
		availableThicknesses.add(30f);
		
		return availableThicknesses;
	}
	/**
	 * Colors are resolved through the Context's resources on every call, in the order added here,
	 * which is the order callers index into.
	 */
	public static ArrayList<Integer> getAvailablePenColors(Context context) {
		availablePenColors.clear();
		availablePenColors.add(context.getResources().getColor(R.color.pen_dark_green));
		availablePenColors.add(context.getResources().getColor(R.color.pen_light_green));
		availablePenColors.add(context.getResources().getColor(R.color.pen_purple));
		availablePenColors.add(context.getResources().getColor(R.color.pen_cyan));
		availablePenColors.add(context.getResources().getColor(R.color.pen_orange));
		
		return availablePenColors;
	}
	
	public static ArrayList<Integer> getGrayScaleColors(Context context){
		grayScaleColors.clear();
		grayScaleColors.add(context.getResources().getColor(R.color.grey_color_1));             
		grayScaleColors.add(context.getResources().getColor(R.color.grey_color_2));   
		grayScaleColors.add(context.getResources().getColor(R.color.grey_color_3));   
		grayScaleColors.add(context.getResources().getColor(R.color.grey_color_4));   
		grayScaleColors.add(context.getResources().getColor(R.color.grey_color_5));
		return grayScaleColors;
	}
	
	/**
	 * Mode 0 keeps the preferences private to the app, and commit writes synchronously, so a
	 * getSaved call made right afterwards reads the new values.
	 */
	public static void savePenType(Context context, Float thickness, String type, int color){
		SharedPreferences settings = context.getSharedPreferences("Drawing", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat("Thickness",thickness);
		editor.putString("PenType",type);
		editor.putInt("PenColor", color);
		editor.commit();
	}
	
	public static Float getSavedThickness(Context context){
		SharedPreferences settings = context.getSharedPreferences("Drawing",0);
		// With nothing saved, this falls back to 30, which is also the largest value offered by
		// getAvailableThicknesses.
		return settings.getFloat("Thickness", 30);              
	}
	
	public static String getSavedPenType(Context context){
		SharedPreferences settings = context.getSharedPreferences("Drawing", 0);
		return settings.getString("PenType","markerType");
	}
	
	public static Integer getSavedPenColor(Context context){
		SharedPreferences settings = context.getSharedPreferences("Drawing", 0);
		Log.d("color", "savedcolor: "+context.getResources().getColor(R.color.pen_cyan));
		// Returns the stored int unchanged, or 4 when no color was ever saved.
		return settings.getInt("PenColor", 4);
		
	}
	

}
