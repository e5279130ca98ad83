/*
 * Checks user-entered names, annotations and MAC addresses. Name checks run in a fixed order
 * (empty, length, reserved characters) and report only the first failure as a code, which
 * generateNameCheckingMessage turns into text by appending a resource string from Utility.context
 * to the field label. The EditText validators clear the field's previous error before checking and
 * set a new error text on failure, so calling them also updates the UI.
 */
package com.privotix.android.devoa.util;

import android.widget.EditText;

import com.privotix.android.devoa.R;

import java.util.regex.Pattern;

public class ValidateHelper {
    /**
     * A name containing any one of these single-character strings is rejected with
     * NAME_INVALID_CHARACTER.
     */
    private static final String[] ReservedChars = {
        "|", "\\", "?", "*", "<", "\"", ":", ">", "/"
    };
    private static final int MAX_ANNOTATION_LENGTH = 500;
    /**
     * Inclusive limit: a 50-character name passes, a 51-character name is NAME_TOO_LONG.
     */
    private static final int MAX_NAME_LENGTH = 50;
    private static final String REQUIRED_MSG = "required";
    private static final String MAC_MSG = "xx:xx:xx:xx:xx:xx";
    /**
     * Pattern.matches needs the whole string to match, and each of the five separators may be '-'
     * or ':' on its own, so "00:1A-2b:3C:4d:5E" is accepted.
     */
    private static final String MAC_REGEX = "(([0-9A-Fa-f]{2}[-:]){5}[0-9A-Fa-f]{2})";
    public static final int NAME_OK = 0;
    public static final int NAME_EMPTY = 1;
    public static final int NAME_TOO_LONG = 2;
    public static final int NAME_INVALID_CHARACTER = 3;
    
    private static boolean checkAnnotationLength (String text)
    {
    	return text.length() > MAX_ANNOTATION_LENGTH ? false : true;
    }
    
    private static boolean checkNameLength (String text)
    {
    	return text.length() > MAX_NAME_LENGTH ? false : true;
    }
    
    private static boolean checkNameSpecialChar (String text)
    {
    	for (String s: ReservedChars)
    	{
    		if (text.indexOf(s) != -1) return false;
    	}
    	
    	return true;
    }
    
    private static boolean checkNameEmpty (String text)
    {
    	return text.isEmpty() == true ? false : true;
    }
    
    /**
     * When emptyOk is true an empty name skips the first check, passes the length and character
     * checks, and yields NAME_OK.
     */
    private static int checkName (String text, Boolean emptyOk)
    {
    	// Check the empty case
    	if (!emptyOk && checkNameEmpty (text) == false)
    		return NAME_EMPTY;
    	
    	// Check the length
    	if (checkNameLength (text) == false)
    		return NAME_TOO_LONG;
    	
    	// Check the special character
    	if (checkNameSpecialChar (text) == false)
    		return NAME_INVALID_CHARACTER;
    	
    	return NAME_OK;
    }
    
    /**
     * Returns null when the name passes, so callers can treat null as "no error".
     */
    public static String generateNameCheckingMessage (String name, String nameField, Boolean emptyOk)
    {
    	String error = null;
    	int code = checkName (name, emptyOk);
    	
    	switch (code)
    	{
    		case NAME_OK:
    			break;
    		case NAME_EMPTY:
    			error = nameField + Utility.context.getResources().getString (R.string._cannot_be_empty);
    			break;
    		case NAME_TOO_LONG:
    			error = nameField + Utility.context.getResources().getString (R.string._too_long);
    			break;
    		case NAME_INVALID_CHARACTER:
    			error = nameField + Utility.context.getResources().getString (R.string._has_one_of_the_invalid_characters_);
        		break;
    	}
    	
    	return error;
    }
    
    public static String generateAnnotationCheckingMessage (String annotation, String field)
    {
    	String error = null;
    	
    	if (checkAnnotationLength (annotation) == false)
    		error = field + Utility.context.getResources().getString (R.string._too_long);
    		
    	return error;
    }
    
    /**
     * Trims the field text before matching, unlike the String overload, which rejects leading or
     * trailing spaces.
     */
    public static boolean isMacAddress (EditText editText, boolean required) 
    {
    	return isValid (editText, MAC_REGEX, MAC_MSG, required);
    }
    
    public static boolean isValid (EditText editText, String regex, String errMsg, boolean required) 
    {
    	String text = editText.getText().toString().trim();
        editText.setError(null);

        // text must not be empty
        if ( required && !hasText(editText) ) return false;

        // pattern doesn't match so returns false 
        if ( required && !Pattern.matches(regex, text) ) 
        {
            editText.setError(errMsg);
            return false;
        }

        return true;
    }
        
    public static boolean isMacAddress (String macStr) 
    {
        return Pattern.matches(MAC_REGEX, macStr);
    }
    
    public static boolean hasText (EditText editText) 
    {
        String text = editText.getText().toString().trim();
        editText.setError(null);
        
        // length 0 means there is no text
        if (text.length() == 0) 
        {
        	editText.setError(REQUIRED_MSG);
        	return false;
        }
        
        return true;
    }
}
