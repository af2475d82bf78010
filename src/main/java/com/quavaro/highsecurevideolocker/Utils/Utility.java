package com.quavaro.highsecurevideolocker.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All preference helpers here share the single preferences file named by PREF_NAME.
 */
public class Utility {
	public static final String PREF_NAME = "lock_pattern";
	public static final String PREF_PATTERN = "pref_pattern";
	public static final String PREF_PIN = "pref_pin";
	public static final String TYPE_PATTERN = "type_pattern";
	public static final String TYPE_PIN = "type_pin";
	public static final String FROM_CLASS = "from_class";
	public static final String PREF_SEC_QUE = "sec_question";
	public static final String PREF_SEC_ANS = "sec_answer";
	public static final String FROM_FORGOT = "from_forgot";
	public static final String FROM_CREATE = "from_create";
	public static final String PREF_REC_EMAIL = "rec_email";
	public static final String FLAG_PKG_NAME = "pkg_name";
	public static final String DEV_ACC_NAME = "Sample Studio";
	
	/** Applies the Roboto Medium typeface to the given view*/
	public static void setFont(Activity mContext,TextView tv){
		Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(),"fonts/ROBOTO-MEDIUM_0.TTF");
		tv.setTypeface(typeFace);
	}
	
	/** Set Font to the header*/
	public static void setHeaderFont(Activity mContext,int textViewId){
		TextView tv=(TextView)mContext.findViewById(textViewId);
		Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(),"fonts/ROBOTO-MEDIUM_0.TTF");
		tv.setTypeface(typeFace);
	}
	
	/** Applies the Roboto Medium typeface to the given view*/
	public static void setFont(Context mContext,TextView tv){
		Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(),"fonts/ROBOTO-MEDIUM_0.TTF");
		tv.setTypeface(typeFace);
	}
	
	/** Set Font to the header*/
	public static void setHeaderFont(Context mContext,TextView tv){
		Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(),"fonts/ROBOTO-MEDIUM_0.TTF");
		tv.setTypeface(typeFace);
	}
	
	/** This method is to store pattern in shared preference 
	 * to receive char[] --type
	 * 
	 * **/
	public static void setStringPreference(Context context, char[] dataToSave, String key) {
		// The characters are stored as one string, so getCharPreference returns exactly the same
		// sequence.
		String strings = new String();
		for(char data : dataToSave)
			strings += data;
		
		// commit() writes synchronously and blocks until the value is stored.
		SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, strings);
		editor.commit();
	}
	
	/** This method is to store a String in shared preference
	 * to receive string --type
	 * 
	 * **/
	public static void setStringPreference(Context context, String dataToSave, String key) {
		SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, dataToSave);
		editor.commit();
	}

	/** This method is to get  pattern from shared preference
	 * return char[] --type
	 * 
	 * **/
	public static char[] getCharPreference(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// A missing key yields "", so the returned array is empty rather than null.
		String strings = preferences.getString(key, "");
		char[] chars = new char[strings.length()];
		for(int j=0;j<chars.length;j++){
			chars[j] = strings.charAt(j);
		}
		return chars;
	}
	
	/** This method is to get String from shared preference
	 * **/
	public static String getStringPreference(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// A missing key returns "", never null.
		String strings = preferences.getString(key, "");
		return strings;
	}
	
	/** To validate blank field and return boolan value**/
	public static boolean validateBlankField(EditText et,Context context,String msg){
		// Only an exactly empty string fails; a field of spaces passes.
		if(et.getText().toString().equals("")){
			showToast(context, msg);
			return false;
		}
		return true;
	}
	
	/** To show the toast */
	public static void showToast(Context context,String msg){
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	/** Email Id validator*/
	public static boolean emailValidator(String email,Context context) 
	{
		Pattern pattern = null;
		Matcher matcher = null;
		final String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		pattern = Pattern.compile(EMAIL_PATTERN);
		matcher = pattern.matcher(email);
		// The toast is shown only on failure. The return value repeats the same match.
		if(!matcher.matches())
			showToast(context, "Enter valid email address");
		return matcher.matches();
		
	}
	
	/** To get Apps Background **/
	public static Bitmap getAppsBg(int resId,Context mContext){
		Bitmap bg = null;
		try{
			// Any decoding failure is swallowed, so callers must handle a null bitmap.
			bg = BitmapFactory.decodeResource(mContext.getResources(),resId);
		}
		catch(Exception e){
			
		}
		return bg;
	}
	

    /** The utility is for converting bitmap in string.*/
    public static String encodeTobase64(Bitmap image)
    {
        ByteArrayOutputStream baos=new  ByteArrayOutputStream();
        // JPEG at quality 100 keeps the most detail but drops any alpha channel. Base64.DEFAULT
        // inserts line breaks into the output.
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        String imageEncoded = Base64.encodeToString(b,Base64.DEFAULT);

         return imageEncoded;
    }

    /** converting string to bitmap.*/
    public static Bitmap decodeBase64(String input)
    {
        // Base64.DEFAULT matches encodeTobase64. BitmapFactory returns null if the bytes are not a
        // decodable image.
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }
}
