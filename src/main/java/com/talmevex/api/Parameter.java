/*
 * Builds key=value request parameters. The factories return null for missing input so callers can
 * drop them, and they join array elements with commas. toString URL-encodes only the value, as
 * UTF-8.
 */
package com.talmevex.api;

import com.talmevex.api.data.APIFile;
import com.talmevex.api.exceptions.APIInvalidArgumentsException;

import java.net.URLEncoder;

public class Parameter {
	static public Parameter create(String key, APIFile[] fields) throws APIInvalidArgumentsException {
		if (fields == null) return null;
		StringBuilder sb = new StringBuilder();
		for (APIFile f : fields) {
			if (f == null) continue;
			if(sb.length()>0)sb.append(',');
			// Null entries were skipped above; an ID of 1000 or less counts as missing and aborts
			// the whole list.
			if(f.getFileID()<=1000)throw new APIInvalidArgumentsException("Remotefile "+f+" has no fileID");
			sb.append(f.getFileID());
			
		}
		// An array holding only nulls gives null, unlike the Object[] overload, which returns an
		// empty value.
		if(sb.length()==0)return null;
		return new Parameter(key, sb);

	}
	static public Parameter create(String key, Object value) {
		if (value == null) return null;
		
		return new Parameter(key, value);

	}

	public static Parameter create(String key, Object[] fields) {
		if (fields == null) return null;
		StringBuilder sb = new StringBuilder();
		for (Object f : fields) {
			
			if(sb.length()>0)sb.append(',');
			sb.append(f.toString());
			
		}
		return new Parameter(key, sb);
	}

	private final String key;

	private final String value;

	public Parameter(String key, Object value) {
		this.key = key;
		
		this.value = value.toString();
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public String toString() {
		String retval=value;
		
		// If encoding fails, the raw value is kept.
		try {
			retval = URLEncoder.encode(value,"UTF-8");
			
		} catch (Exception e) {
		}
		
		
		return key + "=" + retval;
	}


}
