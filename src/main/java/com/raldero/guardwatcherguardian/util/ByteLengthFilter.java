/*
 * An InputFilter that caps a text field by the encoded byte size of its content in the given
 * charset, showing a toast once no more input fits.
 */
package com.raldero.guardwatcherguardian.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import com.raldero.guardwatcherguardian.R;

import java.io.UnsupportedEncodingException;

public class ByteLengthFilter implements InputFilter {
	protected int mMaxByte;
	private String mCharset;
	private Context mContext = null;
		
	public ByteLengthFilter(Context context, int maxbyte, String charset){
		mContext = context;
		mMaxByte = maxbyte;
		mCharset = charset;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		String result = new String();
		result += dest.subSequence(0, dstart);
		result += source.subSequence(start, end);
		result += dest.subSequence(dend, dest.length());
		
		// calculateMaxLength turns the byte cap into a character limit for the candidate text.
		// Subtracting the characters that stay from dest leaves how many new characters may go in.
		// For example, with a cap of 10 in a charset where "가" takes 2 bytes, inserting "가가" into
		// "ab" gives 6 bytes for 4 characters: the limit is 10-2=8, keep is 8-2=6, so null accepts
		// the whole insert.
		int keep = calculateMaxLength(result) - (dest.length() - (dend - dstart));
		
        if(keep <=0 ) {
        	Toast.makeText(mContext, mContext.getString(R.string.send_sms_nomore_input), Toast.LENGTH_SHORT).show();
            return "";
        } else if(keep >= end - start) {
        	return null;
        } else {
            // A partial fit keeps only the first keep characters of the inserted text.
            return source.subSequence(start, start+keep);            
        }
	}

	protected int calculateMaxLength(String str){
		return mMaxByte - (getByteLength(str) - str.length());
	}
	
	private int getByteLength(String str){
		int result = 0;
		try {
			result = str.getBytes(mCharset).length;
		} catch (UnsupportedEncodingException ex) {

		}
		return result;
	}
}
