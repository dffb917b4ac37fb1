/*
 * Shows one ad page: an image from a URL or a fallback drawable. On the last page only, it also
 * shows an entry that opens the main screen and finishes the hosting guide screen. Whoever creates
 * it sets the public fields before its view is built, because initControl and initData read them
 * at that point.
 */
package com.vallaria.mainfragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallaria.pocketbuy.GuidActivity;
import com.vallaria.pocketbuy.MainActivity;
import com.vallaria.pocketbuy.R;
import com.vallaria.utils.ImageLoadingUtils;

public class AdIndicatorFragment extends BaseFragment {
	ImageView img_indicator_ad;
	public Drawable drawable;
	public String ImgUrl;
	public boolean isLast = false;
	public Context ctx;

	@Override
	public View setView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_indicator_ad, null);
	}

	TextView txv_guid_entry;

	@Override
	public void initControl(View view) {
		img_indicator_ad = (ImageView) view
				.findViewById(R.id.img_indicator_ad);
		txv_guid_entry = (TextView) view.findViewById(R.id.txv_guid_entry);
		txv_guid_entry.setVisibility(isLast ? View.VISIBLE : View.GONE);
		if (isLast) {
			// isLast must already be set when the view is created, and ctx must be the hosting
			// GuidActivity, because the click casts it in order to finish it.
			txv_guid_entry.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(ctx, MainActivity.class);
					ctx.startActivity(intent);
					((GuidActivity) ctx).finish();
				}
			});
		}
	}

	@Override
	public void initData(View view) {
		// A non-empty ImgUrl wins over drawable, and with neither the image stays as laid out.
		// MainShopFragment calls this again once ad URLs arrive.
		if (!TextUtils.isEmpty(ImgUrl))
			ImageLoadingUtils.loadingImage(img_indicator_ad, ImgUrl);
		else if (drawable != null) {
			img_indicator_ad.setImageDrawable(drawable);
		}
	}
}
