/*
 * Lists saved addresses, showing the contact, phone and a joined full address, with an optional
 * radio image for picking one. In selection mode, tapping a row's image clears isChk on every
 * model, marks the tapped row's model and refreshes the list, so a tap leaves one address checked.
 * The models' isChk flags are the state shared between the click handler and getView.
 */
package com.vallaria.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallaria.model.MyAddressModel;
import com.vallaria.pocketbuy.R;

import java.util.ArrayList;

public class AddressMgrAdapter extends NewBaseAdapter {
	
	public ArrayList<MyAddressModel> mArrayMyAddrModels = null;

	/**
	 * When false, the radio image is set to GONE, so addresses can be viewed but not picked.
	 */
	boolean mIsSel = false;
	
	/**
	 * Both radio drawables are loaded once in the constructor and shared by every row.
	 */
	Drawable drawOn = null;
	Drawable drawOff = null;
	
	public AddressMgrAdapter(Context ctx, ArrayList<MyAddressModel> arrayMyAddrModels, boolean isSel) {
		setInflater(ctx);
		mArrayMyAddrModels = arrayMyAddrModels;
		mIsSel = isSel;
		
		drawOn = mCtx.getResources().getDrawable(R.drawable.ic_radio_btn_on);
		drawOff = mCtx.getResources().getDrawable(R.drawable.ic_radio_btn_off);
	}
	
	@Override
	public int getCount() {
		return mArrayMyAddrModels.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrayMyAddrModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class ViewHolder {
		TextView txv_addr_item_name;
		TextView txv_addr_item_phone;
		TextView txv_addr_item_addr;
		ImageView img_addr_item_chk;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		MyAddressModel myAddr = mArrayMyAddrModels.get(position);

		// The convertView passed in is replaced by the view the base class returns for this
		// layout, and that view's tag tells whether a holder already exists.
		convertView = getView(R.layout.item_addr_mgr);
		if(convertView.getTag() == null)
		{	
			vh = new ViewHolder();
			
			vh.txv_addr_item_name = getTextViewById(R.id.txv_addr_item_name);
			vh.txv_addr_item_phone = getTextViewById(R.id.txv_addr_item_phone);
			vh.txv_addr_item_addr = getTextViewById(R.id.txv_addr_item_addr);
			vh.img_addr_item_chk = getImageViewById(R.id.img_addr_item_chk);
			
			vh.img_addr_item_chk.setOnClickListener(img_addr_item_chk_onClicked());
			// The model rides on the image's tag so the shared click listener can tell which
			// address was tapped.
			vh.img_addr_item_chk.setTag(myAddr);
			
			if (!mIsSel) {
				vh.img_addr_item_chk.setVisibility(View.GONE);
			}
			
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		if (myAddr.isChk) {
			vh.img_addr_item_chk.setBackground(drawOn);
		}

		vh.txv_addr_item_name.setText(myAddr.Contacts);
		vh.txv_addr_item_phone.setText(myAddr.Phone);
		// The parts are joined with no separator, so Province "A", City "B", District "C" and
		// Street "D" display as "ABCD".
		vh.txv_addr_item_addr.setText(String.format("%s%s%s%s", myAddr.Province, myAddr.City, myAddr.District, myAddr.Street));
		
		return convertView;
	}
	
	private View.OnClickListener img_addr_item_chk_onClicked() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Every flag is cleared first so that only the tapped model stays checked, and
				// notifyDataSetChanged then makes getView redraw the rows from the new flags.
				for (MyAddressModel m : mArrayMyAddrModels)
				{
					m.isChk = false;
				}
				
				MyAddressModel chkModel = (MyAddressModel)v.getTag();
				chkModel.isChk = true;
				
				notifyDataSetChanged();
			}
		};
	}
}
