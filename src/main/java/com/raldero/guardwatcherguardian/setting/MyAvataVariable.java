package com.raldero.guardwatcherguardian.setting;

import android.content.Context;

import com.raldero.guardwatcherguardian.R;

/**
 * The avatar pictures offered as profile images (drawables gwavata1..gwavata30), in grid order.
 * MyInfoActivity saves the one at the chosen position as the profile picture.
 */
public class MyAvataVariable {
	private static final int[] AVATA_RESOURCE = {
		R.drawable.gwavata1, R.drawable.gwavata2, R.drawable.gwavata3, R.drawable.gwavata4,
		R.drawable.gwavata5, R.drawable.gwavata6, R.drawable.gwavata7, R.drawable.gwavata8,
		R.drawable.gwavata9, R.drawable.gwavata10, R.drawable.gwavata11, R.drawable.gwavata12,
		R.drawable.gwavata13, R.drawable.gwavata14, R.drawable.gwavata15, R.drawable.gwavata16,
		R.drawable.gwavata17, R.drawable.gwavata18, R.drawable.gwavata19, R.drawable.gwavata20,
		R.drawable.gwavata21, R.drawable.gwavata22, R.drawable.gwavata23, R.drawable.gwavata24,
		R.drawable.gwavata25, R.drawable.gwavata26, R.drawable.gwavata27, R.drawable.gwavata28,
		R.drawable.gwavata29, R.drawable.gwavata30
	};

	private final Context mContext;

	public MyAvataVariable(Context context) {
		mContext = context;
	}

	public int getAvata_count() {
		return AVATA_RESOURCE.length;
	}

	/**
	 * @return the drawable id of the avatar at index (0-based)
	 */
	public int getAvata_resource(int index) {
		return AVATA_RESOURCE[index];
	}

	/**
	 * The avatar's title under its picture, "Avatar n" (1-based like the saved file name).
	 */
	public String getAvata_title(int index) {
		return String.format(mContext.getString(R.string.avata_default_title), index + 1);
	}
}
