/*
 * Builds key=value query parameters, with factories that join several values with commas and
 * return null when there is nothing to send.
 */
package com.talmevex.api;

import com.talmevex.exceptions.ApiIOException;
import com.talmevex.api.model.FileInfo;

import java.net.URLEncoder;

public class QueryParam {
	/**
	 * Skips null entries and rejects file ids of 1000 or less. The ids 2001, null and 2002 give
	 * 2001,2002, and an array holding only nulls gives null.
	 */
	public static QueryParam fromFileIds(String key,FileInfo[] fields) throws ApiIOException {
		if(fields==null)return null;
		StringBuilder sb=new StringBuilder();
		for(FileInfo f:fields){
			if(f==null)continue;
			if(sb.length()>0)sb.append(',');
			if(f.getFileId()<=1000)throw new ApiIOException("Remotefile "+f+" has no fileID");
			sb.append(f.getFileId());
		}
		if(sb.length()==0)return null;
		return new QueryParam(key,sb);
	}
    public static QueryParam fromValue(String key,Object field) {
        if(field==null)return null;
        return new QueryParam(key,field);
    }
    /**
     * Unlike fromFileIds, an empty array still yields a parameter, with an empty value.
     */
    public static QueryParam fromArray(String key,Object[] fields) {
        if(fields==null)return null;
        StringBuilder sb=new StringBuilder();
        for(Object f:fields){
            if(sb.length()>0)sb.append(',');
            sb.append(f.toString());
        }
        return new QueryParam(key,sb);
    }
	private final String key;
	private final String value;
	public QueryParam(String key, Object value) {
	    this.key = key;
		this.value = value.toString();
	}

	public String getKey() {
	    return key;
	}
	public String getValue() {
		return value;
	}

	
	@Override
	public String toString() {
	    try {
            return key + "=" + URLEncoder.encode(value,"UTF-8");
        } catch (Exception e) {
            return key + "=" + value;
        }
	}

}
