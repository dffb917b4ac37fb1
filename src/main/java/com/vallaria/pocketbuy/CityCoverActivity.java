/*
 * Shows the list of cities already covered and returns the one the user taps. initData binds an
 * adapter to an empty list, then thread_queryCitycover fetches the areas through the progress
 * dialog and appends them. A tap puts that entry's Location into a "location" extra, sets
 * RESULT_OK and finishes.
 */
package com.vallaria.pocketbuy;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.vallaria.adapter.CityCoverAdapter;
import com.vallaria.event.EventsInProgressDlg;
import com.vallaria.model.ShopLocationModel;
import com.vallaria.utils.Utility;
import com.vallaria.viewmodel.MarketMainViewModel;

import java.util.ArrayList;

public class CityCoverActivity extends BaseActivity{
	ListView lv_city_cover;
	CityCoverAdapter adapterCitycover = null;
	ArrayList<ShopLocationModel> arrayShopLocation = null;
	MarketMainViewModel markViewModel = null;

	@Override
	public void onBaseCreate() {
		setContentView(R.layout.activity_citycover);
	}

	@Override
	public void initConrol() {
		lv_city_cover = findListViewById(R.id.lv_city_cover);
	}

	@Override
	public void initData() {
		setStatusTitle("当前已覆盖城市");
		markViewModel = new MarketMainViewModel(); 
		arrayShopLocation = new ArrayList<ShopLocationModel>();
		// The adapter keeps this same list, so the later addAll plus notifyDataSetChanged
		// refreshes the rows.
		adapterCitycover = new CityCoverAdapter(mCtx, arrayShopLocation) ; 
		lv_city_cover.setAdapter(adapterCitycover);
		lv_city_cover.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Indexes by the row id, which works only while the adapter's ids equal list
				// positions.
				ShopLocationModel shm = arrayShopLocation.get((int)id);
				Intent intent = new Intent();      
			    intent.putExtra("location", shm.Location);  
			    setResult(RESULT_OK, intent);
			    finish();
			}
		});
		thread_queryCitycover();
	}

	private void thread_queryCitycover(){     
		mProgressDlg.showDialog(new EventsInProgressDlg() { 
			@Override 
			public Object doInBackground(String... params) { 
				return markViewModel.queryExistArea();
			} 
			@Override 
			public void onMainExecute(Object result) {  
				// Any result that is not an ArrayList, null included, counts as failure and shows
				// the view model's error message.
				if (result instanceof ArrayList<?>) {
	   				@SuppressWarnings("unchecked")
					ArrayList<ShopLocationModel> arrayShopLocTmp = (ArrayList<ShopLocationModel>)result;
	   				arrayShopLocation.addAll(arrayShopLocTmp);
	   				adapterCitycover.notifyDataSetChanged();
	   			} else {
	   				Utility.showMessage(mCtx, markViewModel.ERROR_MSG);
	   			}
			} 
		}); 	
	}
}
