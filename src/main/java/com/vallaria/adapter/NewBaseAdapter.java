/*
 * Base for list adapters that inflate a layout and look up its children by id. setInflater stores
 * the context and the inflater. getView(int) inflates into a shared field, and the typed helpers
 * search that last-inflated view. Callers therefore inflate first and finish their lookups before
 * inflating again.
 */
package com.vallaria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class NewBaseAdapter extends BaseAdapter {

	protected Context mCtx;
	protected LayoutInflater mInflater;
	
	/**
	 * Must be called, as the subclass constructors do, before getView(int); until then
	 * getView(int) returns null.
	 */
	protected void setInflater(Context ctx){
		mCtx = ctx;
		mInflater = LayoutInflater.from(ctx);
	}
	
	private View view;
	/**
	 * With no inflater set, this returns the previously inflated view instead of a new one.
	 */
	protected View getView(int rsid){
		if (mInflater != null){
			view = mInflater.inflate(rsid, null);
		}
		return view;
	}
	
	protected ImageView getImageViewById(int rsid){
		return (ImageView) view.findViewById(rsid);
	}
	
	protected TextView getTextViewById(int rsid){
		return (TextView) view.findViewById(rsid);
	}
	
	protected EditText getEditTextById(int rsid){
		return (EditText) view.findViewById(rsid);
	}

	protected Button getButtonById(int rsid){
		return (Button) view.findViewById(rsid);
	}
	
	protected LinearLayout getLinearLayoutViewById(int id) {
		return (LinearLayout) view.findViewById(id);
	}
	
}
